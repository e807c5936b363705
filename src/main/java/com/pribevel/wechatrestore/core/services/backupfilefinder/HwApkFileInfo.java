package com.pribevel.wechatrestore.core.services.backupfilefinder;

/**
 * A row of a Huawei backup's apk_file_info table: one file or folder (file_index -1) of the app.
 */
public class HwApkFileInfo {
    private int file_index;
    private String file_path;

    public int getFile_index() {
        return file_index;
    }

    public String getFile_path() {
        return file_path;
    }
}
