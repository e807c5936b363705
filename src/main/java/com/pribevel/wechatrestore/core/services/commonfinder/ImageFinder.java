/*
 * Keeps files by detected content type rather than by name, accepting five image formats.
 */
package com.pribevel.wechatrestore.core.services.commonfinder;

import com.pribevel.wechatrestore.utils.FileType;
import com.pribevel.wechatrestore.utils.FileUtil;

/**
 * @Describe 图片查找
 */
public class ImageFinder extends FileFinder {
    public ImageFinder(String listName) {
        super(listName);
    }

    @Override
    public boolean filterFile(ExtFile f) {
        try {
            FileType type = FileUtil.getType(f.getAbsolutePath());
            if (type != null) {
                switch (type) {
                    case JPEG:
                    case PNG:
                    case GIF:
                    case TIFF:
                    case BMP:
                        // Records the detected format as the file's extension, so a PNG named
                        // "photo.dat" gets ".png" and a JPEG gets ".jpeg".
                        f.setExtension("." + type.name().toLowerCase());
                        return true;
                    default:
                }
            }
        } catch (Exception e) {
            // Unknown types and read errors reject the file.
            e.printStackTrace();
        }
        return false;
    }

}
