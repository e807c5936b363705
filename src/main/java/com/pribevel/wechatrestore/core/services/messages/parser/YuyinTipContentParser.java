package com.pribevel.wechatrestore.core.services.messages.parser;

import com.pribevel.wechatrestore.core.beans.UserData;

/**
 * The notice of a voice call, shown as its text.
 */
public class YuyinTipContentParser extends TextContentParser {
    /**
     * Adds nothing: the notice is parsed exactly as a text message.
     */
    public YuyinTipContentParser(UserData userData) {
        super(userData);
    }
}
