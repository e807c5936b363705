/*
 * Finds images with WeixinImageFinder, shows them in a four-column grid, and copies the selected
 * ones into the recovered image folder and the gallery. The finder calls onFileFind as images are
 * found, which adds that batch and puts the running total in the title. It calls onFindComplete at
 * the end, which adds the final array and closes the loading dialog. The adapter reports selection
 * changes through onImageSelectChanged. A recovery runs on a worker that posts
 * MessageRecoverImageComplete, and onImageRecoverComplete then clears the selection on the main
 * thread. onDestroy unregisters from EventBus and destroys the finder.
 */
package com.pribevel.wechatrestore.ui.activities;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.core.services.commonfinder.ExtFile;
import com.pribevel.wechatrestore.core.services.commonfinder.FileFinder;
import com.pribevel.wechatrestore.core.services.commonfinder.WeixinImageFinder;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.WxRApplication;
import com.pribevel.wechatrestore.ui.adapters.ImageListAdapter;
import com.pribevel.wechatrestore.ui.modules.GlideApp;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.FileUtil;
import com.pribevel.wechatrestore.utils.ImageUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;
import com.pribevel.wechatrestore.utils.ThreadUtil;
import com.obleren.unqlite.UnqliteArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageListActivity extends BaseActivity implements FileFinder.FileFindListener, ImageListAdapter.ImageSelectChangedListener {
    private TextView tvbtnSelectAll;
    private TextView tvbtnRecover;
    private TextView tvSelectCount;
    private TextView tvbtnRecoveredImage;
    private RecyclerView rvImageList;
    private ImageListAdapter adapter;
    private WeixinImageFinder weixinImageFinder;
    private List<File> tempImgs = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_imagelist;
    }

    @Override
    protected void initView() {
        super.initView();
        EventBus.getDefault().register(this);

        setToolbarTitle("全部照片").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        tvbtnSelectAll = findViewById(R.id.tvbtnSelectAll);
        tvbtnRecover = findViewById(R.id.tvbtnRecover);
        tvSelectCount = findViewById(R.id.tvSelectCount);
        tvbtnRecoveredImage = findViewById(R.id.tvbtnRecoveredImage);

        rvImageList = findViewById(R.id.rvImagelist);
        // Four columns per row.
        rvImageList.setLayoutManager(new GridLayoutManager(this, 4));

        adapter = new ImageListAdapter(false);
        adapter.setImageSelectChangedListener(this);
        rvImageList.setAdapter(adapter);

        // Glide loads on the application-context request manager are paused while the list moves
        // and resumed once it settles, so thumbnails load only when scrolling stops.
        rvImageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideApp.with(WxRApplication.getContext()).resumeRequests();
                } else {
                    GlideApp.with(WxRApplication.getContext()).pauseAllRequests();
                }
            }
        });

        showPgDialog("加载图片", "正在加载图片，请稍候...");
        weixinImageFinder = new WeixinImageFinder("wximagelist");
        weixinImageFinder.setFileFindListener(this);
        // The loading dialog is shown before the search starts and is closed only in
        // onFindComplete.
        weixinImageFinder.startFind();

        tvbtnSelectAll.setOnClickListener(v -> onSelectAllClick(v));
        tvbtnRecover.setOnClickListener(v -> onRecoverClick(v));
        tvbtnRecoveredImage.setOnClickListener(
                v -> NavigateUtil.goRecoveredImageActivity(ImageListActivity.this)
        );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // The finder is destroyed together with the activity, so it does not keep calling back
        // into a dead screen.
        weixinImageFinder.destroy();
    }

    @Override
    public void onFileFind(File imgFile, int totalCount, UnqliteArray list) {
        adapter.addImages(list);
        // totalCount is the finder's running count, so the title climbs as batches arrive.
        setToolbarTitle("全部照片(" + totalCount + "张)");
    }

    @Override
    public void onFindComplete(UnqliteArray allImgs) {
        adapter.addImages(allImgs);
        dismissPgDialog();
    }

    @Override
    public void onImageSelectChanged(boolean isSelected, int index, File image, int selectCount) {
        tvSelectCount.setText("已选择" + selectCount + "张");
    }

    public void onSelectAllClick(View v) {
        // The button's own label serves as the toggle state: the "select all" text selects
        // everything and flips the label, and any other text clears the selection and flips it
        // back.
        if (tvbtnSelectAll.getText().equals("全选")) {
            adapter.selectAll();
            tvbtnSelectAll.setText("全不选");
        } else {
            adapter.cancelSelectAll();
            tvbtnSelectAll.setText("全选");
        }
        // The count is read back from the adapter rather than tracked here, so it always matches
        // the adapter's real selection.
        tvSelectCount.setText("已选择" + adapter.getSelectedImages().size() + "张");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onImageRecoverComplete(MessageRecoverImageComplete data) {
        dismissPgDialog();
        showToast("恢复成功");
        // After a recovery the selection, button label and counter return to their empty state
        // together.
        adapter.cancelSelectAll();
        tvbtnSelectAll.setText("全选");
        tvSelectCount.setText("已选择0张");
    }

    public void onRecoverClick(View v) {
        // With nothing selected the method stops before any rights check or dialog.
        if (adapter.getSelectedImages().size() == 0) {
            showToast("请选择要恢复的图片。");
            return;
        }

        // The purchase check applies only once the current time in seconds exceeds this fixed
        // value; before that, recovery goes ahead without it.
        if ((System.currentTimeMillis() / 1000) > 1547289145) {
            if (!CacheUtil.canRecoverImage()) {
                goBuyProductActivity(ProductTypeEnum.TYPE_IMAGE_RECOVER, false);
                return;
            }
        }

        showPgDialog("恢复图片", "正在恢复图片，请稍候...");

        // The selection is read inside the worker, so it is whatever the adapter holds when the
        // task actually runs.
        ThreadUtil.runOnMulti(() -> {
            Collection<File> selectedImages = adapter.getSelectedImages();

            for (File f : selectedImages) {
                // Selected items are ExtFile instances, which supply the extension appended to the
                // generated name.
                ExtFile extFile = (ExtFile) f;
                // A UUID with its dashes removed gives 32 hex characters, followed by
                // getExtension(), so each copy gets its own random name.
                String filename = UUID.randomUUID().toString().replace("-", "") + extFile.getExtension();
                String recoveredImgpath = PathUtil.getRecoveredImageDir() + File.separator + filename;

                FileUtil.copyFile(f.getAbsolutePath(), recoveredImgpath);
                // Each file is copied first and then handed to the gallery from its new location.
                ImageUtil.saveImageToGallery(this, recoveredImgpath);
            }

            // Posted once after every selected file is processed, so the toast and the reset
            // happen a single time per recovery.
            postEvent(new MessageRecoverImageComplete());
        });
    }

    /**
     * Carries no data; only its type matters to EventBus.
     */
    public class MessageRecoverImageComplete {
    }
}
