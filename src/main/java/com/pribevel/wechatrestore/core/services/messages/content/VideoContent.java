package com.pribevel.wechatrestore.core.services.messages.content;

import com.pribevel.wechatrestore.core.services.messages.MessageContent;

/**
 * A video message: its file and its thumbnail.
 */
public class VideoContent extends MessageContent {
    /**
     * Both paths are built from the same imgPath, so a video and its thumbnail always travel
     * together.
     */
    private String videoPath;
    private String thumbPath;

    public String getVideoPath() {
        return videoPath;
    }

    public VideoContent setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        return this;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    /**
     * Returns this so the setters can be chained.
     */
    public VideoContent setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
        return this;
    }
}
