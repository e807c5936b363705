/*
 * Scans the whole of a fixed folder on the SD card for files with a longer list of video
 * extensions than VideoFinder's. Its static videoExts hides the parent's list and its filterFile
 * reads only its own, so names such as ".flv" or ".mkv" are kept here.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.utils.EnvironmentUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.List;

/**
 * @Describe 视频查找
 */
public class WeixinVideoFinder extends VideoFinder {
    static final List<String> videoDirs = Arrays.asList("video");
    static final List<String> videoExts = Arrays.asList(".vob", ".flv", ".mkv",
            ".mp2", ".mpe", ".mpg",
            ".mpeg", ".mpv", ".mp4", ".m4p",
            ".m4v", ".3gp", ".mov", ".rm",
            ".ram", ".rmvb", ".wmv", ".avi", ".as");

    public WeixinVideoFinder(String listName) {
        super(listName);
    }

    @Override
    public boolean filterFile(ExtFile f) {
        int index = f.getName().lastIndexOf(".");
        // Compared case-insensitively on the text after the last dot: "a.MKV" is kept, while
        // "a.tmp" and names without a dot are not.
        return index != -1 && videoExts.contains(f.getName().substring(index).toLowerCase());
    }

    @Override
    public void startFind() {
        rootDirs.clear();
        // The root is the folder itself; findUserDirs is not called here, so every subfolder is
        // scanned.
        rootDirs.add(EnvironmentUtil.getSDPath() + "/tencent/MicroMsg/");
        startFind(rootDirs);
    }


    /**
     * Collects subfolders named video into rootDirs with the same stop-at-first-match descent as
     * WeixinImageFinder.
     */
    public void findUserDirs(File parent) {
        File[] dirs = parent.listFiles(new FileFilter() {
            @Override
            public boolean accept(File f) {
                if (f.isDirectory() && videoDirs.contains(f.getName())) {
                    return true;
                }
                return false;
            }
        });
        // A null from listFiles, as for an unreadable dir, ends this branch; matching dirs stop
        // the descent at that level.
        if (dirs == null) return;
        if (dirs.length > 0) { //find video dir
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
