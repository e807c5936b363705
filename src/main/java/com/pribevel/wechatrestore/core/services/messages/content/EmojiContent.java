package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * An emoji: its file under the account's emoji folder and its urls.
 */
public class EmojiContent extends MessageContent {
    private String name;
    private String groupId;
    private String filepath;
    private String thumburl;
    private String cdnurl;
    private int width;
    private int height;
    private String md5;

    public EmojiContent setName(String name) {
        this.name = name;
        return this;
    }

    public EmojiContent setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public String getFilepath() {
        return filepath;
    }

    public EmojiContent setFilepath(String filepath) {
        this.filepath = filepath;
        return this;
    }

    public EmojiContent setThumburl(String thumburl) {
        this.thumburl = thumburl;
        return this;
    }

    public String getCdnurl() {
        return cdnurl;
    }

    public EmojiContent setCdnurl(String cdnurl) {
        this.cdnurl = cdnurl;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public EmojiContent setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public EmojiContent setHeight(int height) {
        this.height = height;
        return this;
    }

    public EmojiContent setMd5(String md5) {
        this.md5 = md5;
        return this;
    }
}
