package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * An image: its thumbnail and the best big image found, with their sizes.
 */
public class ImageContent extends MessageContent {
    private String thumbPath;
    private String bigImgPath;
    private int thumbWidth;
    private int thumbHeight;
    private int bigWidth;
    private int bigHeight;

    public String getThumbPath() {
        return thumbPath;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public String getBigImgPath() {
        return bigImgPath;
    }

    public ImageContent setBigImgPath(String bigImgPath) {
        this.bigImgPath = bigImgPath;
        return this;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public ImageContent setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
        return this;
    }

    public int getThumbHeight() {
        return thumbHeight;
    }

    public ImageContent setThumbHeight(int thumbHeight) {
        this.thumbHeight = thumbHeight;
        return this;
    }

    public int getBigWidth() {
        return bigWidth;
    }

    public ImageContent setBigWidth(int bigWidth) {
        this.bigWidth = bigWidth;
        return this;
    }

    public int getBigHeight() {
        return bigHeight;
    }

    public ImageContent setBigHeight(int bigHeight) {
        this.bigHeight = bigHeight;
        return this;
    }
}
