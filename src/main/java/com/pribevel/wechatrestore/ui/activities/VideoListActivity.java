package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.WeixinVideoFinder;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.adapters.VideoListAdapter;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;
import com.obleren.unqlite.UnqliteArray;

import java.io.File;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Grid of the chat app's cached videos, to select and copy into the recovered-video folder; with
 * the extra "isRecoverd" it lists that folder instead, and a tap plays the video.
 */
public class VideoListActivity extends BaseActivity implements FileFinder.FileFindListener, VideoListAdapter.VideoSelectChangedListener {
    private TextView tvbtnSelectAll;
    private TextView tvSelectCount;
    private VideoListAdapter adapter;
    private WeixinVideoFinder videoFinder;
    private boolean isRecoverd;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_imagelist;
    }

    @Override
    protected void initView() {
        super.initView();
        // Registered before a recovery can start, so the completion event always finds this
        // screen. It is unregistered in onDestroy.
        EventBus.getDefault().register(this);
        // Callers must spell the extra exactly "isRecoverd".
        isRecoverd = getIntent().getBooleanExtra("isRecoverd", false);

        setToolbarTitle(isRecoverd ? "已恢复视频" : "全部视频").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        tvbtnSelectAll = findViewById(R.id.tvbtnSelectAll);
        tvSelectCount = findViewById(R.id.tvSelectCount);

        RecyclerView rvImageList = findViewById(R.id.rvImagelist);
        rvImageList.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new VideoListAdapter(isRecoverd);
        adapter.setVideoSelectChangedListener(this);
        rvImageList.setAdapter(adapter);

        // Stays up until onFindComplete dismisses it.
        showPgDialog("加载视频", "正在加载视频，请稍候...");
        // Each mode uses its own name, so the two lists stay apart.
        videoFinder = new WeixinVideoFinder(isRecoverd ? "recoveredvideolist" : "wxvideolist");
        // The listener is set before startFind so that the first results reach this screen.
        videoFinder.setFileFindListener(this);
        if (isRecoverd) {
            // The recovered list offers no selection or copying.
            findViewById(R.id.llBottom).setVisibility(View.GONE);
            videoFinder.startFind(PathUtil.getRecoveredVideoDir());
        } else {
            videoFinder.startFind();
        }

        tvbtnSelectAll.setOnClickListener(v -> onSelectAllClick(v));
        findViewById(R.id.tvbtnRecover).setOnClickListener(v -> onRecoverClick(v));
        // Opens this same screen in recovered mode.
        findViewById(R.id.tvbtnRecoveredImage).setOnClickListener(
                v -> NavigateUtil.goVideoListActivity(VideoListActivity.this, true)
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the bus would keep delivering to a destroyed screen.
        EventBus.getDefault().unregister(this);
        videoFinder.destroy();
    }

    @Override
    public void onFileFind(File file, int totalCount, UnqliteArray list) {
        adapter.addFiles(list);
        setToolbarTitle((isRecoverd ? "已恢复视频(" : "全部视频(") + totalCount + "个)");
    }

    @Override
    public void onFindComplete(UnqliteArray allFiles) {
        adapter.addFiles(allFiles);
        dismissPgDialog();
    }

    @Override
    public void onVideoSelectChanged(boolean isSelected, int index, File file, int selectCount) {
        tvSelectCount.setText("已选择" + selectCount + "个");
    }

    public void onSelectAllClick(View v) {
        // The button's own text holds the toggle state, so changing either label breaks the
        // switch.
        if (tvbtnSelectAll.getText().equals("全选")) {
            adapter.selectAll();
            tvbtnSelectAll.setText("全不选");
        } else {
            adapter.cancelSelectAll();
            tvbtnSelectAll.setText("全选");
        }
        // Counted from the adapter rather than tracked here.
        tvSelectCount.setText("已选择" + adapter.getSelectedFiles().size() + "个");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoRecoverComplete(MessageRecoverVideoComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        adapter.cancelSelectAll();
        tvbtnSelectAll.setText("全选");
        tvSelectCount.setText("已选择0个");
    }

    public void onRecoverClick(View v) {
        // With nothing selected there is no purchase check and no copying.
        if (adapter.getSelectedFiles().size() == 0) {
            showToast("请选择要恢复的视频。");
            return;
        }
        // Without the right, the user is sent to buy it and this screen stays open.
        if (!CacheUtil.canRecoverVideo()) {
            goBuyProductActivity(ProductTypeEnum.TYPE_VIDEO_RECOVER, false);
            return;
        }

        showPgDialog("恢复视频", "正在恢复视频，请稍候...");

        ThreadUtil.runOnMulti(() -> {
            // The adapter's selection is read on the worker thread while the dialog blocks input.
            for (File f : adapter.getSelectedFiles()) {
                // A unique name that keeps the video's own extension.
                String filename = UUID.randomUUID().toString().replace("-", "")
                        + f.getName().substring(f.getName().lastIndexOf("."));
                // For clip.mp4, the copy is named with 32 hex digits plus ".mp4", so each recovery
                // gets a fresh name.
                FileUtil.copyFile(f.getAbsolutePath(), PathUtil.getRecoveredVideoDir() + File.separator + filename);
            }

            // Posted once, after every file is copied. The subscriber closes the dialog and clears
            // the selection.
            postEvent(new MessageRecoverVideoComplete());
        });
    }

    /**
     * Empty event signalling that all selected videos have been copied.
     */
    public class MessageRecoverVideoComplete {
    }
}
