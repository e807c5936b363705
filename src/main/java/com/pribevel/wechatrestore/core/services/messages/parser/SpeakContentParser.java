package com.pribevel.wechatrestore.core.services.messages.parser;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.WxUtil;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.content.SpeakContent;
import com.pribevel.wechatrestore.utils.TextUtil;

/**
 * A voice message: imgPath names its .amr file under voice2, and the content reads
 * "sender:length in ms:…".
 */
public class SpeakContentParser extends BaseContentParser<SpeakContent> {
    public SpeakContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public SpeakContent parseContent(RMessage message) {
        SpeakContent content = new SpeakContent();
        content.setRealUsername(parseRealUsername(message, getUserData().getUsername()));
        // For content "a:2400:0" this gives [a, 2400, 0], so the length is 2400 ms.
        String[] arr = message.getContent().split(":");
        // Without a second field, or with one TextUtil cannot read, the length falls back to 0.
        content.setFilePath(WxUtil.getVoice2Path(getUserData().getUserDirName(), message.getImgPath()))
                .setLength(arr.length > 1 ? TextUtil.parseInt(arr[1].trim(), 0) : 0);
        return content;
    }
}
