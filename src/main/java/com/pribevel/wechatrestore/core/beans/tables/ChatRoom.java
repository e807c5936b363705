package com.pribevel.wechatrestore.core.beans.tables;

import java.util.Arrays;
import java.util.List;

/**
 * A row of the chatroom table; the fields are named after its columns.
 */
public class ChatRoom {
    private String chatroomname;
    /**
     * the members' ids, separated by ';'
     */
    private String memberlist;
    private String roomowner;

    public String getChatroomname() {
        return chatroomname;
    }

    /**
     * One id per member, so that contains() tests membership.
     */
    public List<String> getMemberlist() {
        return Arrays.asList(memberlist == null ? new String[0] : memberlist.split(";"));
    }

    public String getRoomowner() {
        return roomowner;
    }
}
