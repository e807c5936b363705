/*
 * Binds a list of ImageInfo records to square thumbnail cells one third of the screen wide, each
 * showing dimension text, suffix and size text, and a selection checkbox. IMAGE thumbnails load
 * through Fresco with a resize request, except .webp paths, which go through an ImageFetcher along
 * with IMAGECACHE entries. Detaching a cell evicts its image from Fresco's memory cache for IMAGE
 * entries or from the fetcher's cache for IMAGECACHE entries. Selection state lives on each
 * ImageInfo, and a toggle is reported to the AdapterDelegate with the item's list index. The
 * showSelect flag decides whether a tap toggles selection or is forwarded as a long-click.
 */
package com.selvator.zhaopianhuifu.ui.adapter;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.itf.AdapterDelegate;
import com.selvator.zhaopianhuifu.util.ImageType;
import com.selvator.zhaopianhuifu.util.image.ImageCache;
import com.selvator.zhaopianhuifu.util.image.ImageFetcher;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.pribevel.wechatrestore.ui.R;

import java.io.File;
import java.util.List;

public class YihuifuAdapter extends RecyclerView.Adapter<YihuifuAdapter.ImageRecoverViewHolder> {

    /**
     * Held by reference and not copied, so positions reported to the delegate refer to this same
     * list; getItemCount treats null as empty, but binding and findPosition assume it is non-null.
     */
    private final List<ImageInfo> mImageInfos;

    private final LayoutInflater layoutInflater;

    private final ImageFetcher imageFetcher;

    private final AppCompatActivity activity;

    private final AdapterDelegate delegate;

    /**
     * Cell width in pixels, one third of the display width, e.g. 360 px on a 1080 px screen.
     */
    private final int width;

    /**
     * Thumbnail edge in pixels, also a third of the screen width; imgHeight equals it, so
     * thumbnails are square and Fresco decodes to at most this size.
     */
    private final int imgWidth;

    private final int imgHeight;

    /**
     * When true, checkboxes are shown and tapping a cell toggles selection; when false, checkboxes
     * are hidden and a tap goes to the long-click handler.
     */
    private boolean showSelect = true;

    public YihuifuAdapter(AdapterDelegate delegate, List<ImageInfo> imageInfos) {
        this.delegate = delegate;
        // The delegate must be non-null and supply an activity, since the inflater, screen
        // metrics, cache dir and fragment manager all come from it.
        this.activity = delegate.activity();
        this.mImageInfos = imageInfos;
        layoutInflater = LayoutInflater.from(activity);
        width = activity.getResources().getDisplayMetrics().widthPixels / 3;
        imgWidth = activity.getResources().getDisplayMetrics().widthPixels / 3;
        imgHeight = imgWidth;
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(activity, activity.getCacheDir().getAbsolutePath());
        cacheParams.setMemCacheSizePercent(0.05f); // Set memory cache to 5% of this app's available memory
        cacheParams.diskCacheEnabled = false;
        // The fetcher is asked for bitmaps at half the thumbnail edge, e.g. 180x180 on a 1080 px
        // screen.
        imageFetcher = new ImageFetcher(activity, imgWidth/2, imgHeight/2);
        imageFetcher.setLoadingImage(R.drawable.img_list_default);
        imageFetcher.addImageCache(activity.getSupportFragmentManager(), cacheParams);
    }

