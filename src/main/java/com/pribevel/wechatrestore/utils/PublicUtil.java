package com.pribevel.wechatrestore.utils;

import android.content.pm.PackageManager;

import com.pribevel.wechatrestore.ui.WxRApplication;

public class PublicUtil {

    /**
     * Whether the app with this package name is installed.
     */
    public static boolean checkApkExist(String packageName) {
        try {
            WxRApplication.getContext().getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
