package com.pribevel.wechatrestore.core.beans.tables;

/**
 * A row of the message table; the fields are named after its columns.
 */
public class RMessage {
    private int type;
    private int isSend;
    private String talker;
    private String content;
    private String imgPath;
    private String reserved;

    /**
     * A talker ending in @chatroom is a group.
     */
    public boolean isInChatroom() {
        return talker != null && talker.endsWith("@chatroom");
    }

    public int getType() {
        return type;
    }

    public int getIsSend() {
        return isSend;
    }

    public String getTalker() {
        return talker;
    }

    public String getContent() {
        return content;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getReserved() {
        return reserved;
    }
}
