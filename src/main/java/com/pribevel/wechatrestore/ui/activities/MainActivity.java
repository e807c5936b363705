package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;

import com.pribevel.wechatrestore.http.HttpManager;
import com.pribevel.wechatrestore.http.response.DataResponse;
import com.pribevel.wechatrestore.http.response.LoginData;
import com.pribevel.wechatrestore.http.response.VipInfoData;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.ui.activity.ImageRecoverActivity;

/**
 * Home screen: one entry for each part of the app. Signs in at start.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle(getString(R.string.app_name));
        findViewById(R.id.tvbtnChatRecover).setOnClickListener(v -> NavigateUtil.goBackupListActivity(this));
        findViewById(R.id.tvbtnWxImage).setOnClickListener(v -> NavigateUtil.goImageListActivity(this));
        findViewById(R.id.tvbtnWxVideo).setOnClickListener(v -> NavigateUtil.goVideoListActivity(this, false));
        findViewById(R.id.tvbtnPhotoRecover).setOnClickListener(v -> startActivity(new Intent(this, ImageRecoverActivity.class)));
        findViewById(R.id.tvbtnBuyVip).setOnClickListener(v -> goBuyVipActivity(false));
        // Sign-in does network I/O, so it runs off the main thread and the screen stays usable
        // meanwhile.
        ThreadUtil.runOnMulti(() -> signIn());
    }

    /**
     * Runs on a worker thread: signs in with this device's id, then refreshes what it has bought.
     */
    private void signIn() {
        // Keyed on the photo module's user id. The second argument is always empty here.
        DataResponse<LoginData> login = HttpManager.login(ImageRecoverApplication.userid(), "");
        // A failed login skips the VIP refresh, and nothing is shown to the user.
        if (login.isOk()) {
            // Stored first: the token goes with the getvipInfo call that follows.
            CacheUtil.setLoginData(login.getData());
            DataResponse<VipInfoData> vipInfo = HttpManager.getvipInfo();
            // A failed query leaves the cached VIP info untouched.
            if (vipInfo.isOk()) {
                CacheUtil.setVipInfo(vipInfo.getData());
            }
        }
    }
}
