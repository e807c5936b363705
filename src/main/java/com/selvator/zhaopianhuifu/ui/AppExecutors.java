package com.selvator.zhaopianhuifu.ui;

import com.pribevel.wechatrestore.utils.ThreadUtil;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * diskIO runs its tasks one after another on one thread, in the order given; mainThread posts to
 * the main looper.
 */
public class AppExecutors {

    private final Executor diskIO = Executors.newSingleThreadExecutor();

    private final Executor mainThread = ThreadUtil::runOnUi;

    public Executor diskIO() {
        return diskIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