    @NonNull
    @Override
    public ImageRecoverViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Every cell is sized once here rather than on each bind: the image and the iv_shuiying
        // view both get the square thumbnail size, and the root gets the cell width with
        // wrap-content height.
        ImageRecoverViewHolder imageRecoverViewHolder = new ImageRecoverViewHolder(layoutInflater.inflate(R.layout.cell_image_recover, parent, false));
        imageRecoverViewHolder.my_image_view.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, imgHeight));
        imageRecoverViewHolder.iv_shuiying.setLayoutParams(new RelativeLayout.LayoutParams(imgWidth, imgHeight));
        imageRecoverViewHolder.ll_root.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        return imageRecoverViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final ImageRecoverViewHolder holder, int index) {
        // Positions at or past the list size, and null entries, are skipped, so the holder keeps
        // whatever it showed before.
        if (index < mImageInfos.size()) {
            final ImageInfo imageInfo = mImageInfos.get(index);
            if (imageInfo != null) {
                // Stores the bind-time index on the item; the checkbox and tap callbacks report a
                // position found by findPosition, while the long-click path passes this bind-time
                // index.
                imageInfo.setPosition(index);
                // Remembered so onViewDetachedFromWindow knows which cache entry to evict.
                holder.imageInfo = imageInfo;
                holder.imgChicunTextView.setText(imageInfo.getImgWidth() + "x" + imageInfo.getImgHeight());
                holder.imgDaxiaoTextView.setText(imageInfo.getImageSuffix().getSuffix() + ", " + imageInfo.getImgSizeStr());
                holder.cb_select.setVisibility(showSelect ? View.VISIBLE : View.GONE);
                // The old listener is removed before setChecked, so restoring a recycled holder's
                // state does not fire the previous item's listener and report a change that did
                // not happen.
                holder.cb_select.setOnCheckedChangeListener(null);
                holder.cb_select.setChecked(imageInfo.isSelect());
                holder.cb_select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        imageInfo.setSelect(isChecked);
                        delegate.showSelectPhotoCount(imageInfo, findPosition(imageInfo));
                    }
                });
                // With selecting enabled, a tap flips the item's flag and mirrors it on the
                // checkbox; otherwise it is forwarded to the delegate's long-click handler with
                // the bind-time index.
                holder.ll_root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (showSelect) {
                            imageInfo.setSelect(!imageInfo.isSelect());
                            holder.cb_select.setChecked(imageInfo.isSelect());
                            delegate.showSelectPhotoCount(imageInfo, findPosition(imageInfo));
                            Log.i("adapter", imageInfo.getImageSuffix().getSuffix() + ", " + imageInfo.getImgSizeStr());
                        } else {
                            delegate.onItemLongClick(imageInfo, index);
                        }
                    }
                });
                holder.ll_root.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        delegate.onItemLongClick(imageInfo, index);
                        // The long press is consumed, so lifting the finger does not also click.
                        return true;
                    }
                });

                // Only IMAGE and IMAGECACHE types load a thumbnail; other types load nothing here.
                if (imageInfo.getImageType() == ImageType.IMAGE) {
                    // WebP files of IMAGE type bypass Fresco and are decoded by the fetcher from
                    // the file; the suffix check is case-insensitive, so .WEBP matches too.
                    if (imageInfo.getImgPath().toLowerCase().endsWith(".webp")) {
                        imageFetcher.loadImage(new File(imageInfo.getImgPath()), holder.my_image_view);
                    } else {
                        Uri uri = Uri.parse("file://" + imageInfo.getImgPath());
                        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                                .setResizeOptions(new ResizeOptions(imgWidth, imgHeight))
                                .setAutoRotateEnabled(true)
                                .build();
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(request)
                                .setAutoPlayAnimations(true)
                                //设置旧控件，这在RecyclerView中是重要的优化。
                                .setOldController(holder.my_image_view.getController())
                                .build();
                        holder.my_image_view.setController(controller);
                    }
                } else if (imageInfo.getImageType() == ImageType.IMAGECACHE) {
                    imageFetcher.loadImage(imageInfo, holder.my_image_view);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return mImageInfos == null ? 0 : mImageInfos.size();
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ImageRecoverViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        //清除一些缓存，释放一些资源
        if (holder.imageInfo != null) {
            ImageInfo imageInfo = holder.imageInfo;
            if (imageInfo.getImageType() == ImageType.IMAGE) {
                Uri uri = Uri.parse("file://" + imageInfo.getImgPath());
                Fresco.getImagePipeline().evictFromMemoryCache(uri);
            } else if (imageInfo.getImageType() == ImageType.IMAGECACHE) {
                imageFetcher.evictFromMemoryCache(imageInfo);
            }
        }
    }

    /**
     * Linear search by equals that returns the first matching index, or -1 when the item is
     * absent; with equal duplicates it reports the earliest, and it runs over the list on every
     * toggle.
     */
    private int findPosition(ImageInfo imageInfo) {
        int position = -1;
        for (int i = 0; i < mImageInfos.size(); i++) {
            if (mImageInfos.get(i).equals(imageInfo)) {
                position = i;
                break;
            }
        }
        return position;
    }


    /**
     * Takes effect when each cell is next bound; visible cells keep their current mode until the
     * adapter rebinds them.
     */
    public void setShowSelect(boolean showSelect) {
        this.showSelect = showSelect;
    }

    public boolean isShowSelect() {
        return showSelect;
    }

    /**
     * Holds the cell's views, looked up once by id, plus the ImageInfo last bound to it, which
     * stays set after recycling until the next bind.
     */
    class ImageRecoverViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView my_image_view;
        final TextView imgChicunTextView;
        final TextView imgDaxiaoTextView;
        final LinearLayout ll_root;
        final CheckBox cb_select;
        final ImageView iv_shuiying;
        public ImageInfo imageInfo;

        public ImageRecoverViewHolder(View itemView) {
            super(itemView);
            my_image_view = itemView.findViewById(R.id.my_image_view);
            imgChicunTextView = itemView.findViewById(R.id.imgChicunTextView);
            imgDaxiaoTextView = itemView.findViewById(R.id.imgDaxiaoTextView);
            ll_root = itemView.findViewById(R.id.ll_root);
            cb_select = itemView.findViewById(R.id.cb_select);
            iv_shuiying = itemView.findViewById(R.id.iv_shuiying);
        }
    }

}
