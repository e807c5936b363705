/*
 * Sets up process-wide state when the app starts: a static instance and context, an executor
 * holder, and a Fresco image pipeline tuned for lower memory use. Static helpers read and write
 * the scan filter settings in the "img_recover" shared preferences. They also look up a kefuQQ
 * value and report it through a Handler callback, and produce a per-install user id kept in a
 * file. The helpers that use getContext work only after onCreate has run.
 */
package com.selvator.zhaopianhuifu.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.selvator.zhaopianhuifu.itf.Handler;
import com.selvator.zhaopianhuifu.itf.MessageContent;
import com.selvator.zhaopianhuifu.util.MyBitmapMemoryCacheParamsSupplier;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.utils.CacheUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

@SuppressLint("Registered")
public class ImageRecoverApplication extends Application {

    @SuppressLint("StaticFieldLeak")
    private static Context context;

    private static ImageRecoverApplication imageRecoverApplication;
    private AppExecutors mAppExecutors;
    /**
     * Cache for userid(). An empty value means the id has not been loaded yet.
     */
    private final static AtomicReference<String> userid = new AtomicReference<>("");


    @Override
    public void onCreate() {
        super.onCreate();

        // The static references are set first so that the static helpers called later in onCreate
        // can reach the context.
        imageRecoverApplication = this;
        context = this;
        mAppExecutors = new AppExecutors();
        // RGB_565 uses 2 bytes per pixel instead of 4, and downsampling decodes large images at a
        // reduced size. Both settings cut bitmap memory.
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setBitmapMemoryCacheParamsSupplier(new MyBitmapMemoryCacheParamsSupplier((ActivityManager)getSystemService(ACTIVITY_SERVICE)))
                .setDownsampleEnabled(true)
                .setBitmapsConfig(Bitmap.Config.RGB_565)
                .build();
        Fresco.initialize( this, config);
        // The result is dropped: handlerMessage skips a null handler.
        getKefuQQ(null);
    }

    public static ImageRecoverApplication getInstance() {
        return imageRecoverApplication;
    }

    public AppExecutors appExecutors(){
        return mAppExecutors;
    }

    public static Context getContext() { return context; }

    private final static AtomicReference<String> kefuQQ = new AtomicReference<>("");

    /**
     * Answers from the kefuQQ cache when it holds a non-empty value, and otherwise from the cached
     * login data. The handler is called synchronously on the caller's thread.
     */
    public static void getKefuQQ(Handler<MessageContent<String>> handler) {
        final String qq = kefuQQ.get();
        if (TextUtils.isEmpty(qq)) {
            initKefuQQ(handler);
        } else {
            handlerMessage(handler, kefuQQ.get(), "", true);
        }
    }

    private static void initKefuQQ(Handler<MessageContent<String>> handler) {
        // Missing login data is reported as a failure with an empty message and empty error text.
        // Found data is reported as a success even if its value is empty.
        final LoginData loginData = CacheUtil.getLoginData();
        if (loginData != null) {
            handlerMessage(handler, loginData.getKefuqq(), "", true);
        } else {
            handlerMessage(handler, "", "", false);
        }
    }


    /**
     * Wraps the value, the error text and the success flag in an anonymous MessageContent. A null
     * handler makes this a no-op.
     */
    private static <T> void handlerMessage(Handler<MessageContent<T>> handler, T msg,
                                           String errorMsg,
                                           boolean success) {
        if (handler != null) {
            handler.handle(new MessageContent<T>() {
                @Override
                public boolean isSuccess() {
                    return success;
                }

                @Override
                public String errorMsg() {
                    return errorMsg;
                }

                @Override
                public T message() {
                    return msg;
                }
            });
        }
    }

    public static long filterLen() {
        // 30 is the default when no length has been saved.
        final long min = 30;
        final Context context = getContext();
        final SharedPreferences sharedPreferences = context.getSharedPreferences("img_recover", Context.MODE_PRIVATE);
        return sharedPreferences.getLong("img_recover_filter_len", min);
    }

    /**
     * Clamps the value before saving it: 5000 becomes 999, 0 or -3 becomes 30, and values from 1
     * to 999 are stored unchanged. apply writes to disk asynchronously, but later reads in this
     * process see the new value.
     */
    public static void setFilterLen(long len) {
        final long max = 1000;
        final long min = 30;
        if (len >= max) {
            len = max - 1;
        }
        if (len <= 0) {
            len = min;
        }
        final Context context = getContext();
        final SharedPreferences sharedPreferences = context.getSharedPreferences("img_recover", Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong("img_recover_filter_len", len).apply();
    }

    public static boolean filterJpg() {
        final Context context = getContext();
        final SharedPreferences sharedPreferences = context.getSharedPreferences("img_recover", Context.MODE_PRIVATE);
        // JPG filtering is on by default, while PNG filtering below is off by default.
        return sharedPreferences.getBoolean("img_recover_filter_jpg", true);
    }

    public static void setFilterJpg(boolean jpg) {
        final Context context = getContext();
        final SharedPreferences sharedPreferences = context.getSharedPreferences("img_recover", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("img_recover_filter_jpg", jpg).apply();
    }

    public static boolean filterPng() {
        final Context context = getContext();
        final SharedPreferences sharedPreferences = context.getSharedPreferences("img_recover", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("img_recover_filter_png", false);
    }

    public static void setFilterPng(boolean png) {
        final Context context = getContext();
        final SharedPreferences sharedPreferences = context.getSharedPreferences("img_recover", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("img_recover_filter_png", png).apply();
    }

    /**
     * Synchronized so that two first calls cannot both create and read the file at the same time.
     */
    public synchronized static String userid() {
        if (TextUtils.isEmpty(userid.get())) {
            String useridStr = "";
            final File externalFilesDir = getContext().getExternalFilesDir("imgrecover");
            // The id is stored at <external files dir>/imgrecover/uid.
            final String uidpath = externalFilesDir.getAbsolutePath() + File.separator + "uid";
            final File file = new File(uidpath);
            if (!file.exists()) {
                try {
                    final BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)));
                    // A random UUID with its dashes removed, which leaves 32 hex characters.
                    bufferedWriter.write(UUID.randomUUID().toString().replace("-", ""));
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                // Only the first line is read. If reading fails the cache gets an empty string,
                // and if the file is empty it gets null; either way the next call loads again.
                useridStr = bufferedReader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
            userid.set(useridStr);
        }
        return userid.get();
    }



    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Every trim level clears all of Fresco's in-memory caches, not only the more severe
        // levels.
        Fresco.getImagePipeline().clearMemoryCaches();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Fresco.getImagePipeline().clearMemoryCaches();
    }


}
