package com.selvator.zhaopianhuifu.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.ui.R;
import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.itf.AdapterDelegate;
import com.selvator.zhaopianhuifu.ui.adapter.YihuifuAdapter;
import com.selvator.zhaopianhuifu.util.FileUtil;
import com.selvator.zhaopianhuifu.util.ImageType;
import com.selvator.zhaopianhuifu.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 已恢复: the photos recovered into XlyWxImageRecover, without selection.
 */
public class YiHuifuActivity extends BaseActivity implements AdapterDelegate {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_image_recover;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("已恢复")
                .setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        List<ImageInfo> imageInfos = new ArrayList<>();
        File[] files = new File(PathUtil.getRecoveredImageDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                int[] wh = ImageUtil.getImageWidthHeight(file.getAbsolutePath());
                imageInfos.add(new ImageInfo().setImgPath(file.getAbsolutePath()).setImageType(ImageType.IMAGE)
                        .setImageSuffix(ImageUtil.imageSuffix(file.getAbsolutePath()))
                        .setImgSize(file.length()).setImgSizeStr(FileUtil.GetFileSize(file.length()))
                        .setImgWidth(wh[0]).setImgHeight(wh[1]));
            }
        }
        YihuifuAdapter adapter = new YihuifuAdapter(this, imageInfos);
        adapter.setShowSelect(false);
        RecyclerView rv_image = findViewById(R.id.rv_image);
        rv_image.setLayoutManager(new GridLayoutManager(this, 3));
        rv_image.setAdapter(adapter);
    }

    @Override
    public AppCompatActivity activity() {
        return this;
    }

    @Override
    public void showSelectPhotoCount(ImageInfo imageInfo, int position) {
    }

    @Override
    public void onItemLongClick(ImageInfo imageInfo, int index) {
    }
}
