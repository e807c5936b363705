package com.pribevel.wechatrestore.ui;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.WxData;

/**
 * The backup read last and the account being viewed, shared by the screens.
 */
public class AppData {

    /**
     * set on the DB thread
     */
    private static volatile WxData wxData;
    /**
     * Volatile, like wxData, so a screen on the main thread sees an account set on another thread
     * without locking.
     */
    private static volatile UserData currentUserData;

    public static WxData getWxData() {
        return wxData;
    }

    public static void setWxData(WxData wxData) {
        AppData.wxData = wxData;
    }

    public static UserData getCurrentUserData() {
        return currentUserData;
    }

    public static void setCurrentUserData(UserData userData) {
        currentUserData = userData;
    }
}
