package com.pribevel.wechatrestore.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribevel.wechatrestore.http.BackendStandIn;
import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.http.response.PayEnum;
import com.pribevel.wechatrestore.ui.activities.MainActivity;
import com.pribevel.wechatrestore.utils.CacheUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user does: starts it from MainActivity with the backend stand-in running,
 * taps texts, follows the screens it opens and waits for its background work.
 */
public class TestUtil {

    /**
     * Holds every controller that launch built, so closeAll can destroy each screen. closeAll
     * empties it at the end of each test.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    /**
     * Starts the backend stand-in, then the app from MainActivity, and waits for the sign-in.
     */
    public static MainActivity startApp() throws Exception {
        // Started before MainActivity so the sign-in that follows can reach it.
        BackendStandIn.start();
        MainActivity main = launch(Robolectric.buildActivity(MainActivity.class));
        // Returns only once the sign-in result is cached, and fails after 10 s otherwise.
        waitFor(() -> CacheUtil.getLoginData() != null);
        return main;
    }

    /**
     * Writes the parts one after another; a relative path lies in the external storage.
     */
    public static File write(String path, byte[]... parts) throws IOException {
        // An absolute path is kept as it is, for example a path already built from the external
        // storage directory.
        File file = new File(path).isAbsolute() ? new File(path) : new File(Environment.getExternalStorageDirectory(), path);
        // With no parts, an empty file of 0 bytes is still created.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (byte[] part : parts) out.write(part);
        }
        return file;
    }

    /**
     * Pays an order of the product at the backend stand-in and caches what the account bought.
     */
    public static void buy(ProductTypeEnum productType) {
        // The order is marked paid directly, so no payment screen takes part.
        String no = HttpManager.pay(productType.getTypeno() + "-1", "13800000000", PayEnum.ALIPAY, "").getData().getPayorderno();
        BackendStandIn.markPaid(no);
        // Fetched after markPaid so the cached info includes this purchase for screens opened
        // afterwards.
        CacheUtil.setVipInfo(HttpManager.getvipInfo().getData());
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
     * absent.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper until the condition holds; fails after 10 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is measured in wall-clock time. A condition that already holds returns
        // after a single idle.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs the queued main-thread tasks, so results posted by background work arrive
            // before the check.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                // Gives background threads time to progress between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Launches the screen that the app opened last.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow() throws Exception {
        // The intent is consumed, so a later follow or peek will not see it again.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen was opened", intent);
        // An intent without a component would throw NullPointerException here.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // The intent is passed on so the screen receives the extras the app put on it.
        return launch(Robolectric.buildActivity(cls, intent));
    }

    private static <T extends Activity> T launch(ActivityController<T> controller) {
        started.add(controller);
        // setup runs create, start, postCreate, resume and visible, so the returned screen is
        // fully shown.
        return controller.setup().get();
    }

    /**
     * Stops and destroys every screen a test opened, so that no screen's work goes on into the
     * next test.
     */
    public static void closeAll() {
        for (ActivityController<?> controller : started) {
            // Screens the app has already destroyed are skipped, so each one is destroyed only
            // once.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        // The list is static, so clearing it keeps controllers from carrying over into the next
        // test.
        started.clear();
    }

    /**
     * Pauses the screen and resumes it, as when the user leaves it and comes back.
     */
    public static void leaveAndReturn(Activity activity) {
        for (ActivityController<?> controller : started) {
            // The activity is matched by identity. An activity that was not launched here is left
            // alone, and only the looper is idled.
            if (controller.get() == activity) controller.pause().resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stops the screen, runs what happens while the user is away, then brings the screen back.
     */
    public static void leaveAndReturn(Activity activity, Runnable away) {
        for (ActivityController<?> controller : started) {
            if (controller.get() == activity) {
                controller.pause().stop();
                // Runs while the screen is stopped, before onRestart and onResume.
                away.run();
                controller.restart().resume();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the view that shows the text, or the row that holds it.
     */
    public static void tap(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        // If the text is missing, the test fails here. Otherwise the loop climbs from the text to
        // the nearest ancestor with a click listener, such as a row around its label. It stops at
        // the root if no ancestor has one.
        assertNotNull("no view shows " + text, view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        // Runs what the click posted, so a screen it opens is queued for follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // contentEquals compares characters, so styled text matches too. The first match in
        // depth-first order wins, and hidden views are searched as well.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * The texts of the shown TextViews under a view, in layout order.
     */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view drops its whole subtree. An empty TextView adds nothing.
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
