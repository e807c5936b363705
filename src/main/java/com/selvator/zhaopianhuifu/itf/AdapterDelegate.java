package com.selvator.zhaopianhuifu.itf;

import android.support.v7.app.AppCompatActivity;

import com.selvator.zhaopianhuifu.entity.ImageInfo;

/**
 * The screen that shows a YihuifuAdapter.
 */
public interface AdapterDelegate {

    AppCompatActivity activity();

    /**
     * The item's selection changed; position is -1 when the adapter could not find it again.
     */
    void showSelectPhotoCount(ImageInfo imageInfo, int position);

    void onItemLongClick(ImageInfo imageInfo, int index);
}
