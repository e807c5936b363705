package com.pribevel.wechatrestore.core.beans;

/**
 * One backup a finder found: the name shown in the list, its time and the file to unpack.
 */
public class BackupFileItem {
    private String displayName;
    private long lastModified;
    private String filePath;

    public BackupFileItem(String displayName, long lastModified, String filePath) {
        this.displayName = displayName;
        this.lastModified = lastModified;
        this.filePath = filePath;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getFilePath() {
        return filePath;
    }
}
