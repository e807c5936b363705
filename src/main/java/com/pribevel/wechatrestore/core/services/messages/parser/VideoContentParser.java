package com.pribevel.wechatrestore.core.services.messages.parser;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.WxUtil;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.content.VideoContent;

/**
 * A video message: imgPath names its .mp4 and .jpg thumbnail under the account's video folder.
 */
public class VideoContentParser extends BaseContentParser<VideoContent> {
    public VideoContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public VideoContent parseContent(RMessage message) {
        VideoContent content = new VideoContent();
        // Resolved against the current account's username, as the other parsers do.
        content.setRealUsername(parseRealUsername(message, getUserData().getUsername()));
        // The video and its thumbnail both come from the one imgPath under the account's folder.
        // Neither file is checked here.
        content.setVideoPath(WxUtil.getVideoPath(getUserData().getUserDirName(), message.getImgPath()))
                .setThumbPath(WxUtil.getVideoImagePath(getUserData().getUserDirName(), message.getImgPath()));
        return content;
    }
}
