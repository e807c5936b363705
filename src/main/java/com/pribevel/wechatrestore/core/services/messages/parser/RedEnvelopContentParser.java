/*
 * Extracts the wcpayinfo block of a red-envelope message, including icon URL, sender and receiver
 * titles and descriptions and scene fields, into a RedEnvelopContent; an unreadable message falls
 * back to the text parser.
 */
package com.pribevel.wechatrestore.core.services.messages.parser;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.XmlUtil;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.MessageContent;
import com.pribevel.wechatrestore.core.services.messages.content.RedEnvelopContent;

import java.util.Map;

public class RedEnvelopContentParser extends BaseContentParser<MessageContent> {
    public RedEnvelopContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public MessageContent parseContent(RMessage message) {
        // Resolved first because the prefix removal below matches on it.
        String username = parseRealUsername(message, getUserData().getUsername());

        String xml = message.getContent();
        if(message.isInChatroom()){
            // Here the prefix is removed by exact text, the resolved sender plus colon and
            // newline, and every occurrence goes; e.g. with sender wxid_a, "wxid_a:\n<msg>..."
            // becomes "<msg>...". If the resolved sender differs from the prefix, the text is left
            // as it was.
            int index = xml.indexOf(":");
            if(index > 0){
                xml = xml.replace(username+":\n","");
            }
        }

        MessageContent content ;
        try{
            Map<String,String> map = XmlUtil.readXml2Map(xml);
            // These paths name child elements whose text is read, not attributes.
            String iconurl = map.get("//msg/appmsg/wcpayinfo/iconurl");
            String receivertitle = map.get("//msg/appmsg/wcpayinfo/receivertitle");
            String sendertitle = map.get("//msg/appmsg/wcpayinfo/sendertitle");
            String senderdes = map.get("//msg/appmsg/wcpayinfo/senderdes");
            String receiverdes = map.get("//msg/appmsg/wcpayinfo/receiverdes");
            String sceneid = map.get("//msg/appmsg/wcpayinfo/sceneid");
            String scenetext = map.get("//msg/appmsg/wcpayinfo/scenetext");
            RedEnvelopContent redEnvelopContent = new RedEnvelopContent();
            content = redEnvelopContent;
            redEnvelopContent.setRealUsername(username);
            redEnvelopContent
                    .setIconUrl(iconurl)
                    .setReceivertitle(receivertitle)
                    .setReceiverdesc(receiverdes)
                    .setSendertitle(sendertitle)
                    .setSenderdesc(senderdes)
                    .setSceneid(sceneid)
                    .setScenetext(scenetext);

        }catch (Exception e){
            e.printStackTrace();
            // Reparses the original, untrimmed message as text.
            content =new TextContentParser(getUserData()).parseContent(message);
        }

        return content;
    }
}
