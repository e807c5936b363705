/*
 * Produces a SystemMessageContent whose message starts as the raw content and is then rewritten by
 * type: 10000 has custom link tags reduced to their inner text, and 570425393 has its XML template
 * filled with member nicknames. If the template cannot be read, the raw content is kept.
 */
package com.pribevel.wechatrestore.core.services.messages.parser;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.XmlUtil;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.content.SystemMessageContent;
import com.pribevel.wechatrestore.core.xml.XElement;
import com.pribevel.wechatrestore.utils.TextUtil;

import java.util.List;

public class SystemMessageContentParser extends BaseContentParser<SystemMessageContent>{
    /**
     * Captures the text between a custom-link opening tag and its closing tag, so
     * <_wc_custom_link_ href="x">Join</_wc_custom_link_> becomes Join.
     */
    private static final String regex = "<_wc_custom_link_[^>]+>([^<]+)</_wc_custom_link_>";
    public SystemMessageContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public SystemMessageContent parseContent(RMessage message) {
        SystemMessageContent content = new SystemMessageContent();
        content.setRealUsername(parseRealUsername(message,getUserData().getUsername()));
        content.setMessage(message.getContent());
        if(message.getType() == 10000){
            String msg = message.getContent().replaceAll(regex,"$1");
            content.setMessage(msg);
        }else if(message.getType() == 570425393){
            String xml = message.getContent();
            // Drops a sender prefix ending in colon and newline before parsing.
            int index = xml.indexOf(":\n");
            if(index > 0){
                xml = xml.substring(index+2);
            }

            try{
                XElement root = XmlUtil.readXml2XElement(xml);
                // A missing template node throws here and leaves the raw content in place.
                String template = root.findChildByPath("sysmsgtemplate/content_template/template").getText();
                List<XElement> linknodes = root.findChildrenByPath("sysmsgtemplate/content_template/link_list/link");

                String result = template;
                // Each link's member nicknames are joined with its separator, empty if absent, and
                // replace every $name$ in the template; e.g. "$names$ joined" with nicknames A and
                // B and separator ", " becomes "A, B joined".
                for(XElement linknode : linknodes){
                    String name = linknode.getOrDefaultAttribute("name","");
                    List<XElement> membernodes = linknode.findChildrenByPath("memberlist/member/nickname");
                    XElement seperatornode = linknode.findChildByPath("separator");
                    String seperator = "";
                    if(seperatornode != null){
                        seperator = seperatornode.getText();
                    }
                    String users = TextUtil.join(membernodes,seperator,n->n.getText());
                    result = result.replace("$"+name+"$",users);
                }

                content.setMessage(result);
            }catch (Exception e){
                e.printStackTrace();
            }

        }


        return content;
    }
}
