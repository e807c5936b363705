package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.ImageFinder;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.ImageListAdapter;
import com.obleren.unqlite.UnqliteArray;

import java.io.File;

/**
 * Grid of the images in the recovered-image folder; a tap opens the image.
 */
public class RecoveredImageActivity extends BaseActivity implements FileFinder.FileFindListener {
    private ImageListAdapter adapter;
    private ImageFinder imageFinder;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_imagelist;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("已恢复图片").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        // This screen offers no selection or recovery, so the bottom bar is hidden.
        findViewById(R.id.llBottom).setVisibility(View.GONE);

        RecyclerView rvImageList = findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new ImageListAdapter(true);
        rvImageList.setAdapter(adapter);

        // Each list uses its own name; VideoListActivity uses different ones.
        imageFinder = new ImageFinder("recoveredimagelist");
        // The listener is set before startFind so that no result is missed.
        imageFinder.setFileFindListener(this);
        imageFinder.startFind(PathUtil.getRecoveredImageDir());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The finder is stopped once the screen is torn down, since it calls back into this
        // activity.
        imageFinder.destroy();
    }

    @Override
    public void onFileFind(File imgFile, int totalCount, UnqliteArray list) {
        // Each batch is added as it arrives, and the title shows the running total.
        adapter.addImages(list);
        setToolbarTitle("已恢复图片(" + totalCount + "张)");
    }

    @Override
    public void onFindComplete(UnqliteArray allImgs) {
        adapter.addImages(allImgs);
    }
}
