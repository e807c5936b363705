/*
 * Holds the result of classifying one file: whether it is an image and which suffix was found,
 * with the suffix defaulting to UNKNOWN until set.
 */
package com.selvator.zhaopianhuifu.entity;

import com.selvator.zhaopianhuifu.util.ImageSuffix;

/**
 * 文件信息类
 */
public class ImageFileInfo {
    /**
     * 当前文件类型是否是图片类型
     */
    private boolean image;
    /**
     * 当前文件后缀
     */
    private ImageSuffix imageSuffix = ImageSuffix.UNKNOWN;

    public void setImage(boolean image) {
        this.image = image;
    }


    public boolean isImage() {
        return image;
    }

    public void setImageSuffix(ImageSuffix imageSuffix) {
        this.imageSuffix = imageSuffix;
    }

    public ImageSuffix getImageSuffix() {
        return imageSuffix;
    }
}
