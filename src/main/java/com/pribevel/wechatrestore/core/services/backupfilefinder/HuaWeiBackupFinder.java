/*
 * Finds Huawei backups: each subfolder of the Huawei backup directory on the SD card that holds a
 * com.tencent.mm.db. Processing opens that database with SqlCipherDb and an empty password. For
 * each wanted name in BackupFileNames.shouldCopyFileNames, it rebuilds matching files from the
 * apk_file_info and apk_file_data tables into a freshly emptied weixintar_unpacks directory. Each
 * stored path is placed under that directory only if it resolves inside it.
 */
package com.pribevel.wechatrestore.core.services.backupfilefinder;

import android.util.Log;

import com.pribevel.wechatrestore.core.beans.BackupFileItem;
import com.pribevel.wechatrestore.core.services.FileComparator;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.SqlCipherDb;
import com.pribevel.wechatrestore.utils.TextUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sqlcipher.Cursor;

public class HuaWeiBackupFinder implements IBackupFinder{

    @Override
    public BackupFileItem getNewestBackup(){
        List<BackupFileItem>  list = listBackupFiles();
        if(list.size() == 0){
            return null;
        }
        // Sorts by lastModified descending, so the first element is the most recent backup.
        Collections.sort(list,new Comparator<BackupFileItem>() {
            @Override
            public int compare(BackupFileItem x, BackupFileItem y) {
                return Long.compare(y.getLastModified(), x.getLastModified());
            }
        });
        return list.get(0);
    }

    @Override
    public List<BackupFileItem> listBackupFiles() {
        String backupRootDir = EnvironmentUtil.getSDPath() + "/Huawei/Backup/backupFiles/";
        File d = new File(backupRootDir);
        if(!d.exists()){
            return new ArrayList<>();
        }

        File[] files = d.listFiles();
        Arrays.sort(files,new FileComparator());
        List<BackupFileItem> result = new ArrayList<>();
        for(File f : files){
            // listFiles returns null for a plain file inside the backup root, which is skipped.
            File[] backupFiles = f.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.equals("com.tencent.mm.db");
                }
            });
            if(backupFiles != null && backupFiles.length > 0){
                // The item's name and time come from the backup folder, not from the database
                // file. The path points at the database.
                result.add(new BackupFileItem(f.getName(), f.lastModified(), backupFiles[0].getAbsolutePath()));
            }
        }

        return result;
    }

    @Override
    public File processBackupFile(String backupFile) {
        File unpackedDir = new File(PathUtil.getWxBackupUnzipDir() + File.separator + "weixintar_unpacks");

        // Clears any earlier extraction so files from a previous backup do not mix with this one.
        FileUtil.deleteFile(unpackedDir);
        unpackedDir.mkdirs();

        SqlCipherDb sqlCipherDb = new SqlCipherDb(WxRApplication.getContext(), backupFile, "");
        if(!sqlCipherDb.open()){
            return null;
        }

        for (String filename : BackupFileNames.shouldCopyFileNames) {

            // The leading % makes LIKE match any stored path that ends with the wanted file name.
            List<HwApkFileInfo> apkFileInfos = sqlCipherDb.query("apk_file_info",HwApkFileInfo.class,"file_path like ? ",new String[]{"%"+filename});

            for(HwApkFileInfo apkfileinfo :  apkFileInfos){
                copyFile(unpackedDir, sqlCipherDb, apkfileinfo);
            }
        }

        sqlCipherDb.close();
        return unpackedDir;
    }

    private void copyFile(File unpackedDir, SqlCipherDb sqlCipherDb, HwApkFileInfo apkfileinfo) {
        // Stored paths are absolute app paths. Dropping "/data/data/" rebuilds them relative to
        // unpackedDir. For example, /data/data/com.tencent.mm/a.db becomes
        // unpackedDir/com.tencent.mm/a.db.
        String path = TextUtil.trimStart(apkfileinfo.getFile_path(), "/data/data/");

        path = unpackedDir.getAbsolutePath() + File.separator + path;

        File target = new File(path);
        Log.d("wx-hwdir","file path:" + path);
        // Entries whose resolved path leaves unpackedDir (for example through "..") are logged and
        // not written.
        if (!isInsideDir(unpackedDir, target)) {
            Log.d("wx-hwdir","skip file path:" + path);
            return;
        }
        // an index of -1 marks a directory entry
        if (apkfileinfo.getFile_index() == -1) {
            target.mkdirs();
        }else {
            target.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(target);) {
                // A file's content is stored as rows sharing its file_index. Reading them in
                // data_index order and writing file_length bytes of each row reassembles the file.
                try (Cursor cursor = sqlCipherDb.query("apk_file_data", null, "file_index=?", new String[]{ apkfileinfo.getFile_index()+""}
                        ,null,null,"data_index asc")) {
                    while (cursor.moveToNext()) {
                        HwApkFileData hwApkFileData = new HwApkFileData();
                        hwApkFileData.mapFromCursor(cursor);
                        fos.write(hwApkFileData.getFile_data(), 0, hwApkFileData.getFile_length());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                fos.flush();
            }catch (Exception e){
                e.printStackTrace();
            }
            target.setReadable(true);
        }

    }

    /**
     * Compares canonical paths so that ".." segments and symbolic links are resolved first.
     * Appending the separator stops a sibling such as base + "2" from counting as inside. An
     * IOException is treated as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String p = file.getCanonicalPath();
            return p.equals(base) || p.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    @Override
    public String getHelpIndexPath(){
        String prefix = "file:///android_asset/";
        return prefix + "help/emui/index.html";
    }
    @Override
    public List<List<String>> getHelpImagePaths(){
        return UseTextReader.getHelpImages("help/emui");
    }
}
