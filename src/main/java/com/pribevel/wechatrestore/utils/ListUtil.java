package com.pribevel.wechatrestore.utils;

import java.util.List;

public class ListUtil {

    public interface Predicate<T> {
        boolean test(T item);
    }

    /**
     * The first item that matches, or null; a null list has none.
     */
    public static <T> T find(List<T> list, Predicate<T> predicate) {
        // A matching null item also gives null, the same as no match at all.
        if (list != null) {
            for (T item : list) {
                if (predicate.test(item)) {
                    return item;
                }
            }
        }
        return null;
    }
}
