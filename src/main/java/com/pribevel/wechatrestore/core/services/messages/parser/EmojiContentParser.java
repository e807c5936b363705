/*
 * Builds an EmojiContent for a sticker message from two sources: the user's stored emoji table,
 * matched by the md5 field of the colon-separated content, and the message's own embedded XML.
 * Table values are applied first; the XML then overrides the CDN and thumbnail URLs when it has
 * them, and fills width and height only if the table left them at zero.
 */
package com.pribevel.wechatrestore.core.services.messages.parser;

import android.text.TextUtils;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.EmojiInfo;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.XmlUtil;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.content.EmojiContent;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;
import com.pribevel.wechatrestore.utils.ListUtil;

import java.io.File;
import java.util.Map;

public class EmojiContentParser extends BaseContentParser<EmojiContent>{
    public EmojiContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public EmojiContent parseContent(RMessage message) {

        // Fields 0, 3 and 4 are sender, md5 and xml; the xml keeps its own colons. A missing md5
        // or xml is left null.
        String[] arr = message.getContent().split(":", 5);
        // The sender is read straight from the first field rather than through parseRealUsername.
        String realuser = arr[0];
        String md5 = arr.length > 3 ? arr[3] : null;
        String xml = arr.length > 4 ? arr[4] : null;
        EmojiContent content =new EmojiContent();
        content.setRealUsername(realuser);

        //按md5查找表情信息
        EmojiInfo emojiInfo = ListUtil.find(getUserData().getEmojiInfos(), ej -> ej.getMd5().equals(md5));
        // With no matching table entry, name, group, file path and md5 stay unset and only the XML
        // can supply values.
        if (emojiInfo != null) {
            // The local sticker file is expected under the SD path, the current user's root
            // directory, emoji, the group id and then the md5 as file name.
            String filepath = EnvironmentUtil.getSDPath() + File.separator +
                    "/tencent/MicroMsg/"+ AppData.getCurrentUserData().getUserRootDir() + File.separator +
                    "emoji"+ File.separator +
                    emojiInfo.getGroupId() + File.separator +
                    md5;
            content.setName(emojiInfo.getName())
                    .setGroupId(emojiInfo.getGroupId())
                    .setFilepath(filepath)
                    .setThumburl(emojiInfo.getThumbUrl())
                    .setCdnurl(emojiInfo.getCdnUrl())
                    .setWidth(emojiInfo.getWidth())
                    .setHeight(emojiInfo.getHeight())
                    .setMd5(md5);

        }

        if(!TextUtils.isEmpty(xml)){
            try {
                Map<String,String> map = XmlUtil.readXml2Map(xml);
                String cdnurl = map.get("//msg/emoji/@cdnurl");
                String thumburl = map.get("//msg/emoji/@thumburl");
                String width  = map.get("//msg/emoji/@width");
                String height = map.get("//msg/emoji/@height");
                if(!TextUtils.isEmpty(cdnurl))
                    content.setCdnurl(cdnurl);
                if(!TextUtils.isEmpty(thumburl))
                    content.setThumburl(thumburl);
                // A missing or non-numeric width throws inside the try, so the height step below
                // is skipped as well and both keep their earlier values.
                if(content.getWidth() == 0)  content.setWidth(Integer.parseInt(width));
                if(content.getHeight() == 0) content.setHeight(Integer.parseInt(height));

            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return content;
    }
}
