package com.pribevel.wechatrestore.core.beans.tables;

/**
 * A row of the rcontact table; the fields are named after its columns.
 */
public class RContact {
    private String username;
    private String conRemark;
    private String nickname;

    public String getUsername() {
        return username;
    }

    public String getConRemark() {
        return conRemark;
    }

    public String getNickname() {
        return nickname;
    }
}
