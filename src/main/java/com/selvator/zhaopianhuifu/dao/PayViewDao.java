/*
 * Singleton that runs the photo recovery flow for the app and reports each finished run to
 * observers. recoverPay stores the calling activity and the image list, checks that something is
 * selected and that storage space suffices, then either opens the purchase screen or calls
 * recoverFile directly. recoverFile works on the disk executor: it writes each selected image into
 * a folder on external storage, posts progress HUD updates to the main thread, asks the media
 * scanner to index each file, then notifies RecvDataViewDao and posts a PayEntry. The dialog and
 * recovery methods read the activity field, so they do nothing until recoverPay has set it.
 */
package com.selvator.zhaopianhuifu.dao;

import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.selvator.zhaopianhuifu.bean.http.response.PayResponseBean;
import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.entity.PayEntry;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.ui.activity.YiHuifuActivity;
import com.selvator.zhaopianhuifu.util.FileUtil;
import com.selvator.zhaopianhuifu.util.ImageCache;
import com.selvator.zhaopianhuifu.util.ImageType;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.NavigateUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class PayViewDao {
    private static final String TAG = "payviewdao";

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static PayViewDao payViewDao;
    private final ImageRecoverApplication application;
    /**
     * Last activity passed to recoverPay. The HUD methods and recoverFile check it for null before
     * use, so they are no-ops before the first recoverPay call.
     */
    private volatile AppCompatActivity activity;
    private Executor executor = Executors.newCachedThreadPool();

    private volatile List<ImageInfo> imageInfos;
    private volatile String contactno;
    private volatile PayResponseBean payResponseBean;

    /**
     * Receives one PayEntry at the end of each recovery run.
     */
    private MutableLiveData<PayEntry> payEntryLiveData= new MutableLiveData<>();
    private RecvDataViewDao recvDataViewDao;
    /**
     * Each HUD field is dismissed and cleared before a new one is built, so at most one of each
     * kind is on screen.
     */
    volatile KProgressHUD payhud;
    volatile KProgressHUD orderhud;
    private KProgressHUD recoverHud;

    private volatile String payorderno;
    private volatile String payplatformno;
    private volatile String paycontent;
    private volatile String payprice;
    private volatile String paytitle;
    /**
     * When non-empty, this is parsed as an integer and overrides the selected-image count as the
     * progress maximum.
     */
    private volatile String imgcount;

    /**
     * True while a recovery loop is running on the disk thread; a run that starts while it is set
     * returns at once.
     */
    private AtomicBoolean recovering = new AtomicBoolean(false);
    private AtomicBoolean canCheck = new AtomicBoolean(false);

    /**
     * RecvDataViewDao is obtained with this instance, so both objects hold references to each
     * other from construction on.
     */
    private PayViewDao(ImageRecoverApplication application) {
        this.application = application;
        recvDataViewDao = RecvDataViewDao.getInstance(this);
    }


    /**
     * Double-checked locking under the class monitor. The application argument is used only by the
     * call that creates the instance; later calls return the existing object and ignore it.
     */
    public static PayViewDao getInstance(ImageRecoverApplication application) {
        if (payViewDao == null) {
            synchronized (PayViewDao.class) {
                if (payViewDao == null) {
                    payViewDao = new PayViewDao(application);
                }
            }
        }
        return payViewDao;
    }


    public MutableLiveData<PayEntry> getPayEntryLiveData() {
        return payEntryLiveData;
    }



    /**
     * The order matters: the activity and HUD are set before any check, so a run that stops at a
     * toast still leaves them ready for later calls.
     */
    public void recoverPay(AppCompatActivity activity, List<ImageInfo> imageInfos) {
        this.activity = activity;
        initHud(activity);
        this.imageInfos = imageInfos;
        // After the loop, select is true only if some image is selected; for an empty list it
        // stays false and the toast is shown.
        boolean select = false;
        for (ImageInfo i : imageInfos) {
            select = i.isSelect();
            if (select) {
                break;
            }
        }
        if(!select){
            Toast.makeText(activity.getApplicationContext(),"请您至少选择一张恢复",Toast.LENGTH_SHORT).show();
            return;
        }
        // Adds up the byte sizes of the selected images only. For example, three selected images
        // of 2 MB each give 6 MB.
        long filesize = 0;
        int count= 0;
        for (ImageInfo i : imageInfos) {
            if (i.isSelect()) {
                count++;
                filesize += i.getImgSize();
            }
        }
        // If that total exceeds the available internal memory reported by FileUtil, the run stops
        // with a toast. For example, 6 MB needed with 5 MB free aborts the run.
        if(filesize>FileUtil.getAvailableInternalMemorySizeLong()){
            Toast.makeText(activity.getApplicationContext(),"手机存储空间不足,请您清理后恢复!",Toast.LENGTH_SHORT).show();
            return;
        }
        // Payment is required only when the current time in seconds is past the fixed threshold
        // and CacheUtil reports that recovery is not allowed. Otherwise recovery starts at once
        // with a generated order string that is built from the current time.
        if (System.currentTimeMillis()/1000>1547289145&&!CacheUtil.canRecoverImage()) {//支付逻辑
            goBuyProductActivity(activity, ProductTypeEnum.TYPE_IMAGE_RECOVER);
        }else {
            recoverFile(imageInfos,"vivo_mianfei_"+System.currentTimeMillis(), "00000000");
        }

    }

    /**
     * NavigateUtil receives the application context of the activity, not the activity itself.
     */
    public void goBuyProductActivity(AppCompatActivity activity, ProductTypeEnum productTypeEnum) {
        NavigateUtil.goBuyProductActivity(activity.getApplicationContext(), productTypeEnum);
    }

    /**
     * Runs on the main thread because the HUD touches views. Any order HUD that is already showing
     * is dismissed before a new one is built.
     */
    private void showOrderDialog() {
        application.appExecutors().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    if (orderhud != null) {
                        orderhud.dismiss();
                        orderhud = null;
                    }
                    // The HUD cannot be cancelled, so it stays up until dismissOrderDialog runs.
                    orderhud= KProgressHUD.create(activity)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel("请稍等")
                            .setDetailsLabel("正在获取订单信息...")
                            .setCancellable(false)
                            .setAnimationSpeed(2)
                            .setDimAmount(0.5f)
                            .show();
                }
            }
        });

    }

    /**
     * Clears orderhud on the main thread, the same thread that creates it.
     */
    private void dismissOrderDialog() {
        if (activity != null) {
            application.appExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (orderhud != null) {
                        orderhud.dismiss();
                        orderhud = null;
                    }
                }
            });
        }
    }


    /**
     * Mirrors showOrderDialog but uses payhud, so the order HUD and the pay HUD can be shown and
     * dismissed independently.
     */
    private void showPayorderDialog() {
        if (activity != null) {
            application.appExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (payhud != null) {
                        payhud.dismiss();
                        payhud = null;
                    }
                    payhud = KProgressHUD.create(activity)
                            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                            .setLabel("请稍等")
                            .setDetailsLabel("正在获支付信息...")
                            .setCancellable(false)
                            .setAnimationSpeed(2)
                            .setDimAmount(0.5f)
                            .show();
                }
            });

        }
    }

    /**
     * Clears payhud on the main thread, the same thread that creates it.
     */
    private void dismissPayorderDialog() {
        if (activity != null) {
            application.appExecutors().mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (payhud != null) {
                        payhud.dismiss();
                        payhud = null;
                    }
                }
            });

        }
    }


    public void checkPayAndRecovery(AppCompatActivity activity) {
    }



    private void checkPay(List<ImageInfo> imageInfos, String payorderno, String paycontent) {
    }


    /**
     * Builds the progress HUD without showing it. recoverFile sets the maximum and calls show
     * later. Any previous recoverHud is dismissed first.
     */
    private void initHud(AppCompatActivity activity) {
        if (recoverHud != null) {
            recoverHud.dismiss();
            recoverHud = null;
        }
        recoverHud = KProgressHUD.create(activity)
                .setStyle(KProgressHUD.Style.PIE_DETERMINATE)
                .setCancellable(false)
                .setLabel("照片恢复中...");
    }

    /**
     * Stores the flag atomically, so it can be set from any thread.
     */
    public void setCanCheck(boolean check) {
        canCheck.set(check);
    }

    /**
     * Copies every selected image into XlyWxImageRecover on external storage on the disk executor,
     * posting progress to the main thread, then opens YiHuifuActivity and posts a PayEntry that
     * succeeds only when no copy or save failed.
     */
    private void recoverFile(List<ImageInfo> imageInfos,String payorderno, String filename) {
        if (activity != null) {
            application.appExecutors().diskIO().execute(new Runnable() {
                @Override
                public void run() {
                    // A second run that is queued while one is in progress returns here without
                    // writing anything.
                    if (recovering.get()) {
                        return;
                    }
                    recovering.set(true);
                    Log.i(TAG, "start recover file");
                    // Output goes under the root of external storage. The folder is created when
                    // it is missing.
                    String root = Environment.getExternalStorageDirectory().getAbsolutePath();
                    String recoverDir = root + "/XlyWxImageRecover";
                    File file = new File(recoverDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The maximum is posted to the main thread before any progress update. The
                    // main thread runs these tasks in the order they were posted, so the maximum
                    // is set before the first setProgress call.
                    application.appExecutors().mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (recoverHud == null) {
                                initHud(activity);
                            }
                            // With imgcount empty, selecting 3 of 5 images gives a maximum of 3.
                            int max = 0;
                            if (TextUtils.isEmpty(imgcount)) {
                                for (ImageInfo imageInfo : imageInfos) {
                                    if (imageInfo.isSelect()) {
                                        max++;
                                    }
                                }
                            } else {
                                max = Integer.valueOf(imgcount);
                            }
                            recoverHud.setMaxProgress(max);
                            recoverHud.show();
                        }
                    });
                    // idx counts selected images only. It drives both the progress value and the
                    // file name.
                    int idx = 0;
                    int failed = 0;
                    for (ImageInfo imageInfo : imageInfos) {
                        if (imageInfo.isSelect()) {
                            idx++;
                            // The loop variable changes on every pass, so its current value is
                            // copied into a final local before the main-thread task captures it.
                            final int index = idx;
                            application.appExecutors().mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (recoverHud == null) {
                                        initHud(activity);
                                    }
                                    recoverHud.setProgress(index);
                                }
                            });
                            // For example, an IMAGE-type entry (ordinal 0) that is 800x600 and is
                            // the second selected image gives img_0_800x600_2_<millis><suffix>.
                            // The index plus the timestamp keeps names distinct within a run.
                            String dstPath = recoverDir + File.separator + "img_" + imageInfo.getImageType().ordinal()
                                    + "_" + imageInfo.getImgWidth() + "x" + imageInfo.getImgHeight() + "_"
                                    + idx + "_" + System.currentTimeMillis() + imageInfo.getImageSuffix().getFileSuffix();
                            File dst = new File(dstPath);
                            // IMAGE entries are copied byte for byte. IMAGECACHE entries are
                            // decoded from the head to tail range of the cache file and saved as
                            // JPEG. Any other type writes nothing.
                            if (imageInfo.getImageType() == ImageType.IMAGE) {
                                try {
                                    FileUtil.copyFileUsingStream(new File(imageInfo.getImgPath()), dst);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    failed++;
                                }
                            } else if (imageInfo.getImageType() == ImageType.IMAGECACHE) {
                                Bitmap bitmap = ImageCache.getBitmapByImageCache(imageInfo.getImgPath(),
                                        imageInfo.getHeadIndex(), imageInfo.getTailIndex(), Bitmap.Config.ARGB_8888,
                                        1);
                                try {
                                    FileUtil.saveBitmap(bitmap, Bitmap.CompressFormat.JPEG, dst);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    failed++;
                                } finally {
                                    // The bitmap is recycled in finally, so its pixel memory is
                                    // released whether the save succeeded or failed.
                                    if (bitmap != null) {
                                        bitmap.recycle();
                                        bitmap = null;
                                    }
                                }
                            }
                            //创建文件uri
                            Uri uri = Uri.fromFile(dst);
                            //通知文件扫描器扫描相册
                            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                        }
                    }

                    Log.i(TAG, "end recover file");
                    // The flag is cleared before the results are reported, so a new run may start
                    // while the final UI task is still pending.
                    recovering.set(false);
                    // The order number passed in is reported to RecvDataViewDao only after every
                    // selected file has been written, so the receiving side sees the order as
                    // finished only once the files exist; a copy or save that failed keeps it open.
                    final int failures = failed;
                    if (failures == 0) {
                        recvDataViewDao.setImageDataReciveOver(payorderno);
                    }
                    application.appExecutors().mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            if (recoverHud == null) {
                                initHud(activity);
                            }
                            // The toast shows the output folder on success, or the number of
                            // failures; for example, 2 failures give a message that starts with 2.
                            recoverHud.dismiss();
                            Toast.makeText(activity.getApplicationContext(), failures == 0 ? "恢复成功,请到系统相册(/XlyWxImageRecover)查看照片"
                                    : failures + "张照片恢复失败", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(activity, YiHuifuActivity.class);
                            // NEW_TASK is set on the intent before YiHuifuActivity is started from
                            // the stored activity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    });
                    // postValue is used because this runs on the disk thread; observers receive
                    // the entry on the main thread.
                    getPayEntryLiveData().postValue(new PayEntry().setSuccess(failures == 0));
                }
            });
        }
    }

    /**
     * Posts to the same main-thread executor used by the HUD methods.
     */
    private void runOnUiThread(Runnable runnable) {
        application.appExecutors().mainThread().execute(runnable);
    }

    /**
     * Delegates to RecvDataViewDao with the given activity.
     */
    public void showRecoveryData(AppCompatActivity activity) {
        recvDataViewDao.showRecoveryData(activity);
    }
}
