package com.pribevel.wechatrestore.ui.activities;

import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;

/**
 * Home screen: one entry for each part of the app.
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
    }
}
