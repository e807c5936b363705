package com.selvator.zhaopianhuifu.dao;

import android.arch.lifecycle.MutableLiveData;
import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import com.selvator.zhaopianhuifu.entity.ImageFileInfo;
import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.selvator.zhaopianhuifu.entity.ImageScan;
import com.selvator.zhaopianhuifu.ui.ImageRecoverApplication;
import com.selvator.zhaopianhuifu.util.FileUtil;
import com.selvator.zhaopianhuifu.util.ImageSuffix;
import com.selvator.zhaopianhuifu.util.ImageType;
import com.selvator.zhaopianhuifu.util.ImageUtil;
import com.pribevel.wechatrestore.core.services.PathUtil;
import com.obleren.unqlite.UnqliteArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.AbstractFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.libjpeg.Image;

/**
 * Singleton that scans the mounted storage roots for JPEG and PNG images and for image data held
 * in cache files. Results go into an UnqliteArray, and progress and selection changes are
 * published through two LiveData objects.
 */
public class ImageScanDataDao {
    private static final String TAG = "ImageScanDataDao";
    private final ImageRecoverApplication application;

    private volatile UnqliteArray unqliteArray;

    private MutableLiveData<UnqliteArray> imageInfoData = new MutableLiveData<>();

    public MutableLiveData<UnqliteArray> getImageInfoDataUnqlite() {
        return null;
    }

    private MutableLiveData<ImageScan> imageScanData = new MutableLiveData<>();
    private LinkedBlockingQueue<Runnable> findQueues = new LinkedBlockingQueue<>();

    private AtomicLong filterSize = new AtomicLong(30l * 1024l);
    private AtomicBoolean filterJpg = new AtomicBoolean(true);
    private AtomicBoolean filterPng = new AtomicBoolean(false);

    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private ExecutorService findExecutor = null;

    private static ImageScanDataDao imageScanDataDao;
    private ReentrantLock imageInfoLock;
    private AtomicInteger selectCount;
    private List<Integer> selectIndexs;
    private final List<String> ignorePath;

    private ImageScanDataDao(ImageRecoverApplication application) {
        imageInfoLock = new ReentrantLock();
        selectCount = new AtomicInteger(0);
        selectIndexs = new ArrayList<>();
        loading = new AtomicBoolean(false);
        this.application = application;
        unqliteArray = new UnqliteArray();
        imageInfoData.setValue(unqliteArray);
        // The worker thread must be listening before any findFile call can be served. findFile
        // only queues work and never runs it directly.
        startFind();
        ignorePath = Arrays.asList(PathUtil.getRecoveredVideoDir(), PathUtil.getRecoveredImageDir(),
                PathUtil.getFileRecoverDir());
    }

