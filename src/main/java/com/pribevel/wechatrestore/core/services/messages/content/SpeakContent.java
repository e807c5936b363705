package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A voice message: its file and its length in ms.
 */
public class SpeakContent extends MessageContent {
    /**
     * Built from the message's imgPath by the parser; this class never checks that the file
     * exists.
     */
    private String filePath;
    /**
     * In milliseconds; 0 when the content has no length the parser can read.
     */
    private int length;

    public String getFilePath() {
        return filePath;
    }

    public SpeakContent setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public int getLength() {
        return length;
    }

    /**
     * Returns this so the setters can be chained, as the parser does.
     */
    public SpeakContent setLength(int length) {
        this.length = length;
        return this;
    }
}
