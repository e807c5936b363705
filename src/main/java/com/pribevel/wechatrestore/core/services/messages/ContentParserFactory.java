/*
 * Chooses a content parser for a message from its numeric type code; each call builds a new parser
 * bound to AppData's current user data, and the caller then invokes parseContent on it. Several
 * codes can share one parser, and any code not listed gets the text parser, so the result is never
 * null.
 */
package com.pribevel.wechatrestore.core.services.messages;

import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.messages.parser.CustomEmojiContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.EmojiContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.ImageContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.LocationContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.LocationSharingContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.NameCardContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.RedEnvelopContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.SpeakContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.SystemMessageContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.TextContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.Type49ContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.VideoContentParser;
import com.pribevel.wechatrestore.core.services.messages.parser.YuyinTipContentParser;
import com.pribevel.wechatrestore.ui.AppData;

public class ContentParserFactory {
    /**
     * Returns the raw ContentParser type, so the concrete content class a caller receives depends
     * on the parser chosen; some of the parsers return a text content instead when their XML
     * cannot be read.
     */
    public static ContentParser getContentParser(RMessage message) {
        BaseContentParser parser = null;
        // 按消息类型选择解析器
        switch (message.getType()) {
            // text
            case 1:
            // Codes 50 and 62 are rendered as plain text alongside code 1.
            case 50:
            case 62:
                parser = new TextContentParser(AppData.getCurrentUserData());
                break;
            // image
            case 3:
            // A second image code shares the image parser.
            case 285212721:
                parser = new ImageContentParser(AppData.getCurrentUserData());
                break;
            //语音
            case 34:
                parser = new SpeakContentParser(AppData.getCurrentUserData());
                break;

            // 名片
            case 42:
                parser = new NameCardContentParser(AppData.getCurrentUserData());
                break;

            //视频消息
            case 43:
                parser = new VideoContentParser(AppData.getCurrentUserData());
                break;

            //表情消息
            case 47:
                parser = new EmojiContentParser(AppData.getCurrentUserData());
                break;

            //地理位置消息
            case 48:
                parser = new LocationContentParser(AppData.getCurrentUserData());
                break;
            // APP消息
            case 49:
                // Type 49 has its own parser; location sharing, though also read from an appmsg
                // element, is reached through a separate code below.
                parser = new Type49ContentParser(AppData.getCurrentUserData());
                break;

            //语音提示
            case 64:
                parser = new YuyinTipContentParser(AppData.getCurrentUserData());
                break;

            // 系统提示消息
            case 570425393:
            // Both system codes use one parser, which checks the type again: 10000 has its link
            // tags stripped and 570425393 has an XML template expanded.
            case 10000:
                parser = new SystemMessageContentParser(AppData.getCurrentUserData());
                break;
            // 红包消息
            case 436207665:
                parser = new RedEnvelopContentParser(AppData.getCurrentUserData());
                break;

            //自定义表情
            case 1048625:
                parser = new CustomEmojiContentParser(AppData.getCurrentUserData());
                break;
            //位置共享
            case -1879048186:
                parser = new LocationSharingContentParser(AppData.getCurrentUserData());
                break;

            // Unknown codes fall back to the text parser rather than failing.
            default:
                parser = new TextContentParser(AppData.getCurrentUserData());
                break;
        }
        return parser;

    }
}
