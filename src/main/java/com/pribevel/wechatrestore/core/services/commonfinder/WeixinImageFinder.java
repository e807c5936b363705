/*
 * Limits the image scan to folders named image, image2 or video found under a fixed folder on the
 * SD card; the inherited content check then decides which files are kept.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.utils.EnvironmentUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;

/**
 * @Describe 图片查找
 */
public class WeixinImageFinder extends ImageFinder {
    static final List<String> imgdirs = Arrays.asList("image", "image2", "video");

    public WeixinImageFinder(String listName) {
        super(listName);
    }

    public void startFind() {
        rootDirs.clear();
        File wxrootDir = new File(EnvironmentUtil.getSDPath() + "/tencent/MicroMsg/");
        // If the folder is missing, no roots are added and the scan reports completion with no
        // results.
        if (wxrootDir.exists()) {
            findUserDirs(wxrootDir);
        }


        startFind(rootDirs);
    }

    public void findUserDirs(File parent) {
        // listFiles returns null on an unreadable dir, which is skipped.
        File[] dirs = parent.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                if (f.isDirectory() && imgdirs.contains(f.getName())) {
                    return true;
                }
                return false;
            }
        });
        if (dirs == null) return;

        // A folder with any matching child stops the descent there; otherwise every subfolder is
        // searched the same way, so subfolders beside a match are not searched.
        if (dirs.length > 0) { //find image dir
            for (File d : dirs) {
                rootDirs.add(d.getAbsolutePath());
            }
        } else {
            File[] files = parent.listFiles();
            for (File f : files) {
                if (f.isDirectory()) {
                    findUserDirs(f);
                }
            }
        }


    }


}
