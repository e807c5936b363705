package com.pribevel.wechatrestore.core.beans;

import android.content.Context;
import android.text.TextUtils;

import com.pribevel.wechatrestore.core.beans.tables.ChatRoom;
import com.pribevel.wechatrestore.core.beans.tables.EmojiInfo;
import com.pribevel.wechatrestore.core.beans.tables.ImgInfo2;
import com.pribevel.wechatrestore.core.beans.tables.RContact;
import com.pribevel.wechatrestore.core.beans.tables.RConversation;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.utils.SqlCipherDb;

import net.sqlcipher.Cursor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One account: read from its open database, which is closed afterwards; messages are read later,
 * one talker at a time.
 */
public class UserData {

    private SqlCipherDb db;
    /**
     * the account's folder, md5("mm" + uin), also its folder under tencent/MicroMsg
     */
    private String userDirName;
    private String username;
    private Map<String, RContact> contacts = new HashMap<>();
    private List<RConversation> conversations;
    private Map<String, ChatRoom> chatRooms = new HashMap<>();
    private List<ImgInfo2> imgInfo2s;
    private List<EmojiInfo> emojiInfos;
    private Map<String, String> thumbImgUrls = new HashMap<>();

    public UserData(SqlCipherDb db, String userDirName) {
        this.db = db;
        this.userDirName = userDirName;
        // userinfo 2: the account's own id
        try (Cursor cursor = db.query("userinfo", new String[]{"value"}, "id=?", new String[]{"2"}, null, null, null)) {
            if (cursor.moveToNext()) {
                username = cursor.getString(0);
            }
        }
        for (RContact contact : db.query("rcontact", RContact.class, null, null)) {
            contacts.put(contact.getUsername(), contact);
        }
        conversations = db.query("rconversation", RConversation.class, null, null, "conversationTime desc");
        for (ChatRoom chatRoom : db.query("chatroom", ChatRoom.class, null, null)) {
            chatRooms.put(chatRoom.getChatroomname(), chatRoom);
        }
        imgInfo2s = db.query("ImgInfo2", ImgInfo2.class, null, null);
        emojiInfos = db.query("EmojiInfo", EmojiInfo.class, null, null);
        // img_flag reserved2: the small avatar's url
        try (Cursor cursor = db.query("img_flag", new String[]{"username", "reserved2"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                thumbImgUrls.put(cursor.getString(0), cursor.getString(1));
            }
        }
        db.close();
    }

    public String getUsername() {
        return username;
    }

    /**
     * The remark, else the nickname, else the id.
     */
    public String getContactName(String username) {
        RContact contact = contacts.get(username);
        if (contact == null) {
            return username;
        }
        if (!TextUtils.isEmpty(contact.getConRemark())) {
            return contact.getConRemark();
        }
        return TextUtils.isEmpty(contact.getNickname()) ? username : contact.getNickname();
    }

    /**
     * null for an unknown id
     */
    public RContact getrContact(String username) {
        return contacts.get(username);
    }

    public String getUserThumImgUrl(String username) {
        return thumbImgUrls.get(username);
    }

    /**
     * newest first
     */
    public List<RConversation> getConversations() {
        return conversations;
    }

    /**
     * keyed by the group's id
     */
    public Map<String, ChatRoom> getChatRooms() {
        return chatRooms;
    }

    public List<ImgInfo2> getImgInfo2s() {
        return imgInfo2s;
    }

    public List<EmojiInfo> getEmojiInfos() {
        return emojiInfos;
    }

    public String getUserDirName() {
        return userDirName;
    }

    public String getUserRootDir() {
        return getUserDirName();
    }

    /**
     * The talker's messages, oldest first. Opens the database again: run it on the DB thread.
     */
    public List<RMessage> getChatMessage(Context context, String talker) {
        db.open();
        try {
            return db.query("message", RMessage.class, "talker=?", new String[]{talker}, "createTime asc");
        } finally {
            db.close();
        }
    }
}
