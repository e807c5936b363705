package com.pribevel.wechatrestore.core.services.backupfilefinder;

import android.database.Cursor;

/**
 * A row of a Huawei backup's apk_file_data table: one piece of a file's content.
 */
public class HwApkFileData {
    private byte[] file_data;
    private int file_length;

    public void mapFromCursor(Cursor cursor) {
        file_data = cursor.getBlob(cursor.getColumnIndex("file_data"));
        file_length = cursor.getInt(cursor.getColumnIndex("file_length"));
    }

    public byte[] getFile_data() {
        return file_data;
    }

    public int getFile_length() {
        return file_length;
    }
}
