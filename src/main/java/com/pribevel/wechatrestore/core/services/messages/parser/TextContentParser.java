/*
 * Turns a stored text message into a TextContent that holds its text and the username of the real
 * sender. A room message is first checked for a sender prefix before its first colon, which is
 * split off only when it names a room member. Every other path ends in getDefaultContent: messages
 * outside rooms, prefixes that name no member, and any exception. So a TextContent comes back on
 * every path.
 */
package com.pribevel.wechatrestore.core.services.messages.parser;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.ChatRoom;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.content.TextContent;
import com.pribevel.wechatrestore.utils.TextUtil;

public class TextContentParser extends BaseContentParser<TextContent> {

    public TextContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public TextContent parseContent(RMessage message) {
        if (message.isInChatroom()) {
            try {
                // indexOf returns -1 when there is no colon and 0 when the colon leads, and both
                // go to the unprefixed branch, so a leading colon counts as no prefix.
                int index = message.getContent().indexOf(":");
                // If this lookup yields null, the member check or the owner lookup below throws,
                // and the catch sends the message to the default result.
                ChatRoom chatRoom = getUserData().getChatRooms().get(message.getTalker());

                if (index > 0) {
                    // Group messages are prefixed with "sender:"; only accept it if the sender is a room member
                    String realUsername = message.getContent().substring(0, index);
                    // Only leading newlines are removed from the text, so "u1:\nhi" gives sender
                    // u1 and text hi.
                    String text = TextUtil.trimStart(message.getContent().substring(index + 1), "\n");

                    // A prefix that names no member, such as a colon inside ordinary text, falls
                    // through to the default, which keeps the colon and everything before it in
                    // the content.
                    if (chatRoom.getMemberlist().contains(realUsername)) {
                        TextContent textContent = new TextContent();
                        textContent.setRealUsername(realUsername);
                        textContent.setContent(text);
                        return textContent;
                    }
                } else {
                    String realUsername;
                    // Without a prefix, an own message is credited to the current user and any
                    // other to the room owner, not to the talker.
                    if (message.getIsSend() > 0) {
                        realUsername = getUserData().getUsername();
                        TextContent textContent = new TextContent();
                        textContent.setRealUsername(realUsername);
                        textContent.setContent(message.getContent());
                        return textContent;
                    } else {
                        realUsername = chatRoom.getRoomowner();
                        TextContent textContent = new TextContent();
                        textContent.setRealUsername(realUsername);
                        textContent.setContent(message.getContent());
                        return textContent;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Non-room messages and every failed case leave the content unchanged; the sender is the
        // current user for an own message, the talker otherwise.
        return getDefaultContent(message);
    }

    private TextContent getDefaultContent(RMessage message) {
        TextContent textContent = new TextContent();
        textContent.setRealUsername(message.getIsSend() > 0 ? getUserData().getUsername() : message.getTalker());
        textContent.setContent(message.getContent());
        return textContent;
    }
}
