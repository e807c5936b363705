package com.pribevel.wechatrestore.core.beans.tables;

/**
 * A row of the ImgInfo2 table; the fields are named after its columns.
 */
public class ImgInfo2 {
    private String bigImgPath;
    private String thumbImgPath;

    public String getBigImgPath() {
        return bigImgPath;
    }

    public String getThumbImgPath() {
        return thumbImgPath;
    }
}
