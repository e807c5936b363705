package com.pribevel.wechatrestore.http.response;

/**
 * 登录结果
 */
public class LoginData {
    private String token;
    private String kefuqq;

    public String getToken() {
        return token;
    }

    public String getKefuqq() {
        return kefuqq;
    }
}
