package com.pribevel.wechatrestore.core.services.messages;

/**
 * What a parser makes of one message; each kind of message has its own subclass.
 */
public class MessageContent {
    /**
     * who sent it; in a group, the member rather than the group
     */
    private String realUsername;

    public String getRealUsername() {
        return realUsername;
    }

    public void setRealUsername(String realUsername) {
        this.realUsername = realUsername;
    }
}
