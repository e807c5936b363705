package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A red envelope.
 */
public class RedEnvelopContent extends MessageContent {
    private String iconUrl;
    private String receivertitle;
    private String receiverdesc;
    private String sendertitle;
    private String senderdesc;
    private String sceneid;
    private String scenetext;

    public RedEnvelopContent setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public RedEnvelopContent setReceivertitle(String receivertitle) {
        this.receivertitle = receivertitle;
        return this;
    }

    public RedEnvelopContent setReceiverdesc(String receiverdesc) {
        this.receiverdesc = receiverdesc;
        return this;
    }

    public String getSendertitle() {
        return sendertitle;
    }

    public RedEnvelopContent setSendertitle(String sendertitle) {
        this.sendertitle = sendertitle;
        return this;
    }

    public RedEnvelopContent setSenderdesc(String senderdesc) {
        this.senderdesc = senderdesc;
        return this;
    }

    public RedEnvelopContent setSceneid(String sceneid) {
        this.sceneid = sceneid;
        return this;
    }

    public RedEnvelopContent setScenetext(String scenetext) {
        this.scenetext = scenetext;
        return this;
    }
}
