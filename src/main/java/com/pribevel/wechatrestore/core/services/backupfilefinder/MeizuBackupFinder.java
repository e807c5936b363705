/*
 * Finds backup archives with one exact file name anywhere under the SD card's backup folder, picks
 * the newest by modification time, and unzips a chosen one into a fixed working folder.
 * listBackupFiles builds the list through the recursive findFile, getNewestBackup sorts that list,
 * and processBackupFile takes the path of a chosen item. The help methods point at a fixed asset
 * folder for the help page and its step images.
 */
package com.pribevel.wechatrestore.core.services.backupfilefinder;

import com.pribevel.wechatrestore.core.beans.BackupFileItem;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.ZipUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MeizuBackupFinder implements IBackupFinder {
    List<List<String>> stepImgs = new ArrayList<>();

    @Override
    public BackupFileItem getNewestBackup() {
        List<BackupFileItem> backupFiles = listBackupFiles();
        BackupFileItem item;
        if (backupFiles.size() == 0) {
            item = null;
        } else {
            // Sorts newest first: when the item with time 1000 is compared with the one with time
            // 2000, the comparator returns Long.compare(2000, 1000) = 1, so the 2000 item moves
            // ahead and is the one returned.
            Collections.sort(backupFiles, new Comparator<BackupFileItem>()
            {
                @Override
                public int compare(BackupFileItem o1, BackupFileItem o2) {
                    return Long.compare(o2.getLastModified(), o1.getLastModified());
                }
            });
            item = backupFiles.get(0);
        }
        return item;
    }

    @Override
    public List<BackupFileItem> listBackupFiles() {
        List<BackupFileItem> arr = new ArrayList<>();
        File backupRootdir = new File(EnvironmentUtil.getSDPath() + "/backup/");
        if (backupRootdir.exists())
            findFile(backupRootdir, arr);
        return arr;
    }

    /**
     * A directory whose listFiles returns null, such as an unreadable one, is skipped.
     */
    void findFile(File parentdir, List<BackupFileItem> arr) {
        File[] files = parentdir.listFiles();
        if (files == null) return;
        for (File f : files) {
            // Only an exact, case-sensitive name match counts; the label joins that name with its
            // modification time as year-month-day hour:minute:second.
            if (f.isFile() && f.getName().equals("com.tencent.mm.zip")) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(f.lastModified());
                arr.add(new BackupFileItem(f.getName() + "(" + sdf.format(date) + ")",
                        f.lastModified(), f.getAbsolutePath()));
            }
        }
        // Subfolders are searched only after all matching files at this level are added, so each
        // folder's own archives come before those of its subfolders in the list.
        for (File f : files) {
            if (f.isDirectory())
                findFile(f, arr);
        }
    }

    @Override
    public File processBackupFile(String backupFile) {
        File unpackedDir = null;
        try {
            // On any failure the trace is printed and this folder path is still returned, so
            // callers get it even when unzipping did not succeed.
            unpackedDir = new File(PathUtil.getWxBackupUnzipDir() + File.separator + "weixintar_unpacks");
            ZipUtil.unzip(new File(backupFile), unpackedDir, BackupFileNames.shouldCopyFileNames);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return unpackedDir;
    }


    @Override
    public String getHelpIndexPath() {
        String prefix = "file:///android_asset/";
        return prefix + "help/flyme/index.html";
    }

    @Override
    public List<List<String>> getHelpImagePaths() {
        return UseTextReader.getHelpImages("help/flyme");
    }
}
