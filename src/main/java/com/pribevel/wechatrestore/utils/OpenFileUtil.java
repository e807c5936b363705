package com.pribevel.wechatrestore.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.pribevel.wechatrestore.ui.WxRApplication;

import java.io.File;

/**
 * Hands files and folders to other apps, through the app's FileProvider.
 */
public class OpenFileUtil {

    private static final String AUTHORITY = "com.pribevel.wechatrestore.ui.fileprovider";

    private static Uri getUri(String path) {
        return FileProvider.getUriForFile(WxRApplication.getContext(), AUTHORITY, new File(path));
    }

    /**
     * A view intent of the file's type, by its extension; null for a type no app is known for.
     */
    public static Intent getOpenFileIntent(String path) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                path.substring(path.lastIndexOf('.') + 1).toLowerCase());
        if (type == null) {
            return null;
        }
        return new Intent(Intent.ACTION_VIEW).setDataAndType(getUri(path), type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * Lets the user pick a file manager that shows the folder.
     */
    public static void openDirectory(Activity activity, String dir) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(getUri(dir), "resource/folder")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, "打开文件夹"));
    }
}
