/*
 * Unpacks the backup file given in the "bakfilePath" extra and builds the WeChat data from it
 * while a ripple and a scan animation play. The work runs on the database thread and reports back
 * through postUIMessage, and processUIMessage handles each message on the UI side. A message
 * either sets the progress text, shows an error toast, or on success opens the user list and
 * finishes. The resulting WxData is stored in AppData for the screens that follow.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.skyfishjy.library.RippleBackground;
import com.pribevel.wechatrestore.core.beans.WxData;
import com.pribevel.wechatrestore.core.services.backupfilefinder.BackupFinderFactory;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;

import java.io.File;

public class DoScanActivity extends BaseActivity {

    /**
     * These codes only need to differ from each other, since processUIMessage switches on them.
     */
    private static final int MSG_UPDATE_PROGRESS = 333;
    private static final int MSG_RESOLVE_ERROR = 838;
    private static final int MSG_RESOLVE_SUCCESS = 605;

    private ImageView centerImage;
    private RippleBackground rippleBackground;
    private TextView tvProgress;
    private Animation animation;

    private String bakfilePath;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_doscan;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("扫描数据").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        bakfilePath = getIntent().getStringExtra("bakfilePath");
        // With no path there is nothing to scan, so the activity closes before any animation or
        // background work starts.
        if(TextUtils.isEmpty(bakfilePath)) {
            finish();
        }else{
            rippleBackground = findViewById(R.id.content);
            centerImage = findViewById(R.id.centerImage);
            tvProgress = findViewById(R.id.tvProgress);
            rippleBackground.startRippleAnimation();
            //创建动画
            animation = AnimationUtils.loadAnimation(this, R.anim.anim_scan);
            // Keeps the scan animation at a constant speed instead of easing in and out on each
            // cycle.
            LinearInterpolator lin = new LinearInterpolator(); //设置插值器
            animation.setInterpolator(lin);
            centerImage.startAnimation(animation);


            ThreadUtil.runDbThread(()->resolveWxData(bakfilePath));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        rippleBackground.stopRippleAnimation();
        animation.cancel();
    }

    @Override
    public void processUIMessage(Message message) {
        switch (message.what) {
            case MSG_RESOLVE_ERROR:
                showToast((String) message.obj);
                break;
            case MSG_UPDATE_PROGRESS:
                updateProgress((String)message.obj);
                break;
            // Navigation happens only here, on the UI side, after resolveWxData has stored the
            // data in AppData.
            case MSG_RESOLVE_SUCCESS:
                NavigateUtil.goWxUserListActivity(this);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Errors while unpacking go to the progress text and stop the work, and a null or missing
     * unpacked directory counts as such an error. An exception while building WxData becomes a
     * toast instead.
     */
    public void resolveWxData(String bakFilePath) {
        postUIMessage(MSG_UPDATE_PROGRESS, 0, 0, "正在处理备份文件,请稍候...");
        File unpackedDir;
        try {
            unpackedDir = BackupFinderFactory.getBackupFinder().processBackupFile(bakFilePath);
        } catch (Exception e) {
            postUIMessage(MSG_UPDATE_PROGRESS, 0, 0, "无法处理文件." + "\n" + e.getMessage());
            return;
        }
        if (unpackedDir == null || !unpackedDir.exists()) {
            postUIMessage(MSG_UPDATE_PROGRESS, 0, 0, "无法处理文件");
            return;
        }
        Context ctx = getApplicationContext();
        if (ctx != null) {
            postUIMessage(MSG_UPDATE_PROGRESS, 0, 0, "正在扫描数据,请稍候...");
            try {
                WxData wxData = new WxData(ctx, unpackedDir.getAbsolutePath());
                // Stored before the success message is posted, so it is already set when
                // processUIMessage navigates.
                AppData.setWxData(wxData);
                postUIMessage(MSG_RESOLVE_SUCCESS, 0, 0, null);
            } catch (Exception e) {
                e.printStackTrace();
                postUIMessage(MSG_RESOLVE_ERROR, 0, 0, e.getMessage());
            }
        }

    }

    public void updateProgress(String message) {
        tvProgress.setText(message);
    }
}
