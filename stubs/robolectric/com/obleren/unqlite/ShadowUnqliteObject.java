package com.obleren.unqlite;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Pure-Java stand-in for the native unqlite key/value store: each path keeps its values in memory
 * for the life of the process. Registered in robolectric.properties like ShadowUnqliteArray.
 */
@Implements(value = UnqliteObject.class, isInAndroidSdk = false)
public class ShadowUnqliteObject {
    private static final Map<String, Map<String, String>> STORES = new HashMap<>();
    private static final Map<Long, Map<String, String>> OPEN = new HashMap<>();
    private static long nextHandle = 1;

    @Resetter
    public static synchronized void reset() {
        STORES.clear();
        OPEN.clear();
        nextHandle = 1;
    }

    private static synchronized Map<String, String> map(long handle) {
        Map<String, String> m = OPEN.get(handle);
        if (m == null) throw new IllegalStateException("bad handle " + handle);
        return m;
    }

    @Implementation
    protected long jniOpen(String path) {
        synchronized (ShadowUnqliteObject.class) {
            long h = nextHandle++;
            OPEN.put(h, STORES.computeIfAbsent(path, p -> new HashMap<>()));
            return h;
        }
    }

    @Implementation
    protected void jniClose(long handle) {
        synchronized (ShadowUnqliteObject.class) { OPEN.remove(handle); }
    }

    @Implementation
    protected int jniSet(long handle, String key, String value) { map(handle).put(key, value); return 0; }

    @Implementation
    protected String jniGet(long handle, String key) { return map(handle).get(key); }

    @Implementation
    protected int jniRemove(long handle, String key) { return map(handle).remove(key) == null ? -1 : 0; }
}
