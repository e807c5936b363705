/*
 * Parses a location message's XML into a LocationContent with coordinates, scale, labels and the
 * message's reserved field as URL; any failure, such as a missing or non-numeric attribute, falls
 * back to the text parser's result.
 */
package com.pribevel.wechatrestore.core.services.messages.parser;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.XmlUtil;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.MessageContent;
import com.pribevel.wechatrestore.core.services.messages.content.LocationContent;

import java.util.Map;

public class LocationContentParser extends BaseContentParser<MessageContent> {
    public LocationContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public MessageContent parseContent(RMessage message) {
        String username = parseRealUsername(message, getUserData().getUsername());
        String xml = message.getContent();
        // Group messages carry a sender prefix; everything up to the first colon is cut before
        // parsing.
        if(message.isInChatroom()){
            int index = xml.indexOf(":");
            if(index > 0){
                xml = xml.substring(index+1);
            }
        }

        MessageContent content ;
        try{
            Map<String,String> map = XmlUtil.readXml2Map(xml);
            String x = map.get("//msg/location/@x");
            String y = map.get("//msg/location/@y");
            String scale = map.get("//msg/location/@scale");
            String label = map.get("//msg/location/@label");
            String maptype = map.get("//msg/location/@maptype");
            String poiname = map.get("//msg/location/@poiname");
            LocationContent locationContent = new LocationContent();
            content =locationContent;
            locationContent.setRealUsername(username);
            // x, y and scale must be present and numeric, or the parse throws and the fallback
            // below is used.
            locationContent
                    .setX(Double.parseDouble(x))
                    .setY(Double.parseDouble(y))
                    .setScale(Integer.parseInt(scale))
                    .setLabel(label)
                    .setMaptype(maptype)
                    .setPoiname(poiname)
                    .setUrl(message.getReserved());


        }catch (Exception e){
            e.printStackTrace();
            // This fallback is why the method returns MessageContent rather than LocationContent;
            // it reparses the original message, not the trimmed XML.
            content =new TextContentParser(getUserData()).parseContent(message);
        }

        return content;
    }
}
