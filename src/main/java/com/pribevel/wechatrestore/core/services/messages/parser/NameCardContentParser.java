/*
 * Turns a contact-card message into a NameCardContent from attributes on the root msg element:
 * head image URLs, user name, nickname, province and city. The sender is resolved separately and
 * kept apart from the card's own username. Parse failures fall back to the text parser. A second
 * reader builds the same card from an XmlPullParser already positioned on the msg tag.
 */
package com.pribevel.wechatrestore.core.services.messages.parser;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.XmlUtil;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.MessageContent;
import com.pribevel.wechatrestore.core.services.messages.content.NameCardContent;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class NameCardContentParser extends BaseContentParser<MessageContent>{
    public NameCardContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public MessageContent parseContent(RMessage message) {
        String username = parseRealUsername(message, getUserData().getUsername());
        String xml = message.getContent();
        if(message.isInChatroom()){
            // Unlike the other parsers here, the group sender prefix is cut at the first newline
            // rather than the first colon.
            int index = xml.indexOf("\n");
            if(index > 0){
                xml = xml.substring(index+1);
            }
        }

        MessageContent content ;
        try{
            // Missing attributes come back from the map as null and are passed to the setters as
            // such.
            Map<String,String> map = XmlUtil.readXml2Map(xml);
            String bigheadimgurl = map.get("//msg/@bigheadimgurl");
            String smallheadimgurl = map.get("//msg/@smallheadimgurl");
            String uname = map.get("//msg/@username");
            String nickname = map.get("//msg/@nickname");
            String province = map.get("//msg/@province");
            String city = map.get("//msg/@city");
            NameCardContent cardContent = new NameCardContent();
            content = cardContent;
            // realUsername is whoever sent the message; setUsername below holds the contact the
            // card describes.
            cardContent.setRealUsername(username);
            cardContent.setBigheadimgurl(bigheadimgurl)
                    .setSmallheadimgurl(smallheadimgurl)
                    .setUsername(uname)
                    .setNickname(nickname)
                    .setProvice(province)
                    .setCity(city);


        }catch (Exception e){
            e.printStackTrace();
            content =new TextContentParser(getUserData()).parseContent(message);
        }

        return content;
    }

    /**
     * Requires the parser to sit on a msg start tag, otherwise require throws
     * XmlPullParserException; it reads the same six attributes but sets no sender, leaving that to
     * the caller.
     */
    private NameCardContent readMsg(XmlPullParser parser)  throws XmlPullParserException, IOException{
        parser.require(XmlPullParser.START_TAG,null,"msg");

        String bigheadimgurl = parser.getAttributeValue(null,"bigheadimgurl");
        String smallheadimgurl = parser.getAttributeValue(null,"smallheadimgurl");
        String uname = parser.getAttributeValue(null,"username");
        String nickname = parser.getAttributeValue(null,"nickname");
        String province = parser.getAttributeValue(null,"province");
        String city = parser.getAttributeValue(null,"city");

        NameCardContent content = new NameCardContent();
        content.setBigheadimgurl(bigheadimgurl)
                .setSmallheadimgurl(smallheadimgurl)
                .setUsername(uname)
                .setNickname(nickname)
                .setProvice(province)
                .setCity(city);
        return content;
    }
}
