package com.pribevel.wechatrestore.utils;

import android.graphics.BitmapFactory;

public class ImageUtil {

    /**
     * {width, height} of an image file, read from its header alone; {0, 0} when it can't be
     * decoded.
     */
    public static int[] getImageWidthHeight(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }
}
