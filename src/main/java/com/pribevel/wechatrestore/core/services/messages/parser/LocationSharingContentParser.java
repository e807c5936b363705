/*
 * Reads a location-sharing message's appmsg XML, taking its title as display text and its type as
 * an integer; when the XML or type cannot be read, the text parser's result is returned instead.
 */
package com.pribevel.wechatrestore.core.services.messages.parser;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.XmlUtil;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.MessageContent;
import com.pribevel.wechatrestore.core.services.messages.content.LocationSharingContent;

import java.util.Map;

public class LocationSharingContentParser extends BaseContentParser<MessageContent> {
    public LocationSharingContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public MessageContent parseContent(RMessage message) {
        String username = parseRealUsername(message, getUserData().getUsername());
        String xml = message.getContent();
        // Same sender-prefix cut as the location parser: text up to the first colon is dropped in
        // group chats.
        if(message.isInChatroom()){
            int index = xml.indexOf(":");
            if(index > 0){
                xml = xml.substring(index+1);
            }
        }

        MessageContent content ;
        try{
            Map<String,String> map = XmlUtil.readXml2Map(xml);
            String title = map.get("//msg/appmsg/title");
            String type = map.get("//msg/appmsg/type");
            LocationSharingContent locationSharingContent = new LocationSharingContent();
            content = locationSharingContent;
            locationSharingContent.setText(title);
            locationSharingContent.setRealUsername(username);
            // A missing or non-numeric type throws here, sending the message to the text fallback.
            locationSharingContent
                    .setType(Integer.parseInt(type));

        }catch (Exception e){
            e.printStackTrace();
            // The text parser reparses the whole original message.
            content =new TextContentParser(getUserData()).parseContent(message);
        }

        return content;
    }
}
