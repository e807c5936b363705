package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A forwarded chat record.
 */
public class QunliaoRecordContent extends MessageContent {
    private String title;
    private String desc;

    public String getTitle() {
        return title;
    }

    public QunliaoRecordContent setTitle(String title) {
        this.title = title;
        return this;
    }

    public QunliaoRecordContent setDesc(String desc) {
        this.desc = desc;
        return this;
    }
}
