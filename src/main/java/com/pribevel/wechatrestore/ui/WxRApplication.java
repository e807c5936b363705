package com.pribevel.wechatrestore.ui;

import android.annotation.SuppressLint;
import android.content.Context;

import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;

/**
 * The application: the photo module's set-up, with the context ready before it runs.
 */
public class WxRApplication extends ImageRecoverApplication {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    @Override
    public void onCreate() {
        // Set before super.onCreate so code run during the photo module's set-up can already call
        // getContext.
        context = this;
        super.onCreate();
    }

    public static Context getContext() {
        return context;
    }
}
