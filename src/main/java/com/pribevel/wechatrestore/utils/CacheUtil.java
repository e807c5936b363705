package com.pribevel.wechatrestore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.ui.WxRApplication;

/**
 * 登录信息缓存, kept in SharedPreferences.
 */
public class CacheUtil {

    private static final String KEY_LOGIN_DATA = "login_data";

    private static SharedPreferences getSp() {
        return WxRApplication.getContext().getSharedPreferences("cache", Context.MODE_PRIVATE);
    }

    /**
     * null until a sign-in has been stored
     */
    public static LoginData getLoginData() {
        return new Gson().fromJson(getSp().getString(KEY_LOGIN_DATA, null), LoginData.class);
    }
}
