package com.pribevel.wechatrestore.core.services;

import java.io.File;
import java.util.Comparator;

/**
 * Newest first, by last-modified time.
 */
public class FileComparator implements Comparator<File> {
    @Override
    public int compare(File x, File y) {
        return Long.compare(y.lastModified(), x.lastModified());
    }
}
