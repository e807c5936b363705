package com.pribevel.wechatrestore.core.beans.tables;

/**
 * A row of the rconversation table; the fields are named after its columns.
 */
public class RConversation {
    private String username;
    /**
     * A String.format template with one %s for the sender when digestUser is set.
     */
    private String digest;
    private String digestUser;
    /**
     * ms
     */
    private long conversationTime;

    public String getUsername() {
        return username;
    }

    public String getDigest() {
        return digest;
    }

    public String getDigestUser() {
        return digestUser;
    }

    public long getConversationTime() {
        return conversationTime;
    }
}
