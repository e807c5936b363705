package com.pribevel.wechatrestore.utils;

public class TextUtil {

    /**
     * The text count times over; "" for a count of 0.
     */
    public static String repeat(String text, int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(text);
        }
        return builder.toString();
    }

    /**
     * The text without the prefix, if it starts with it.
     */
    public static String trimStart(String text, String prefix) {
        return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
    }
}
