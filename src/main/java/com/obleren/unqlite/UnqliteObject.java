/*
 * Key-value counterpart of the array wrapper: values are serialized to strings with UnqliteUtils
 * and stored by string key through a JNI handle, where 0 means closed and turns every method into
 * a no-op returning null.
 */
package com.obleren.unqlite;

import java.io.Serializable;

public final class UnqliteObject {

    static {
        UnqliteSoLoad.load();
    }

    private volatile long mHandle = 0l;

    private volatile String path;

    /**
     * @param path 路径
     */
    public void open(final String path) {
        this.path = path;

        // 再次open时，先释放上一个
        close();
        mHandle = jniOpen(path);
    }

    public <T extends Serializable> void set(String key, final T object) {
        // Null or empty keys and null values are ignored, as are objects that fail to serialize.
        if (mHandle == 0l || key == null || key.length() == 0 || object == null) return;
        String sValue = UnqliteUtils.objectToString(object);
        if (sValue != null) {
            jniSet(mHandle, key, sValue);
        }
    }

    public <T extends Serializable> T get(String key) {
        if (mHandle == 0l || key == null || key.length() == 0) return null;
        return (T) UnqliteUtils.stringToObject(jniGet(mHandle, key));
    }

    public <T extends Serializable> T remove(String key) {
        if (mHandle == 0l || key == null || key.length() == 0) return null;
        // Fetched first so the value returned is the one being removed; an absent or undecodable
        // value gives null.
        T t = get(key);
        jniRemove(mHandle, key);
        return t;
    }

    /**
     * 关闭
     */
    public void close() {
        if (mHandle == 0l) return;
        jniClose(mHandle);
        mHandle = 0l;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }

    private native long jniOpen(String path);

    private native int jniSet(long handle, String key, String sValue);

    private native String jniGet(long handle, String key);

    private native int jniRemove(long handle, String key);

    private native void jniClose(long handle);
}
