package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A shared link.
 */
public class LinkContent extends MessageContent {
    private String title;
    private String desc;
    private String url;
    private String fromusername;
    private String sourceusername;
    private String sourcedisplayname;

    public String getTitle() {
        return title;
    }

    public LinkContent setTitle(String title) {
        this.title = title;
        return this;
    }

    public LinkContent setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public LinkContent setUrl(String url) {
        this.url = url;
        return this;
    }

    public LinkContent setFromusername(String fromusername) {
        this.fromusername = fromusername;
        return this;
    }

    public LinkContent setSourceusername(String sourceusername) {
        this.sourceusername = sourceusername;
        return this;
    }

    public LinkContent setSourcedisplayname(String sourcedisplayname) {
        this.sourcedisplayname = sourcedisplayname;
        return this;
    }
}
