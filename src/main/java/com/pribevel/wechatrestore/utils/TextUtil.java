package com.pribevel.wechatrestore.utils;

import java.util.List;

public class TextUtil {

    public interface Function<T, R> {
        R apply(T item);
    }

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

    /**
     * Each item's text, with the separator between them.
     */
    public static <T> String join(List<T> items, String separator, Function<T, String> text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            builder.append(i > 0 ? separator : "").append(text.apply(items.get(i)));
        }
        return builder.toString();
    }

    /**
     * The number, or the default when the text is not one.
     */
    public static int parseInt(String text, int defaultValue) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
