/*
 * Shows a swipeable full-screen preview of the images in ImageScanViewModel's list, so the user
 * can mark each one and start recovery of the marked set. A ViewPager backed by YulanPagerAdapter
 * builds one YulanFragment per position from that list, and the shared count field sets how many
 * pages it has; count is refreshed whenever the image data or the scan state changes.
 * currentPosition and currentImageInfo track the visible page, and each selection change goes to
 * the view model, to the matching fragment and to the bottom bar's label and counter. The bottom
 * bar shows a loading cell while a scan runs and swaps to a recovery cell with select and recover
 * controls when the scan ends.
 */
package com.selvator.zhaopianhuifu.ui.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.entity.ImageScan;
import com.selvator.zhaopianhuifu.itf.Filter;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.ui.fragment.YulanFragment;
import com.selvator.zhaopianhuifu.viewmodel.ImageScanViewModel;
import com.selvator.zhaopianhuifu.viewmodel.PayViewModel;
import com.pribevel.wechatrestore.ui.R;
import com.obleren.unqlite.UnqliteArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class RecoverYulanActivity extends BaseActivity implements YulanFragment.OnYulanFragmentListener {

    public static final String EXTRA_IMAGEINFO_POINT = "EXTRA_IMAGEINFO_POINT";
    /**
     * Index into the view model's image list of the page on screen; it starts from the intent
     * extra and follows onPageSelected after that.
     */
    private AtomicInteger currentPosition = new AtomicInteger(0);

    private YulanPagerAdapter adapter;

    private AppCompatActivity context;
    private ViewPager viewPager;
    private LinearLayout ll_bottom;

    /**
     * Both bottom cells are inflated on first use and then reused, so their listeners and view
     * fields are set up only once.
     */
    private View cell_recover_bottom;
    private View cell_recover_loading_bottom;

    private LinearLayout ll_xuanzhe;
    private LinearLayout ll_huifu;
    private TextView tv_xuanzhe;
    private TextView tv_yixuanzhe;
    private ImageView iv_xuanzhe;
    private LinearLayout rl_root;

    /**
     * Holds the image at currentPosition; showSelectPhotoCount does nothing while this is still
     * null.
     */
    private AtomicReference<ImageInfo> currentImageInfo = new AtomicReference<>();

    private ImageScanViewModel imageScanViewModel;
    private PayViewModel payViewModel;
    private ViewModelProvider provider;
    private ViewModelProvider payProvider;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_img_yulan;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setToolbarTitle("照片预览")
                .setToolbarLeftIcon(R.drawable.ic_arrow_back_white);
        initViewModel();
        setUpViews();
        // The scan state at creation decides which bottom cell appears first; later scan events
        // switch it in subViewModel.
        if (imageScanViewModel != null && imageScanViewModel.isLoading()) {
            showLoadingView();
        } else {
            showRecoveryView();
        }

        if (getIntent() != null) {
            // Falls back to the first image when the extra is absent.
            int p = getIntent().getIntExtra(EXTRA_IMAGEINFO_POINT, 0);
            // count has to be filled before the pager is moved, because the adapter's getCount
            // reads it and the pager has zero pages until then; for example, with 10 images and
            // extra 3, count becomes 10, the pager opens at index 3 and the title reads 4 of 10.
            count.set(imageScanViewModel.getImageInfoData().getValue().size());
            currentPosition.set(p);
            // The pager reports no page change for the page it opens at when that is the first one,
            // so the photo shown first is taken here.
            currentImageInfo.set(imageScanViewModel.getImageInfoData().getValue().get(p));
            // Only a selected image changes the label here; an unselected one keeps the initial
            // label. uiSelect is skipped silently if the recovery cell has not been inflated yet,
            // which happens when the loading cell is shown first.
            if (currentImageInfo.get().isSelect())
                uiSelect();
            showCurrentPager(imageScanViewModel.getImageInfoData().getValue());
            ll_bottom.setVisibility(View.VISIBLE);
        } else {
            finish();
        }
    }

    private void setUpViews() {
        rl_root = findViewById(R.id.rl_root);
        ll_bottom = findViewById(R.id.ll_bottom);
        viewPager = findViewById(R.id.viewPager);
        adapter = new YulanPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position is stored first because the title and later select or unselect calls
                // all read currentPosition.
                currentPosition.set(position);
                // currentImageInfo is set here on a page change, and in onCreate for the page
                // the screen opens at.
                currentImageInfo.set(imageScanViewModel.getImageInfoData().getValue().get(position));
                // The title is 1-based: page index 0 of 10 images shows 1/10.
                setToolbarTitle(currentPosition.get() + 1 + "/" + imageScanViewModel.getImageInfoData().getValue().size() + "(张)");
                // Each page change resyncs the select label with the stored state of the new
                // image, so the label never carries over from the previous page.
                if (currentImageInfo.get().isSelect())
                    uiSelect();
                else
                    uiUnselect();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });//end addOnPageChangeListener

        // The hint overlay appears only while the stored yulan_first flag is absent or true. The
        // flag is cleared before the overlay is added, so later visits skip it even if this hint
        // is never dismissed.
        final SharedPreferences sp = context.getSharedPreferences("img_recover_config", MODE_PRIVATE);
        boolean key_yulan_first = sp.getBoolean("yulan_first", true);
        if (key_yulan_first) {
            sp.edit().putBoolean("yulan_first", false).apply();
            final View tishi = LayoutInflater.from(context).inflate(R.layout.yulan_tishi, null);
            View btn_zhidao = tishi.findViewById(R.id.btn_zhidao);
            btn_zhidao.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rl_root.removeView(tishi);
                }
            });
            // The overlay consumes every touch so the pager beneath it can't be swiped until
            // btn_zhidao removes it.
            tishi.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;//事件拦截
                }
            });
            rl_root.addView(tishi, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
        }

    }


    /**
     * Both view models come from providers scoped to this activity. subViewModel has to run after
     * they exist because it observes their LiveData.
     */
    private void initViewModel() {
        ImageScanViewModel.ImageInfoFactory f = new ImageScanViewModel.ImageInfoFactory(ImageRecoverApplication.getInstance());
        provider = ViewModelProviders.of(this, f);
        imageScanViewModel = provider.get(ImageScanViewModel.class);
        PayViewModel.PayViewModelFactory payViewModelFactory = new PayViewModel.PayViewModelFactory(ImageRecoverApplication.getInstance());
        payProvider = ViewModelProviders.of(this, payViewModelFactory);
        payViewModel = payProvider.get(PayViewModel.class);
        subViewModel();

    }

    private void uninitViewModel() {
        if (imageScanViewModel != null) {
            imageScanViewModel.getImageInfoData().removeObservers(this);
        }
    }

    private void subViewModel() {
        // When the image list changes, the pager is moved back to currentPosition and count is
        // refreshed before notifyDataSetChanged, so the pager sees the new size.
        imageScanViewModel.getImageInfoData().observe(this, new Observer<UnqliteArray>() {
            @Override
            public void onChanged(@Nullable UnqliteArray imageInfos) {
                showCurrentPager(imageInfos);
                count.set(imageScanViewModel.getImageInfoData().getValue().size());
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
        imageScanViewModel.getImageScanData().observe(this, new Observer<ImageScan>() {
            @Override
            public void onChanged(@Nullable ImageScan imageScan) {

                // Every scan event refreshes the page count first; the scan state then picks what
                // else to update.
                count.set(imageScanViewModel.getImageInfoData().getValue().size());
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                if (imageScan.getImageScanState() == ImageScan.ImageScanState.START_SCAN) {
                    showLoadingView();
                } else if (imageScan.getImageScanState() == ImageScan.ImageScanState.CHANGE) {
                    showCurrentPager(imageScanViewModel.getImageInfoData().getValue());
                } else if (imageScan.getImageScanState() == ImageScan.ImageScanState.END_SCAN) {
                    showRecoveryView();
                } else if (imageScan.getImageScanState() == ImageScan.ImageScanState.CLICK) {
                    showSelectPhotoCount();
                }
            }
        });
    }

    /**
     * A null list leaves the pager and title unchanged.
     */
    private void showCurrentPager(UnqliteArray imageInfos) {
        if (imageInfos != null) {
            viewPager.setCurrentItem(currentPosition.get());
            setToolbarTitle(currentPosition.get() + 1 + "/" + imageInfos.size() + "(张)");
            showSelectPhotoCount();
        }
    }

    private int findPosition(List<ImageInfo> imageInfos, ImageInfo imageInfo) {
        if (imageInfos == null || imageInfos.size() == 0) {
            return -1;
        }
        int index = -1;
        for (int i = 0; i < imageInfos.size(); i++) {
            if (imageInfos.get(i).equals(imageInfo)) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * The direction of the toggle comes from the label text. When the label shows the text that
     * uiUnselect sets, a tap selects the current image; any other text unselects it.
     */
    private void selectImage() {
        if ("选择".equals(tv_xuanzhe.getText().toString())) {
            select();
        } else {
            unselect();
        }
    }

    /**
     * Order: label first, then the view model at currentPosition, then the fragment for that page,
     * then the counter, which reads the count back from the view model.
     */
    private void unselect() {
        uiUnselect();
        imageScanViewModel.selectImageInfo(false, currentPosition.get());
        // Reaches only a fragment the adapter still holds; a page already destroyed gets its state
        // from the view model when it is rebuilt.
        adapter.updateChecked(false, currentPosition.get());
        showSelectPhotoCount();
    }

    private void uiUnselect() {
        if (tv_xuanzhe != null) {
            tv_xuanzhe.setText("选择");
            iv_xuanzhe.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_select_all));
        }
    }

    private void select() {
        uiSelect();
        imageScanViewModel.selectImageInfo(true, currentPosition.get());
        adapter.updateChecked(true, currentPosition.get());
        showSelectPhotoCount();
    }

    /**
     * Unlike uiUnselect, this also refreshes the adapter. The null check skips everything until
     * the recovery cell has been inflated.
     */
    private void uiSelect() {
        if (tv_xuanzhe != null) {
            tv_xuanzhe.setText("不选");
            iv_xuanzhe.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_unselect_all));
            adapter.notifyDataSetChanged();
        }
    }


    private void showRecoveryView() {

        if (cell_recover_bottom == null) {
            cell_recover_bottom = LayoutInflater.from(context).inflate(R.layout.cell_recover_bottom, null);
            ll_xuanzhe = cell_recover_bottom.findViewById(R.id.ll_xuanzhe);
            ll_huifu = cell_recover_bottom.findViewById(R.id.ll_huifu);
            tv_xuanzhe = cell_recover_bottom.findViewById(R.id.tv_xuanzhe);
            // selectImage depends on this starting text to decide that the first tap selects.
            tv_xuanzhe.setText("选择");
            tv_yixuanzhe = cell_recover_bottom.findViewById(R.id.tv_yixuanzhe);
            iv_xuanzhe = cell_recover_bottom.findViewById(R.id.iv_xuanzhe);
            ll_xuanzhe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectImage();
                }
            });
            // Recovery receives the whole image list together with the view model's selected
            // indexes, not just the current page.
            ll_huifu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UnqliteArray imageInfos = imageScanViewModel.getImageInfoData().getValue();

                    List<Integer> indexs = imageScanViewModel.selectIndexArray();

                    payViewModel.recoverPay(context, imageInfos, indexs);
                }
            });
        }
        // A view that still has a parent cannot be added again, so clearing ll_bottom makes
        // reattaching the cached cell possible and keeps a single cell in the bar.
        ll_bottom.removeAllViews();
        ll_bottom.addView(cell_recover_bottom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        showSelectPhotoCount();
    }

    private void showLoadingView() {
        if (cell_recover_loading_bottom == null) {
            cell_recover_loading_bottom = LayoutInflater.from(context).inflate(R.layout.cell_recover_loading_bottom, null);
        }
        ll_bottom.removeAllViews();
        ll_bottom.addView(cell_recover_loading_bottom, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    public AppCompatActivity activity() {
        return this;
    }

    /**
     * The counter is left unchanged while the current image is marked as priced.
     */
    public void showSelectPhotoCount() {
        if (tv_yixuanzhe != null && currentImageInfo.get() != null) {
            if (!currentImageInfo.get().isPrice()) {
                tv_yixuanzhe.setText("已选" + imageScanViewModel.getSelectCount() + "张");
            }
        }
    }

    private int listCount(List<ImageInfo> list, Filter<ImageInfo> filter) {
        int count = 0;
        if (list != null && !list.isEmpty()) {
            for (ImageInfo imageInfo : list) {
                if (filter.accept(imageInfo)) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public void onYulanSelect(boolean select, int position) {
        if (select) {
            select();
        } else {
            unselect();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Fragments are cached by position so updateChecked can reach the live page; entries leave the
     * map when the pager destroys them.
     */
    private class YulanPagerAdapter extends FragmentStatePagerAdapter {
        private Map<Integer, YulanFragment> fragments = new HashMap<>();

        public YulanPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            // A cached fragment is returned as is, so its ImageInfo stays the one captured when it
            // was created.
            if (fragments.get(position) != null) {
                fragment = fragments.get(position);
            } else {
                ImageInfo info = imageScanViewModel.getImageInfoData().getValue().get(position);
                YulanFragment imageInfoFragment = YulanFragment.newInstance(info, position);
                fragment = imageInfoFragment;
                fragments.put(position, imageInfoFragment);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Dropping the entry keeps the map limited to pages the pager still holds, so
            // updateChecked does not touch a detached fragment.
            fragments.remove(position);
        }

        @Override
        public int getCount() {
            // The page count reads the shared field, not the list, so the pager size changes only
            // where count is set and a notifyDataSetChanged follows.
            return count.get();
        }

        public void updateChecked(boolean checked, int position) {
            YulanFragment imageInfoFragment = fragments.get(position);
            if (imageInfoFragment != null) {
                imageInfoFragment.updateChecked(checked);
            }
        }
    }

    /**
     * The page count shared by onCreate, both observers and the adapter.
     */
    private AtomicInteger count = new AtomicInteger(0);
}
