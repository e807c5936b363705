/*
 * Shows one image from the "imgpath" intent extra together with its modification time, size in KB
 * and pixel dimensions, and decides in onResume whether to cover it with a pay shade. initView
 * loads the image into a PhotoView with Glide, with zoom switched off. onResume turns zoom on and
 * removes the shade only if the image is marked as recovered or the cache grants view or recover
 * rights. Because that check runs on every resume, a change in the cached rights shows when the
 * activity returns to the foreground, without reopening it.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.ui.views.PayShadeLayer;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.ImageUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class ImageViewActivity extends BaseActivity {
    private PhotoView photo_view;
    private FrameLayout flImgContainer;
    private String imgPath;
    private TextView tvButton;
    private PayShadeLayer shadeLayer;
    private int width;
    private int height;
    private TextView tvFileTime;
    private TextView tvFileSize;
    private TextView tvFileLength;

    private boolean isRecoverd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_imageview;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("图片浏览").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        photo_view = findViewById(R.id.photo_view);
        // Zoom stays off until onResume has decided whether the image must be shaded.
        photo_view.setZoomable(false);

        flImgContainer = findViewById(R.id.flImgContainer);
        tvButton = findViewById(R.id.tvButton);
        shadeLayer = findViewById(R.id.shaderLayer);
        tvFileTime = findViewById(R.id.tvFileTime);
        tvFileLength = findViewById(R.id.tvFileLength);
        tvFileSize = findViewById(R.id.tvFileSize);

        Intent intent = getIntent();
        if (intent != null) {
            imgPath = intent.getStringExtra("imgpath");
            // When the extra is absent the image counts as not recovered, so the shade depends
            // only on the cached rights.
            isRecoverd = intent.getBooleanExtra("isRecoverd", false);

            // An empty or missing path closes the screen instead of trying to read the file.
            if (TextUtils.isEmpty(imgPath)) {
                finish();
            } else {
                // Index 0 holds the width and index 1 the height.
                int[] imageWidthHeight = ImageUtil.getImageWidthHeight(imgPath);
                width = imageWidthHeight[0];
                height = imageWidthHeight[1];
                File file = new File(imgPath);

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                tvFileTime.setText(sdf.format(file.lastModified()));
                // Size is divided by 1000, not 1024, and ".##" needs no integer digit: 1536 bytes
                // gives 1.536 and shows "1.54KB", while 500 bytes gives 0.5 and shows ".5KB".
                DecimalFormat df = new DecimalFormat(".##");
                String format = df.format(file.length() / 1000f);
                tvFileLength.setText("文件大小：" + format + "KB");
                tvFileSize.setText("图片尺寸：" + width + "*" + height);

                Uri uri = Uri.fromFile(file);
                GlideApp.with(this).load(uri)
                        .fitCenter()
                        .into(photo_view);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The shade shows only when all three are false: not recovered, no view right and no
        // recover right.
        if (!isRecoverd && !CacheUtil.canViewChat() && !CacheUtil.canRecoverImage()) {
            photo_view.setZoomable(false);
            tvButton.setVisibility(View.VISIBLE);
            shadeLayer.setVisibility(View.VISIBLE);

            // The button is hidden while a finger is down and shown again when it lifts; returning
            // false leaves the touch unconsumed, so other views still receive it.
            flImgContainer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        tvButton.setVisibility(View.GONE);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        tvButton.setVisibility(View.VISIBLE);
                    }

                    return false;
                }
            });
        } else {
            // Every change made in the shaded branch is undone here, including removing the touch
            // listener, so a resume after rights are granted clears the shade.
            tvButton.setVisibility(View.GONE);
            shadeLayer.setVisibility(View.GONE);
            flImgContainer.setOnTouchListener(null);
            photo_view.setZoomable(true);
        }
    }
}
