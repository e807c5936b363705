package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A contact's card.
 */
public class NameCardContent extends MessageContent {
    private String bigheadimgurl;
    private String smallheadimgurl;
    private String username;
    private String nickname;
    private String provice;
    private String city;

    public NameCardContent setBigheadimgurl(String bigheadimgurl) {
        this.bigheadimgurl = bigheadimgurl;
        return this;
    }

    public NameCardContent setSmallheadimgurl(String smallheadimgurl) {
        this.smallheadimgurl = smallheadimgurl;
        return this;
    }

    public NameCardContent setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getNickname() {
        return nickname;
    }

    public NameCardContent setNickname(String nickname) {
        this.nickname = nickname;
        return this;
    }

    public NameCardContent setProvice(String provice) {
        this.provice = provice;
        return this;
    }

    public NameCardContent setCity(String city) {
        this.city = city;
        return this;
    }
}
