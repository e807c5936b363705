/*
 * Finds MIUI backups: each subfolder of the MIUI AllBackup directory on the SD card that contains
 * the WeChat .bak file. Processing converts the chosen .bak into a tar in the backup unzip
 * directory through TarUtil. It then extracts only the wanted file names into a freshly emptied
 * weixintar_unpacks directory beside that tar, and returns that directory.
 */
package com.pribevel.wechatrestore.core.services.backupfilefinder;

import com.pribevel.wechatrestore.core.beans.BackupFileItem;
import com.pribevel.wechatrestore.core.services.FileComparator;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.TarUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MIUIBackupFinder implements IBackupFinder{

    @Override
    public BackupFileItem getNewestBackup(){
        List<BackupFileItem>  list = listBackupFiles();
        if(list.size() == 0){
            return null;
        }
        // Newest first by the backup folder's modification time, so get(0) is the latest backup.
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
        String backupRootDir = EnvironmentUtil.getSDPath() + "/MIUI/backup/AllBackup/";
        File d= new File(backupRootDir);
        if(!d.exists()){
            return new ArrayList<>();
        }

        File[] files = d.listFiles();
        Arrays.sort(files,new FileComparator());
        List<BackupFileItem> result = new ArrayList<>();
        for(File f : files){
            File[] backupFiles = f.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.equals("微信(com.tencent.mm).bak");
                }
            });
            // Folders without the WeChat .bak file, and plain files (where listFiles returns
            // null), are skipped.
            if(backupFiles != null && backupFiles.length > 0){
                result.add(new BackupFileItem(f.getName(), f.lastModified(), backupFiles[0].getAbsolutePath()));
            }
        }

        return result;
    }

    @Override
    public File processBackupFile(String backupFile) {
        // Stays null if either conversion step throws. Callers get null and the stack trace is
        // printed.
        File unpackedDir = null;
        try {
            File bakfile = new File(backupFile);
            File tarfile = unpackBak2Tar(bakfile);
            // The tar is written into the backup unzip directory, so the extraction folder is
            // created there as well.
            unpackedDir = unpackTar2Dir(tarfile);
        }catch (Exception e){
            e.printStackTrace();
        }

        return unpackedDir;
    }

    @Override
    public String getHelpIndexPath(){
        String prefix = "file:///android_asset/";
        return prefix + "help/miui/index.html";
    }

    @Override
    public List<List<String>> getHelpImagePaths(){
        return UseTextReader.getHelpImages("help/miui");
    }

    private File unpackBak2Tar(File bakFile){
        // The tar is named after the .bak file with ".tar" appended, for example "x.bak" becomes
        // "x.bak.tar".
        String tarFile = PathUtil.getWxBackupUnzipDir() + File.separator + bakFile.getName() + ".tar";
        TarUtil.unpackBak2Tar(bakFile.getAbsolutePath(), tarFile);
        return new File(tarFile);
    }

    /**
     * Extracts only the files in shouldCopyFileNames into weixintar_unpacks beside the tar.
     */
    private File unpackTar2Dir(File tarFile) {
        File dir =  new File(tarFile.getParentFile().getAbsoluteFile() + File.separator +  "weixintar_unpacks");
        // The previous extraction is removed before unpacking, so the directory holds only this
        // backup's files.
        FileUtil.deleteFile(dir);
        dir.mkdirs();
        TarUtil.unpackTar2Dir(tarFile.getAbsolutePath(), dir.getAbsolutePath(), BackupFileNames.shouldCopyFileNames);
        return dir;
    }

}
