package com.pribevel.wechatrestore.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 付费遮罩: covers what may be seen only after paying.
 */
public class PayShadeLayer extends View {

    public PayShadeLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dark grey at alpha 0xF0 out of 0xFF, so what lies under it shows only faintly.
        setBackgroundColor(0xF0333333);
    }
}
