/*
 * Resolves a picture message to an ImageContent holding a thumbnail path, a best-guess full-size
 * path and display sizes. The full image is searched for in order: the ImgInfo2 table, a name
 * derived from the thumbnail, then the thumbnail path plus "hd"; the first file that exists wins,
 * and if none does the thumbnail stands in. Sizes come from the message XML with fixed fallbacks,
 * and the sender is resolved last.
 */
package com.pribevel.wechatrestore.core.services.messages.parser;

import android.text.TextUtils;

import com.pribevel.wechatrestore.core.beans.UserData;
import com.pribevel.wechatrestore.core.beans.tables.ImgInfo2;
import com.pribevel.wechatrestore.core.beans.tables.RMessage;
import com.pribevel.wechatrestore.core.services.WxUtil;
import com.pribevel.wechatrestore.core.services.XmlUtil;
import com.pribevel.wechatrestore.core.services.messages.BaseContentParser;
import com.pribevel.wechatrestore.core.services.messages.content.ImageContent;
import com.pribevel.wechatrestore.utils.ListUtil;
import com.pribevel.wechatrestore.utils.TextUtil;

import java.io.File;
import java.util.Map;

public class ImageContentParser extends BaseContentParser<ImageContent> {
    public ImageContentParser(UserData userData) {
        super(userData);
    }

    @Override
    public ImageContent parseContent(RMessage message) {

        ImageContent content = new ImageContent();
        // Without an image path the content is returned bare: no paths, sizes or sender.
        if(TextUtils.isEmpty(message.getImgPath())) return content;
        String thumbName = TextUtil.trimStart(message.getImgPath(), "THUMBNAIL_DIRPATH://");
        content.setThumbPath(WxUtil.getImg2Path(getUserData().getUserDirName(), thumbName));

        //先查找图片信息表
        ImgInfo2  imgInfo2 = ListUtil.find(getUserData().getImgInfo2s(), img -> img.getThumbImgPath().equals(message.getImgPath()));

        // The table is matched on the untrimmed image path, prefix included, and its big path is
        // used only if that file exists on disk.
        if(imgInfo2 != null){
            String bigpath = WxUtil.getImg2Path(getUserData().getUserDirName(), imgInfo2.getBigImgPath());
            if(new File(bigpath).exists()){
                content.setBigImgPath(bigpath);
            }
        }

        // Second guess: drop a leading "th_" and add ".jpg" in the thumbnail's directory, so
        // th_abc becomes abc.jpg.
        if(TextUtils.isEmpty(content.getBigImgPath())){
            String bigfilename = TextUtil.trimStart(thumbName,"th_")+".jpg";
            File file = new File(content.getThumbPath());
            String bigpath = file.getParent() + File.separator + bigfilename;
            if(new File(bigpath).exists()){
                content.setBigImgPath(bigpath);
            }
        }

        // Third guess: the thumbnail's path with "hd" appended.
        if(TextUtils.isEmpty(content.getBigImgPath())){
            String bigpath = content.getThumbPath() +"hd";
            if(new File(bigpath).exists()){
                content.setBigImgPath(bigpath);
            }
        }

        String xml = message.getContent();

        if(!TextUtils.isEmpty(xml)){
            // In group chats the XML follows a sender prefix ending in colon and newline; text up
            // to that point is cut, and content starting directly with XML is left intact.
            int index = xml.indexOf(":\n");
            if(index > 0){
                xml = xml.substring(index+2);
            }

            try{
                Map<String,String> map = XmlUtil.readXml2Map(xml);
                String thumbwidth  = map.get("//msg/img/@cdnthumbwidth");
                String thumbheight = map.get("//msg/img/@cdnthumbheight");
                String bigwidth    = map.get("//msg/img/@cdnhdwidth");
                String bigheight   = map.get("//msg/img/@cdnhdheight");

                // A missing or zero HD size falls back to the mid size, e.g. cdnhdwidth="0" with
                // cdnmidwidth="800" gives 800.
                if(TextUtils.isEmpty(bigwidth) || bigwidth.equals("0")) bigwidth = map.get("//msg/img/@cdnmidwidth");
                if(TextUtils.isEmpty(bigheight) || bigheight.equals("0")) bigheight = map.get("//msg/img/@cdnmidheight");

                // Thumbnail sizes pass 150 as the fallback to TextUtil.parseInt, and big sizes
                // pass the thumbnail size.
                int thumbWidth = TextUtil.parseInt(thumbwidth,150);
                int thumbHeight = TextUtil.parseInt(thumbheight,150);
                int bigWidth = TextUtil.parseInt(bigwidth,thumbWidth);
                int bigHeight = TextUtil.parseInt(bigheight,thumbHeight);
                // An explicit zero also becomes the thumbnail size.
                if(bigWidth == 0) bigWidth = thumbWidth;
                if(bigHeight == 0) bigHeight = thumbHeight;
                content.setThumbWidth(thumbWidth)
                        .setThumbHeight(thumbHeight)
                        .setBigWidth(bigWidth)
                        .setBigHeight(bigHeight);

            }catch (Exception e){
                e.printStackTrace();
            }

        }
        // No full-size file was found, so the thumbnail path and its sizes stand in.
        if(TextUtils.isEmpty(content.getBigImgPath())){
            content.setBigImgPath(content.getThumbPath())
                    .setBigWidth(content.getThumbWidth())
                    .setBigHeight(content.getThumbHeight());
        }
        // Final floor when the XML was absent or unreadable: 80 for the thumbnail, 200 for the big
        // image.
        if(content.getThumbWidth() == 0) content.setThumbWidth(80);
        if(content.getThumbHeight() == 0) content.setThumbHeight(80);
        if(content.getBigWidth() == 0) content.setBigWidth(200);
        if(content.getBigHeight() == 0) content.setBigHeight(200);

        content.setRealUsername(parseRealUsername(message,getUserData().getUsername()));
        return content;
    }
}
