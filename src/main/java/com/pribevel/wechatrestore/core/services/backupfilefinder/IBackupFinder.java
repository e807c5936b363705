package com.pribevel.wechatrestore.core.services.backupfilefinder;

import com.pribevel.wechatrestore.core.beans.BackupFileItem;

import java.io.File;
import java.util.List;

/**
 * Finds one phone maker's backups of the chat app and unpacks them; its help tells how to make one.
 */
public interface IBackupFinder {
    /**
     * null when there is no backup
     */
    BackupFileItem getNewestBackup();

    List<BackupFileItem> listBackupFiles();

    /**
     * The folder holding the files of BackupFileNames; null when the backup can't be unpacked.
     */
    File processBackupFile(String backupFile);

    /**
     * the help page's URL
     */
    String getHelpIndexPath();

    /**
     * [0] the step images' asset paths, [1] the step texts
     */
    List<List<String>> getHelpImagePaths();
}
