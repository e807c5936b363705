package com.pribevel.wechatrestore.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * runOnMulti: a cached pool, for work that may block; runDbThread: one thread, in order;
 * runOnUi: the main looper.
 */
public class ThreadUtil {

    private static final ExecutorService multiThreadPool = Executors.newCachedThreadPool();
    private static final ExecutorService dbThread = Executors.newSingleThreadExecutor();
    private static final Handler uiHandler = new Handler(Looper.getMainLooper());

    public static void runOnMulti(Runnable runnable) {
        multiThreadPool.execute(runnable);
    }

    public static void runDbThread(Runnable runnable) {
        dbThread.execute(runnable);
    }

    public static void runOnUi(Runnable runnable) {
        uiHandler.post(runnable);
    }
}
