package com.pribevel.wechatrestore.utils;

import android.widget.Toast;

import com.pribevel.wechatrestore.ui.WxRApplication;

/**
 * Shows a short toast with the application context; safe from any thread.
 */
public class ToastUtil {

    public static void showToast(String msg) {
        ThreadUtil.runOnUi(() -> Toast.makeText(WxRApplication.getContext(), msg, Toast.LENGTH_SHORT).show());
    }
}
