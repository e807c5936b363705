package com.selvator.zhaopianhuifu.ui.activity;

/**
 * The photo screens share the app's shell.
 */
public abstract class BaseActivity extends com.pribevel.wechatrestore.ui.BaseActivity {
}
