/*
 * Parses an app message whose content is XML into a typed result, picked by the appmsg type field:
 * link, file, shared chat record or mini program. XmlUtil.readXml2Map flattens the XML into a map
 * keyed by paths such as //msg/appmsg/title. Each branch copies the fields it needs, along with
 * the sender from parseRealUsername. If the type matches none of these, the XML can't be read, or
 * a step throws before a result is chosen, the message goes to a new TextContentParser, so the
 * caller still gets content.
 */
package com.pribevel.wechatrestore.core.services.messages.parser;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.XmlUtil;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.MessageContent;
import com.pribevel.wechatrestore.core.services.messages.content.FileContent;
import com.pribevel.wechatrestore.core.services.messages.content.LinkContent;
import com.pribevel.wechatrestore.core.services.messages.content.MiniProgramShareContent;
import com.pribevel.wechatrestore.core.services.messages.content.QunliaoRecordContent;
import com.pribevel.wechatrestore.utils.EnvironmentUtil;

import java.util.Map;

public class Type49ContentParser extends BaseContentParser<MessageContent> {

    public Type49ContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public MessageContent parseContent(RMessage message) {
        String realUsername = parseRealUsername(message, getUserData().getUsername());
        String xmlString = message.getContent();
        if (message.isInChatroom()) {
            // A room message carries a sender prefix that ends in a colon and a newline. With
            // "u1:\n<msg>" the index is 2 and the substring starts at 4, leaving only the XML;
            // without the prefix the whole content is parsed.
            int index = xmlString.indexOf(":\n");
            if (index > 0) {
                xmlString = xmlString.substring(index + 2);
            }
        }
        MessageContent content = null;

        try {
            Map<String, String> map = XmlUtil.readXml2Map(xmlString);
            String title = map.get("//msg/appmsg/title");
            String des = map.get("//msg/appmsg/des");
            // If the map has no type entry, the first equals call throws, the catch leaves content
            // null, and the text fallback is used.
            String type = map.get("//msg/appmsg/type");

            // Types 5 and 4 share the link result, which also keeps the URL, the from-user and the
            // source account with its display name.
            if (type.equals("5") || type.equals("4")) {
                //LINK记录，获取url
                String url = map.get("//msg/appmsg/url");
                String fromusername = map.get("//msg/fromusername");
                String sourceusername = map.get("//msg/appmsg/sourceusername");
                String sourcedisplayname = map.get("//msg/appmsg/sourcedisplayname");
                LinkContent linkContent = new LinkContent();
                content = linkContent;
                linkContent.setRealUsername(realUsername);
                linkContent.setTitle(title).setDesc(des).setUrl(url).setFromusername(fromusername)
                        .setSourceusername(sourceusername).setSourcedisplayname(sourcedisplayname);
            } else if (type.equals("6")) {
                //File记录，获取fileext
                String fileext = map.get("//msg/appmsg/appattach/fileext");
                FileContent fileContent = new FileContent();
                content = fileContent;
                fileContent.setRealUsername(realUsername);
                // The path is the SD root, then the fixed download folder, then the title as
                // given; nothing here checks that the file exists.
                fileContent.setFilename(title).setFileext(fileext).setFiledesc(des)
                        .setFilePath(EnvironmentUtil.getSDPath() + "/tencent/MicroMsg/Download/" + title);

            } else if (type.equals("19")) {
                // Type 19 keeps only the title and description; none of the entries inside it are
                // read here.
                QunliaoRecordContent qunliaoRecordContent = new QunliaoRecordContent();
                content = qunliaoRecordContent;
                qunliaoRecordContent.setRealUsername(realUsername);
                qunliaoRecordContent.setTitle(title).setDesc(des);
            } else if (type.equals("33")) {
                //小程序 Mini Program
                MiniProgramShareContent miniProgramShareContent = new MiniProgramShareContent();
                content = miniProgramShareContent;
                miniProgramShareContent.setRealUsername(realUsername);
                String sourceusername = map.get("//msg/appmsg/sourceusername");
                String sourcedisplayname = map.get("//msg/appmsg/sourcedisplayname");
                String weappiconurl = map.get("//msg/appmsg/weappinfo/weappiconurl");
                miniProgramShareContent.setTitle(title).setDes(des)
                        .setSourceusername(sourceusername)
                        .setSourcedisplayname(sourcedisplayname)
                        .setWeappiconurl(weappiconurl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Content is still null here for an unknown type or an early failure, so the text parser
        // applies its own prefix and sender rules to the unmodified message.
        if (content == null) {
            content = new TextContentParser(getUserData()).parseContent(message);
        }
        return content;
    }
}
