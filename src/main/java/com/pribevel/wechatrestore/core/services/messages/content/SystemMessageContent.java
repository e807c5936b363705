package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A system notice, as readable text.
 */
public class SystemMessageContent extends MessageContent {
    /**
     * The text as it is shown; null until setMessage is called.
     */
    private String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
