/*
 * Holds the UserData shared by every concrete content parser and works out who actually sent a
 * message, which subclasses call while filling in their MessageContent results.
 */
package com.pribevel.wechatrestore.core.services.messages;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.ChatRoom;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;

public abstract class BaseContentParser<T extends MessageContent> implements ContentParser<T> {
    private UserData userData;

    public BaseContentParser(UserData userData) {
        this.userData = userData;
    }

    public UserData getUserData() {
        return userData;
    }

    /**
     * For chatroom messages the sender id is the content's prefix before the first colon, kept
     * only if the room's member list contains it; e.g. "wxid_a:hi" gives "wxid_a". Every other
     * case, including an exception such as a room missing from the map, falls through to the
     * talker for received messages (isSend <= 0) or curusername for sent ones.
     */
    public String parseRealUsername(RMessage message, String curusername) {
        if (message.isInChatroom()) {
            try {
                int index = message.getContent().indexOf(":");
                ChatRoom chatRoom = getUserData().getChatRooms().get(message.getTalker());
                // With no usable prefix, received room messages are attributed to the room owner.
                if (index <= 0) {
                    if (message.getIsSend() <= 0) {
                        return chatRoom.getRoomowner();
                    }
                    return curusername;
                }
                String username = message.getContent().substring(0, index);
                if (chatRoom.getMemberlist().contains(username)) {
                    return username;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (message.getIsSend() <= 0) {
            return message.getTalker();
        } else {
            return curusername;
        }
    }
}
