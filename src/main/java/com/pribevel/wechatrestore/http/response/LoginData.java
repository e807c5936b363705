package com.pribevel.wechatrestore.http.response;

/**
 * 登录结果: the token sent with every later call, and the support QQ number.
 */
public class LoginData {
    /**
     * Stored through CacheUtil after a successful login.
     */
    private String token;
    private String kefuqq;

    public String getToken() {
        return token;
    }

    public String getKefuqq() {
        return kefuqq;
    }
}
