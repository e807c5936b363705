package com.pribevel.wechatrestore.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.ToastUtil;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * Every screen's shell: its layout under a Toolbar that serves as the action bar, a progress
 * dialog, toasts and messages that may come from any thread.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set while a screen is being opened from this one, so that a second tap opens no second
     * screen; cleared when this screen comes back.
     */
    protected final AtomicBoolean redirecting = new AtomicBoolean(false);

    private Toolbar toolbar;
    private ProgressDialog pgDialog;
    private Handler uiHandler;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shell goes first: it supplies flContent and the toolbar, which the next lines look
        // up.
        setContentView(R.layout.activity_base);
        // The subclass layout is attached inside flContent, so findViewById reaches its views in
        // initView.
        getLayoutInflater().inflate(getLayoutId(), (ViewGroup) findViewById(R.id.flContent));
        toolbar = findViewById(R.id.toolbar);
        // Must come before any setToolbarTitle, which goes through getSupportActionBar.
        setSupportActionBar(toolbar);
        // Bound to the main looper so that postUIMessage delivers on the main thread whatever
        // thread calls it.
        uiHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                processUIMessage(msg);
            }
        };
        // Called last, so subclasses find the layout, toolbar and handler ready.
        initView();
    }

    /**
     * Called once the layout and the toolbar are in place.
     */
    protected void initView() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        redirecting.set(false);
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window.
        dismissPgDialog();
        // Drops pending messages so processUIMessage never runs after the screen is gone.
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public BaseActivity setToolbarTitle(String title) {
        getSupportActionBar().setTitle(title);
        return this;
    }

    /**
     * The icon goes back: it closes this screen.
     */
    public BaseActivity setToolbarLeftIcon(int drawableRes) {
        toolbar.setNavigationIcon(drawableRes);
        toolbar.setNavigationOnClickListener(v -> finish());
        return this;
    }

    public void showPgDialog() {
        showPgDialog("", "请稍候...");
    }

    public void showPgDialog(String title, String msg) {
        // Only one dialog at a time: any earlier one is closed before the next is shown.
        dismissPgDialog();
        // Indeterminate and not cancelable: the back key does not close it.
        pgDialog = ProgressDialog.show(this, title, msg, true, false);
    }

    public void dismissPgDialog() {
        if (pgDialog != null) {
            pgDialog.dismiss();
            pgDialog = null;
        }
    }

    /**
     * Safe from any thread.
     */
    public void showToast(String msg) {
        ToastUtil.showToast(msg);
    }

    public void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Delivers the message to processUIMessage on the main thread; callable from any thread.
     */
    public void postUIMessage(int what, int arg1, int arg2, Object obj) {
        // The handler is created in onCreate, so calling this before then throws a
        // NullPointerException.
        uiHandler.obtainMessage(what, arg1, arg2, obj).sendToTarget();
    }

    public void processUIMessage(Message message) {
    }

    /**
     * @param finish whether this screen closes as the other opens
     */
    public void goBuyProductActivity(ProductTypeEnum productType, boolean finish) {
        // The new screen is started before this one finishes.
        NavigateUtil.goBuyProductActivity(this, productType);
        if (finish) {
            finish();
        }
    }

    public void goBuyVipActivity(boolean finish) {
        goBuyProductActivity(ProductTypeEnum.TYPE_VIP, finish);
    }

    public void goChatMessageActivity(String username, boolean finish) {
        NavigateUtil.goChatMessageActivity(this, username);
        if (finish) {
            finish();
        }
    }

    /**
     * The menu_zixun item opens the purchase of a consultation.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_zixun) {
            goBuyProductActivity(ProductTypeEnum.TYPE_ZIXUN, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
