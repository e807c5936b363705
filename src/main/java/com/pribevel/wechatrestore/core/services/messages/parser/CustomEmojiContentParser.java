package com.pribevel.wechatrestore.core.services.messages.parser;

import com.pribevel.wechatrestore.core.beans.UserData;

/**
 * A custom emoji: its content has the layout of an emoji message.
 */
public class CustomEmojiContentParser extends EmojiContentParser {
    /**
     * Adds nothing: parsing is inherited unchanged from EmojiContentParser.
     */
    public CustomEmojiContentParser(UserData userData) {
        super(userData);
    }
}
