/*
 * Shows one ImageInfo as a zoomable preview page with its dimension and size text and a selection
 * checkbox, built from a Parcelable and a position passed through fragment arguments. The view is
 * inflated once and kept in rootView. Decoding runs on the app's disk-IO executor, sampled against
 * the screen size, and the bitmap is posted back to the main thread, where a PhotoViewAttacher is
 * attached. Checkbox taps flip an AtomicBoolean and report the new value with the position to the
 * host, which must implement OnYulanFragmentListener; updateChecked lets the host push state back.
 * onDestroy recycles the bitmap on the main thread.
 */
package com.selvator.zhaopianhuifu.ui.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.util.ImageCache;
import com.selvator.zhaopianhuifu.util.ImageType;
import com.selvator.zhaopianhuifu.util.image.ImageFetcher;
import com.facebook.drawee.view.SimpleDraweeView;
import com.liji.imagezoom.widget.PhotoViewAttacher;
import com.pribevel.wechatrestore.ui.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnYulanFragmentListener} interface
 * to handle interaction events.
 */
public class YulanFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_IMAGE_INFO = "param1";
    /**
     * newInstance writes these argument keys and onCreate reads them back, so both sides must use
     * the same keys.
     */
    private static final String ARG_POSITION = "param2";

    // 图片的信息，比如宽度，高度，路径
    private ImageInfo imageInfo;
    /**
     * Index of this page as given at creation; sent back unchanged with every onYulanSelect call.
     */
    private int position;
    private OnYulanFragmentListener mListener;

    private RelativeLayout rl_root;
    private SimpleDraweeView my_image_view;
    private CheckBox cb_select;
    private LinearLayout ll_shuiyin_root;
    private TextView imgChicunTextView;
    private TextView imgDaxiaoTextView;

    /**
     * Seeded from the ImageInfo in onCreate, then changed only by checkbox taps and updateChecked;
     * imageInfo.isSelect is not updated when it changes.
     */
    private AtomicBoolean isSelect = new AtomicBoolean(false);
    /**
     * Kept across onCreateView calls, so the layout is inflated and the image decoded only the
     * first time the view is requested.
     */
    private View rootView;

    public YulanFragment() {
    }

    /**
     * @param imageInfo 图片的信息
     * @param position  当前图片的位置
     * @return A new instance of fragment YulanFragment.
     */
    public static YulanFragment newInstance(ImageInfo imageInfo, int position) {
        // Arguments survive fragment recreation by the framework, which is why the data goes
        // through a Bundle rather than constructor parameters.
        YulanFragment fragment = new YulanFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_IMAGE_INFO, imageInfo);
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments imageInfo stays null and initView and showImage would fail on it, so
        // the fragment has to be created through newInstance.
        if (getArguments() != null) {
            imageInfo = getArguments().getParcelable(ARG_IMAGE_INFO);
            position = getArguments().getInt(ARG_POSITION);
            isSelect.set(imageInfo.isSelect());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_yulan, container, false);
            initView(rootView);
            showImage();
        }
        return rootView;
    }

    // 图片渲染到UI上的bitmap
    private volatile Bitmap showBitmap;

    /**
     * Decodes off the main thread and hands the result back through the main-thread executor;
     * showBitmap is volatile because it crosses those two threads. Long side is compared with long
     * side and short with short, so a portrait photo is sampled the same whichever way the screen
     * is held.
     */
    private void showImage() {
        ImageRecoverApplication.getInstance().appExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                // Skips decoding if the fragment is already detached or being removed when the
                // task runs.
                if (!isDetached() && !isRemoving()){
                    // ARGB_8888 uses 4 bytes per pixel, so the image is decoded at the largest
                    // power-of-two fraction that still covers the screen: a 4000x3000 photo on a
                    // 1080x1920 screen is read at half its size.
                    DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
                    int sample = ImageFetcher.sampleSize(Math.max(imageInfo.getImgWidth(), imageInfo.getImgHeight()),
                            Math.min(imageInfo.getImgWidth(), imageInfo.getImgHeight()),
                            Math.max(screen.widthPixels, screen.heightPixels), Math.min(screen.widthPixels, screen.heightPixels));
                    // IMAGE entries are decoded straight from their file; IMAGECACHE entries are
                    // rebuilt from the file at imgPath using its head and tail index, with the
                    // same config and sample size. Other types leave showBitmap null, so nothing
                    // is shown.
                    if (imageInfo.getImageType() == ImageType.IMAGE) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        options.inSampleSize = sample;
                        showBitmap = BitmapFactory.decodeFile(imageInfo.getImgPath(), options);
                    } else if (imageInfo.getImageType() == ImageType.IMAGECACHE) {
                        // 生成bitmap耗时操作
                        showBitmap = ImageCache.getBitmapByImageCache(imageInfo.getImgPath(), imageInfo.getHeadIndex(), imageInfo.getTailIndex(), Bitmap.Config.ARGB_8888, sample);
                    }

                    // 回调到UI线程
                    ImageRecoverApplication.getInstance().appExecutors().mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The view may already be gone when the decode finishes, so it is
                            // checked again; the attacher is created only after a bitmap is set,
                            // so a failed decode leaves the view without one.
                            if (showBitmap != null && my_image_view != null) {
                                my_image_view.setImageBitmap(showBitmap);
                                photoViewAttacher = new PhotoViewAttacher(my_image_view);
                            }
                        }
                    });
                }
            }
        });
    }

    public void onButtonPressed(Uri uri) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host does not implement the listener, so an attached fragment always has
        // one until onDetach clears it.
        if (context instanceof OnYulanFragmentListener) {
            mListener = (OnYulanFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnYulanFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycling and clearing the view's bitmap both happen on the main thread, the same thread
        // that set the bitmap on the view.
        ImageRecoverApplication.getInstance().appExecutors().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                ImageRecoverApplication.getInstance().appExecutors().mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // 回收bitmap
                        if (showBitmap != null) {
                            showBitmap.recycle();
                            showBitmap = null;
                        }
                        if (my_image_view != null) {
                            my_image_view.setImageBitmap(null);
                        }
                    }
                });
            }
        });
    }

    private void initView(View rootView) {
        rl_root = rootView.findViewById(R.id.rl_root);
        my_image_view = rootView.findViewById(R.id.iv_img);
        cb_select = rootView.findViewById(R.id.cb_select);
        ll_shuiyin_root = rootView.findViewById(R.id.ll_shuiyin_root);
        imgChicunTextView = rootView.findViewById(R.id.imgChicunTextView);
        imgDaxiaoTextView = rootView.findViewById(R.id.imgDaxiaoTextView);

        // When isPrice is true, both ll_shuiyin_root and the checkbox are hidden, so the page
        // offers no selection.
        if (imageInfo.isPrice()) {
            ll_shuiyin_root.setVisibility(View.GONE);
            cb_select.setVisibility(View.GONE);
        } else {
            cb_select.setVisibility(View.VISIBLE);
            ll_shuiyin_root.setVisibility(View.VISIBLE);
        }
        imgChicunTextView.setText(imageInfo.getImgWidth() + "x" + imageInfo.getImgHeight());
        imgDaxiaoTextView.setText(imageInfo.getImageSuffix().getSuffix() + ", " + imageInfo.getImgSizeStr());
        // A click listener rather than a checked-change listener, so the setChecked calls below
        // and in updateChecked notify no one; only user taps reach the host.
        cb_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the stored flag instead of reading the checkbox, which relies on the two
                // agreeing; both start from imageInfo.isSelect, and updateChecked sets both.
                isSelect.set(!isSelect.get());
                onYulanClick(isSelect.get(), position);
            }
        });
        cb_select.setChecked(imageInfo.isSelect());
    }

    private PhotoViewAttacher photoViewAttacher;

    /**
     * Drops the event when no listener is attached, e.g. after onDetach.
     */
    private void onYulanClick(boolean select, int position) {
        if (mListener != null) {
            mListener.onYulanSelect(select, position);
        }
    }

    /**
     * cb_select is null until onCreateView has run, so this must be called after that; it changes
     * the state without calling the listener.
     */
    public void updateChecked(boolean checked) {
        isSelect.set(checked);
        cb_select.setChecked(checked);
    }

    public interface OnYulanFragmentListener {
        void onYulanSelect(boolean select, int position);
    }

}
