package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A shared mini program.
 */
public class MiniProgramShareContent extends MessageContent {
    private String title;
    private String des;
    private String sourceusername;
    private String sourcedisplayname;
    private String weappiconurl;

    public String getTitle() {
        return title;
    }

    public MiniProgramShareContent setTitle(String title) {
        this.title = title;
        return this;
    }

    public MiniProgramShareContent setDes(String des) {
        this.des = des;
        return this;
    }

    public MiniProgramShareContent setSourceusername(String sourceusername) {
        this.sourceusername = sourceusername;
        return this;
    }

    public MiniProgramShareContent setSourcedisplayname(String sourcedisplayname) {
        this.sourcedisplayname = sourcedisplayname;
        return this;
    }

    public MiniProgramShareContent setWeappiconurl(String weappiconurl) {
        this.weappiconurl = weappiconurl;
        return this;
    }
}
