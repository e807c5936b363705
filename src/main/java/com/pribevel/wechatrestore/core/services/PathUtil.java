package com.pribevel.wechatrestore.core.services;

import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;

import java.io.File;

/**
 * The app's folders, absolute, with no trailing separator, created when asked for.
 */
public class PathUtil {

    public static String getRecoveredImageDir() {
        return mkdirs(new File(EnvironmentUtil.getSDPath(), "XlyWxImageRecover"));
    }

    public static String getRecoveredVideoDir() {
        return mkdirs(new File(EnvironmentUtil.getSDPath(), "XlyWxVideoRecover"));
    }

    public static String getFileRecoverDir() {
        return mkdirs(new File(EnvironmentUtil.getSDPath(), "XlyWxFileRecover"));
    }

    /**
     * 备份文件解压目录
     */
    public static String getWxBackupUnzipDir() {
        return mkdirs(WxRApplication.getContext().getExternalFilesDir("wxbackup"));
    }

    private static String mkdirs(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
