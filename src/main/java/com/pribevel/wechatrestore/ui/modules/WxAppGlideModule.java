package com.pribevel.wechatrestore.ui.modules;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes Glide's annotation processor generate GlideApp.
 */
@GlideModule
public final class WxAppGlideModule extends AppGlideModule {
}
