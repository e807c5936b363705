package com.obleren.unqlite;

/**
 * Loads the native unqlite library once, before the first UnqliteArray or UnqliteObject is used.
 */
final class UnqliteSoLoad {

    private static boolean loaded = false;

    private UnqliteSoLoad() {
    }

    static synchronized void load() {
        if (!loaded) {
            System.loadLibrary("unqlite");
            loaded = true;
        }
    }
}
