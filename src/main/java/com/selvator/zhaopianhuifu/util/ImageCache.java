package com.selvator.zhaopianhuifu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.RandomAccessFile;

public class ImageCache {

    /**
     * Decodes the JPEG stream that lies in bytes [headIndex, tailIndex + 2) of a cache file; null
     * when it can't be read or decoded.
     */
    public static Bitmap getBitmapByImageCache(String path, long headIndex, long tailIndex, Bitmap.Config config, int inSampleSize) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] data = new byte[(int) (tailIndex - headIndex + 2)];
            file.seek(headIndex);
            file.readFully(data);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = config;
            options.inSampleSize = inSampleSize;
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
