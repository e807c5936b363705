/*
 * Keeps files whose name ends in a listed video extension, scanning from the SD card root.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import android.text.TextUtils;

import com.pribevel.wechatrestore.utils.EnvironmentUtil;

import java.util.Arrays;
import java.util.List;

/**
 * @Describe 视频查找
 */
public class VideoFinder extends FileFinder {
    static final List<String> videoDirs = Arrays.asList("video");
    static final List<String> videoExts = Arrays.asList(".vob", ".ifo",
            ".mpg", ".mpeg", ".mp4", ".3gp",
            ".mov", ".rm", ".ram", ".rmvb",
            ".wmv", ".asf", ".avi");

    public VideoFinder(String listName) {
        super(listName);
    }

    /**
     * Resets the roots to the SD card root alone before scanning.
     */
    public void startFind() {
        rootDirs.clear();
        rootDirs.add(EnvironmentUtil.getSDPath() + "/");
        startFind(rootDirs);
    }

    @Override
    public boolean filterFile(ExtFile f) {
        // Only the text after the last dot is compared, lower-cased: "clip.MP4" gives ".mp4" and
        // is kept, while a name without a dot is rejected.
        int index = f.getName().lastIndexOf(".");
        if (index != -1) {
            String ext = f.getName().substring(index);
            if (!TextUtils.isEmpty(ext) && videoExts.contains(ext.toLowerCase())) {
                return true;
            }
        }

        return false;
    }


}
