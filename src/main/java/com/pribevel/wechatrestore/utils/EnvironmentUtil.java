package com.pribevel.wechatrestore.utils;

import android.os.Environment;

public class EnvironmentUtil {

    /**
     * 外部存储根目录, with no trailing separator
     */
    public static String getSDPath() {
        // Callers append their own separator before adding a child path.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
