package com.pribevel.wechatrestore.core.beans.tables;

/**
 * A row of the EmojiInfo table; the fields are named after its columns.
 */
public class EmojiInfo {
    private String md5;
    private String groupId;
    private String name;
    private String thumbUrl;
    private String cdnUrl;
    private int width;
    private int height;

    public String getMd5() {
        return md5;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getCdnUrl() {
        return cdnUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
