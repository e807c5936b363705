/*
 * Wraps a native list store reached through JNI: open obtains a handle, element methods convert
 * Serializable values to strings with UnqliteUtils before passing them to native calls, and close
 * or finalization releases the handle. A handle of 0 marks the closed state, and each public
 * method checks it first, so calls made before open or after close do nothing and return 0 or
 * null.
 */
package com.obleren.unqlite;

import java.io.Serializable;

public class UnqliteArray {

    static {
        UnqliteSoLoad.load();
    }

    /**
     * Native handle, 0 when nothing is open; volatile so a write by one thread is visible to the
     * next reader.
     */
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

    /**
     * 关闭
     */
    public void close() {
        if (mHandle == 0l) return;
        jniClose(mHandle);
        // Reset to 0 so a later close or finalize does not release the same handle twice.
        mHandle = 0l;
    }

    public int size() {
        if (mHandle == 0l) return 0;
        return jniSize(mHandle);
    }

    public <T extends Serializable> void add(final T object) {
        if (mHandle == 0l || object == null) return;
        // objectToString gives null when serialization fails, and such objects are dropped without
        // notice.
        String sValue = UnqliteUtils.objectToString(object);
        if (sValue != null) {
            jniAdd(mHandle, sValue);
        }
    }

    public <T extends Serializable> void set(int index, final T object) {
        if (mHandle == 0l || object == null || index < 0) return;
        String sValue = UnqliteUtils.objectToString(object);
        if (sValue != null) {
            jniSet(mHandle, index, sValue);
        }
    }

    public <T extends Serializable> T get(int index) {
        if (mHandle == 0l || index < 0) return null;
        // The cast is unchecked, so a type mismatch surfaces as ClassCastException at the caller.
        // Null comes back when nothing is stored at the index or the stored string fails to
        // deserialize.
        return (T) UnqliteUtils.stringToObject(jniGet(mHandle, index));
    }

    public <T extends Serializable> T remove(int index) {
        if (mHandle == 0l) return null;
        // Read first so the returned object is the element as it was before removal.
        T t = get(index);
        jniRemove(mHandle, index);
        return t;
    }

    public void clear() {
        if (mHandle == 0l) return;
        jniClear(mHandle);
    }

    public void save() {
        if (mHandle == 0l) return;
        jniSave(mHandle);
    }

    public void restore() {
        if (mHandle == 0l) return;
        jniRestore(mHandle);
    }

    /**
     * 提交事务
     */
    public void commit() {
        if (mHandle == 0l) return;
        jniCommit(mHandle);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        close();
    }

    private native long jniOpen(String path);

    private native void jniClose(long handle);

    private native int jniSize(long handle);

    private native int jniAdd(long handle, String sValue);

    private native int jniSet(long handle, int index, String sValue);

    private native String jniGet(long handle, int index);

    private native int jniRemove(long handle, int index);

    private native int jniSave(long handle);

    private native int jniRestore(long handle);

    private native int jniCommit(long handle);

    private native int jniClear(long handle);
}
