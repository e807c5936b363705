package com.pribevel.wechatrestore.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most max entries; putting one more drops the eldest.
 */
public class FixedSizeHashMap<K, V> extends LinkedHashMap<K, V> {

    private int max;

    public FixedSizeHashMap(int max) {
        this.max = max;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Checked after each put: with max 3, the fourth put drops the entry inserted first.
        return size() > max;
    }
}