    private void startFind() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // This loop runs on the single executor thread, so only one scan Runnable ever
                    // runs at a time. Only an interrupt ends it.
                    while (true) {
                        Runnable find = findQueues.take();
                        if (find != null) {
                            Log.i("ScanDao", "find run");
                            find.run();
                        }
                        // The queue is drained down to one element after each scan, so scan
                        // requests that pile up while a scan runs collapse into one. poll removes
                        // from the head, so the most recently queued request is the one that
                        // survives and runs next.
                        while (findQueues.size() > 1) {
                            Log.i("ScanDao", "poll run");
                            findQueues.poll();
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This is double-checked locking on the class. The application passed to the first call is
     * kept for the life of the process.
     */
    public static ImageScanDataDao getInstance(ImageRecoverApplication application) {
        if (imageScanDataDao == null) {
            synchronized (ImageScanDataDao.class) {
                if (imageScanDataDao == null) {
                    imageScanDataDao = new ImageScanDataDao(application);
                }
            }
        }
        return imageScanDataDao;
    }


    public MutableLiveData<UnqliteArray> getImageInfoData() {
        return imageInfoData;
    }

    /**
     * Selection state lives both in the stored ImageInfo and in selectCount and selectIndexs, and
     * all three are updated together under imageInfoLock. An out-of-range position is ignored.
     */
    public void selectImageInfo(boolean select, int position) {
        imageInfoLock.lock();
        try {
            if (unqliteArray.size() > position) {
                ImageInfo info = unqliteArray.get(position);
                info.setSelect(select);
                if (select) {
                    // A position already selected changes neither the count nor the index list.
                    if (!selectIndexs.contains(position)) {
                        selectCount.incrementAndGet();
                        selectIndexs.add(position);
                    }
                } else {
                    selectCount.decrementAndGet();
                    if (selectIndexs.contains(position)) {
                        selectIndexs.remove((Integer) position);
                    }
                    // Deselecting an item that was never selected would push the count below zero,
                    // so the count is clamped to zero.
                    if (selectCount.get() < 0) {
                        selectCount.set(0);
                    }
                }
                unqliteArray.set(position, info);
                imageInfoData.postValue(unqliteArray);
                imageScanData.postValue(new ImageScan().setPosition(position).setImageScanState(ImageScan.ImageScanState.CLICK));
            }
        } finally {
            imageInfoLock.unlock();
        }
    }

    public int getSelectCount() {
        return selectCount.get();
    }

    public void loadImageInfos() {
        loadConfig();
        // The stop of an earlier scan is cleared when a new one is asked for, so that a stop that
        // comes before the new scan's search starts still counts.
        searchStop.set(false);
        imageScanData.postValue(new ImageScan().setImageScanState(ImageScan.ImageScanState.START_SCAN));
        findFile();
    }

    public MutableLiveData<ImageScan> getImageScanData() {
        return imageScanData;
    }

    public void findFile() {
        try {
            findQueues.put(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i(TAG, "StartRecover......");
                        loading.set(true);
                        // The previous results and their selection are cleared before scanning, so
                        // each scan starts from an empty list with nothing selected.
                        unqliteArray.clear();
                        selectIndexs = new ArrayList<>();
                        selectCount.set(0);
                        imageInfoData.postValue(unqliteArray);
                        imageScanData.postValue(new ImageScan().setImageScanState(ImageScan.ImageScanState.SCANNING));

                        // This reads the `mount` listing. Each matching line has the form "device
                        // on dir type fstype". The sleep gives the process time to start writing
                        // before the output is read.
                        Process process = Runtime.getRuntime().exec("mount");
                        InputStream ins = process.getInputStream();
                        Thread.sleep(250l);
                        BufferedReader in = new BufferedReader(new InputStreamReader(ins));
                        String inline;
                        List<String> mounts = new ArrayList<>();
                        List<String> devices = new ArrayList<>();
                        List<String> dirs = new ArrayList<>();
                        while ((inline = in.readLine()) != null) {
                            Log.i(TAG, inline);
                            mounts.add(inline);
                        }
                        in.close();
                        ins.close();


                        for (String str : mounts) {
                            String[] mountFields = str.split("\\s+");
                            if (mountFields != null) {
                                // At least five fields are required so that index 4 (the
                                // filesystem type) exists. The "on" and "type" tokens confirm the
                                // line has the expected layout.
                                if (mountFields.length >= 3 && mountFields.length > 4
                                        && mountFields[1].equals("on") && mountFields[3].equals("type")) {
                                    if (isSupport(mountFields[4])) {
                                        String device = mountFields[0];
                                        String dir = mountFields[2];
                                        devices.add(device);
                                        dirs.add(dir);
                                    }
                                }
                            }
                        }
                        List<String> supportFileDirs = getStoragePaths(application.getApplicationContext());

                        bianliSupportFileDirs(supportFileDirs);

                        // A scan stopped through stopLoad reports CANCEL instead of END_SCAN,
                        // because searchStop stays true until the next scan resets it.
                        imageScanData.postValue(
                                new ImageScan().setImageScanState(searchStop.get() ? ImageScan.ImageScanState.CANCEL : ImageScan.ImageScanState.END_SCAN));
                        Log.i(TAG, "StopRecover......" + unqliteArray.size());
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        loading.set(false);
                    }
                }
            });
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private boolean isIgnore(String path) {
        return ignorePath.contains(path);
    }

    /**
     * Unlike selectImageInfo, this does not take imageInfoLock.
     */
    public void allUnselect() {
        selectIndexs = new ArrayList<>();
        ImageInfo info;
        for (int i = 0; i < unqliteArray.size(); i++) {
            info = unqliteArray.get(i);
            info.setSelect(false);
            unqliteArray.set(i, info);
        }
        selectCount.set(0);
        imageInfoData.postValue(unqliteArray);
        imageScanData.postValue(new ImageScan().setImageScanState(ImageScan.ImageScanState.CHANGE));
    }

    public void allSelect() {
        selectIndexs = new ArrayList<>(unqliteArray.size());
        ImageInfo info;
        for (int i = 0; i < unqliteArray.size(); i++) {
            info = unqliteArray.get(i);
            info.setSelect(true);
            unqliteArray.set(i, info);
            selectIndexs.add(i);
        }
        selectCount.set(unqliteArray.size());
        imageInfoData.postValue(unqliteArray);
        imageScanData.postValue(new ImageScan().setImageScanState(ImageScan.ImageScanState.CHANGE));
    }

    public void onDestroy() {
        stopLoad();
        // Closed on the scan thread, after a running scan and its pool have ended.
        findQueues.add(unqliteArray::close);
    }

    /**
     * Stopping only sets the flag. Running tasks finish their current file, and the filters then
     * reject the rest.
     */
    public void stopLoad() {
        imageInfoLock.lock();
        try {
            searchStop.set(true);
            imageInfoData.postValue(unqliteArray);
            imageScanData.postValue(new ImageScan().setImageScanState(ImageScan.ImageScanState.CHANGE));
        } finally {
            imageInfoLock.unlock();
        }
    }

    public void clearData() {

    }

    public void loadConfig() {
        // The database file lives under the app's external "database" directory and is opened
        // again on every loadImageInfos call.
        unqliteArray.open(application.getExternalFilesDir("database").getAbsolutePath() + File.separator + "Scan.db");
        // filterLen is in kilobytes. The default of 30 gives 30 × 1024 = 30720 bytes. A zero or
        // negative stored value is replaced by that default and also written back.
        filterSize.set(1024l * ImageRecoverApplication.filterLen());
        if (filterSize.get() <= 0) {
            filterSize.set(30l * 1024l);
            ImageRecoverApplication.setFilterLen(30l);
        }
        filterJpg.set(ImageRecoverApplication.filterJpg());
        filterPng.set(ImageRecoverApplication.filterPng());
    }

    private AtomicBoolean loading;

    public boolean isLoading() {
        return loading.get();
    }

    public List<Integer> selectIndexArray() {
        return selectIndexs;
    }

    static AtomicBoolean searchStop = new AtomicBoolean(false);

    /**
     * This runs in two passes over the same roots. The first pass (cache = true) extracts JPEG
     * data embedded in cache files. The second pass (cache = false) collects ordinary image files.
     * Each pass waits for its pool to finish before the next one starts, so cache results always
     * come before regular image results in the array.
     */
    private void bianliSupportFileDirs(List<String> supportFileDirs) {
        // If a pool from an earlier scan still exists, it is stopped and awaited before searchStop
        // is cleared. Otherwise its threads could keep adding to the array the new scan just
        // cleared.
        if (findExecutor != null) {
            searchStop.set(true);
            findExecutor.shutdownNow();
            try {
                findExecutor.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            findExecutor = null;
            // The flag must be cleared before new tasks start, because every filter and directory
            // filter checks it and would otherwise reject everything.
            searchStop.set(false);
        }
        // The pool size is twice the processor count, since the work is mostly file I/O. Each
        // top-level directory becomes one task, while files lying directly in a root are handled
        // on this thread.
        findExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
        for (String supportFileDir : supportFileDirs) {
            File supportFile = new File(supportFileDir);
            final File[] files = supportFile.listFiles();
            if (files == null || files.length == 0) {
                continue;
            }
            boolean cache = true;
            ImageFileInfo imageFileInfo;
            for (File file : files) {
                if (file.isDirectory()) {
                    findExecutor.execute(new ImageRunnable(file, cache));
                } else if (file.isFile()) {
                    imageFileInfo = imageFileInfo(file, cache);
                    if (imageFileInfo.isImage()) {
                        calculateImage(file, cache, imageFileInfo);
                    }
                }
            }
            notifyDataChanged();
        }
        findExecutor.shutdown();
        try {
            findExecutor.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        findExecutor = null;
        notifyDataChanged(false);
        findExecutor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors() * 2);
        for (String supportFileDir : supportFileDirs) {
            File supportFile = new File(supportFileDir);
            final File[] files = supportFile.listFiles();
            if (files == null || files.length == 0) {
                continue;
            }
            boolean cache = false;
            ImageFileInfo imageFileInfo;
            for (File file : files) {
                if (file.isDirectory()) {
                    findExecutor.execute(new ImageRunnable(file, cache));
                } else if (file.isFile()) {
                    imageFileInfo = imageFileInfo(file, cache);
                    if (imageFileInfo.isImage()) {
                        calculateImage(file, cache, imageFileInfo);
                    }
                }
            }
            notifyDataChanged();
        }
        findExecutor.shutdown();
        try {
            findExecutor.awaitTermination(Integer.MAX_VALUE, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        findExecutor = null;
        notifyDataChanged(true);
    }

    private void notifyDataChanged() {
        notifyDataChanged(false);
    }

    private void notifyDataChanged(boolean end) {
        // While a stop is pending, no UI update is posted, so the screen keeps the state set by
        // stopLoad.
        if (!searchStop.get()) {
            imageInfoLock.lock();
            try {
                imageInfoData.postValue(unqliteArray);
                // This reuses and mutates the current ImageScan value. It relies on an earlier
                // postValue (START_SCAN or SCANNING) having set a non-null value.
                imageScanData.postValue(imageScanData.getValue().setImageScanState(ImageScan.ImageScanState.CHANGE));
            } finally {
                imageInfoLock.unlock();
            }
        }
    }

    /**
     * In cache mode, one file may contain several embedded JPEGs, and each one becomes its own
     * ImageInfo with head and tail byte offsets. In file mode, the whole file is a single entry.
     * In both modes, entries smaller than filterSize or with no decodable width and height are
     * dropped.
     */
    private void calculateImage(File file, boolean cache, ImageFileInfo imageFileInfo) {
        if (cache) {
            Image image = new Image();
            image.read(file.getAbsolutePath());
            if (image.isImage()) {
                long count = image.size();
                RandomAccessFile cacheFile = null;
                try {
                    cacheFile = new RandomAccessFile(file.getAbsolutePath(), "r");
                    for (int i = 0; i < count; i++) {
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.setImgPath(file.getAbsolutePath());
                        imageInfo.setHeadIndex(image.headIndex(i));
                        imageInfo.setTailIndex(image.tailIndex(i));
                        imageInfo.setImageType(ImageType.IMAGECACHE);
                        // The size counts both end bytes: tail is taken as the offset of the first
                        // byte of the two-byte end marker. For example, head 100 and tail 30819
                        // give 30721 bytes, which passes the default 30720-byte filter.
                        imageInfo.setImgSize(imageInfo.getTailIndex() - imageInfo.getHeadIndex() + 2);
                        if (imageInfo.getImgSize() >= filterSize.get()) {
                            imageInfo.setImgSizeStr(FileUtil.GetFileSize(imageInfo.getImgSize()));
                            imageInfo.setImageSuffix(ImageSuffix.JPEG);
                            try {
                                // The buffer size is cast to int, so each embedded image is read
                                // fully into memory. It must fit in an array.
                                byte[] buffer = new byte[(int) imageInfo.getImgSize()];
                                cacheFile.seek(imageInfo.getHeadIndex());
                                cacheFile.readFully(buffer, 0, buffer.length);
                                int[] wh = ImageUtil.getImageWidthHeight(buffer);
                                imageInfo.setImgWidth(wh[0]);
                                imageInfo.setImgHeight(wh[1]);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            if (imageInfo.getImgWidth() > 0 && imageInfo.getImgHeight() > 0) {
                                unqliteArray.add(imageInfo);
                            }
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (cacheFile != null) try {
                        cacheFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            image.release();
        } else {
            if (file.length() >= filterSize.get()) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setImgPath(file.getAbsolutePath());
                imageInfo.setImageType(ImageType.IMAGE);
                imageInfo.setImgSize(file.length());
                imageInfo.setImgSizeStr(FileUtil.GetFileSize(file.length()));
                imageInfo.setImageSuffix(imageFileInfo.getImageSuffix());
                int[] wh = ImageUtil.getImageWidthHeight(imageInfo.getImgPath());
                imageInfo.setImgWidth(wh[0]);
                imageInfo.setImgHeight(wh[1]);
                if (imageInfo.getImgWidth() > 0 && imageInfo.getImgHeight() > 0) {
                    unqliteArray.add(imageInfo);
                }
            }
        }
    }

    /**
     * Decides whether a file is a candidate image and which suffix to record. Anything under the
     * app's own recovery directory is always rejected. In cache mode, only files under "thumb" or
     * "imgcache" paths that are not themselves recognisable JPEG or PNG files are accepted, and
     * they are treated as JPEG containers.
     */
    private ImageFileInfo imageFileInfo(File file, boolean cache) {
        ImageFileInfo imageFileInfo = new ImageFileInfo();
        String path = file.getAbsolutePath();
        String str = path.toLowerCase();
        boolean flag;//是否是图片
        if (str.contains("/XlyWxImageRecover".toLowerCase())) {
            imageFileInfo.setImageSuffix(ImageSuffix.UNKNOWN);
            imageFileInfo.setImage(false);
        } else {
            flag = false;
            if (cache) {
                //微信图片缓存在thumb和imgcache目录里
                if (str.contains("thumb") || str.contains("imgcache")) {
                    if (!image(file)) {
                        imageFileInfo.setImageSuffix(ImageSuffix.JPEG);//未能判断图片类型，设置为JPEG
                        flag = filterJpg.get();
                    }
                }
            } else {
                // GIF and WEBP are recognised by extension but never accepted. JPEG and PNG files
                // are accepted only when their filter setting is on.
                if (str.endsWith(".jpg") || str.endsWith(".jpeg")) {
                    imageFileInfo.setImageSuffix(ImageSuffix.JPEG);
                    flag = filterJpg.get();
                } else if (str.endsWith(".png")) {
                    imageFileInfo.setImageSuffix(ImageSuffix.PNG);
                    flag = filterPng.get();
                } else if (str.endsWith(".gif")) {
                    imageFileInfo.setImageSuffix(ImageSuffix.GIF);
                    flag = false;
                } else if (str.endsWith(".webp")) {
                    imageFileInfo.setImageSuffix(ImageSuffix.WEBP);
                    flag = false;
                } else {
                    // For files with other extensions, the type comes from the file content. The
                    // file is accepted if it is a JPEG with the JPEG filter on, or a PNG with the
                    // PNG filter on.
                    ImageSuffix imageSuffix = ImageUtil.imageSuffix(path);
                    flag = filterJpg.get() && imageSuffix == ImageSuffix.JPEG;
                    flag = flag || (filterPng.get() && imageSuffix == ImageSuffix.PNG);
                    imageFileInfo.setImageSuffix(imageSuffix);
                }
            }
            imageFileInfo.setImage(flag);
        }
        return imageFileInfo;
    }

    /**
     * Returns true only for types enabled in the filters. The extension is checked first, and the
     * content is read only when the extension does not decide.
     */
    private boolean image(File file) {
        String path = file.getAbsolutePath();
        String str = path.toLowerCase();
        boolean isImage = false;
        if (filterJpg.get() && (str.endsWith(".jpg") || str.endsWith(".jpeg"))) {
            isImage = true;
        }
        if (filterPng.get() && !isImage && str.endsWith(".png")) {
            isImage = true;
        }

        if (!isImage) {//文件后缀名不能判断文件格式就通过读取文件内容判断文件类型
            ImageSuffix imageSuffix = ImageUtil.imageSuffix(path);
            if (filterJpg.get() && imageSuffix == ImageSuffix.JPEG) {
                isImage = true;
            }
            if (filterPng.get() && imageSuffix == ImageSuffix.PNG) {
                isImage = true;
            }
        }
        return isImage;
    }

    /**
     * The match is by substring, so names such as "vfat", "ext4" or "sdcardfs" variants containing
     * these tokens are all accepted.
     */
    private boolean isSupport(String fsType) {
        boolean supported = false;
        String fsTypeLowerCase = fsType.toLowerCase(Locale.ROOT);
        if (fsTypeLowerCase.contains("fat")//fat文件格式
                || fsTypeLowerCase.contains("ext")//ext文件格式
                || fsTypeLowerCase.contains("ntfs")//NTFS文件格式
                || fsTypeLowerCase.contains("btrfs")//btrfs文件
                || fsTypeLowerCase.contains("yaffs")//yaffs文件
                || fsTypeLowerCase.contains("fuseblk")//fuse文件
                || fsTypeLowerCase.contains("usbfs")//usb文件
                || fsTypeLowerCase.contains("iso9660")//iso文件
                || fsTypeLowerCase.contains("f2fs")//f2fs文件
                || fsTypeLowerCase.contains("hfs")//HFS文件
                ) {
            supported = true;
        }
        return supported;
    }

    public static ArrayList<String> getStoragePaths(Context context) {
        ArrayList<String> storageRoots = new ArrayList<>();
        StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // getVolumePaths is called through reflection. Any failure falls back to the primary
            // external storage directory, so the list is empty only when that is also unavailable.
            String[] volumes = (String[]) storage.getClass().getMethod("getVolumePaths").invoke(storage);
            if (volumes != null && volumes.length > 0) {
                storageRoots.addAll(Arrays.asList(volumes));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (storageRoots.size() == 0 && Environment.getExternalStorageDirectory() != null) {
            storageRoots.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        }
        return storageRoots;
    }

    private final static class MyDirectoryFileFilter extends AbstractFileFilter
            implements Serializable {

        /**
         * Shared instance of the directory filter.
         */
        public static final IOFileFilter DIRECTORY = new MyDirectoryFileFilter();

        /**
         * Same instance as {@link #DIRECTORY}.
         */
        public static final IOFileFilter INSTANCE = MyDirectoryFileFilter.DIRECTORY;
        private static final long serialVersionUID = -991394813941491234L;

        protected MyDirectoryFileFilter() {
        }

        /**
         * Accepts directories while the search has not been stopped.
         *
         * @param file the File to check
         * @return true if the file is a directory and the search is still running
         */
        @Override
        public boolean accept(File file) {
            // Once a stop is requested, directory recursion in FileUtils.listFiles stops
            // descending into new directories.
            return !searchStop.get() && file.isDirectory();
        }

    }


    private class ImageRunnable implements Runnable {

        private final File file;
        private final boolean cache;

        private ImageRunnable(File file, boolean cache) {
            this.file = file;
            this.cache = cache;
        }

        @Override
        public void run() {
            // Both filters are built on each call, but only the one matching this task's mode is
            // used.
            IOFileFilter cacheFilter = new CacheFilter();
            IOFileFilter imageFilter = new ImageFilter();
            Collection<File> findfiles = FileUtils.listFiles(file, cache ? cacheFilter : imageFilter, MyDirectoryFileFilter.INSTANCE);
            for (File findfile : findfiles) {
                ImageFileInfo imageFileInfo = imageFileInfo(findfile, cache);
                if (imageFileInfo.isImage()) {
                    calculateImage(findfile, cache, imageFileInfo);
                }
            }
            notifyDataChanged();
        }
    }


    /**
     * Note that this filter accepts only files strictly larger than filterSize, while
     * calculateImage uses >=.
     */
    class ImageFilter implements IOFileFilter {
        @Override
        public boolean accept(File file) {
            return !searchStop.get() && file.isFile() && file.length() > filterSize.get() && image(file)
                    && !isIgnore(file.getParentFile().getAbsolutePath());
        }

        @Override
        public boolean accept(File dir, String name) {
            String path = dir.getAbsolutePath();
            // Files in a folder that is exactly one of the app's recovery output paths are
            // skipped, here and in accept(File), so recovered images are not found again.
            return !searchStop.get() && !isIgnore(path);
        }
    }

    class CacheFilter implements IOFileFilter {

        @Override
        public boolean accept(File file) {
            boolean flag = false;
            if (file.isFile()) {
                String path = file.getAbsolutePath().toLowerCase();
                // A cache file qualifies only when it is not itself a recognised image. Such files
                // are then parsed for embedded JPEG data.
                if ((path.contains("thumb") || path.contains("imgcache")) && !image(file) && !searchStop.get()
                        && !isIgnore(file.getParentFile().getAbsolutePath())) {
                    flag = true;
                }
            }
            return flag;
        }

        @Override
        public boolean accept(File dir, String name) {
            String path = dir.getAbsolutePath();
            return !searchStop.get() && !isIgnore(path);
        }
    }

}
