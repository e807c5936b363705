package com.selvator.zhaopianhuifu.ui.activity;

import static com.pribevel.wechatrestore.ui.TestUtil.buy;
import static com.pribevel.wechatrestore.ui.TestUtil.follow;
import static com.pribevel.wechatrestore.ui.TestUtil.startApp;
import static com.pribevel.wechatrestore.ui.TestUtil.tap;
import static com.pribevel.wechatrestore.ui.TestUtil.texts;
import static com.pribevel.wechatrestore.ui.TestUtil.waitFor;
import static com.pribevel.wechatrestore.ui.TestUtil.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.TestUtil;
import com.pribevel.wechatrestore.ui.activities.BuyVipActivity;
import com.pribevel.wechatrestore.ui.activities.MainActivity;
import com.pribevel.wechatrestore.utils.CacheUtil;
import com.pribevel.wechatrestore.utils.ImageUtil;
import com.selvator.zhaopianhuifu.dao.ImageScanDataDao;
import com.selvator.zhaopianhuifu.entity.ImageInfo;
import com.obleren.unqlite.UnqliteArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ImageRecoverActivityTest {

    /**
     * The scan's LiveData outlive the test: a value posted and not yet delivered when the test ends
     * would never be, and would hold back every later one.
     */
    /**
     * A new scanner each test, as in a new process: it takes the recovery folders of the test's storage.
     */
    @Before
    public void newScanner() {
        // Clears the singleton, so the next getInstance builds a scanner for this test's storage.
        ReflectionHelpers.setStaticField(ImageScanDataDao.class, "imageScanDataDao", null);
    }

    @After
    public void tearDown() {
        // Delivers what is still queued on the main looper before the activities close.
        shadowOf(Looper.getMainLooper()).idle();
        TestUtil.closeAll();
    }

    /**
     * A w x h image of red pixels with random noise, so that it stays large, or of one colour.
     */
    static byte[] image(int w, int h, boolean noisy, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The seed comes from the size, so the same dimensions give the same bytes on every run.
        // Each pixel gets red 0xC0 to 0xFF and green and blue 0x00 to 0x3F, as & binds before |.
        Random random = new Random(w * 31 + h);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                bitmap.setPixel(x, y, noisy ? 0xFFC00000 | random.nextInt() & 0x3F3F3F : Color.BLUE);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    static byte[] jpeg(int w, int h) {
        return image(w, h, true, Bitmap.CompressFormat.JPEG);
    }

    static boolean recoverBarShown(Activity grid) {
        // The recover bar appears only when the scan has ended, so the tests wait on it.
        return grid.findViewById(R.id.ll_huifu) != null;
    }

    static ImageRecoverActivity openGrid() throws Exception {
        tap(startApp(), "照片恢复");
        ImageRecoverActivity grid = follow();
        waitFor(() -> recoverBarShown(grid));
        return grid;
    }

    static String sizeText(int bytes) {
        // 1024-based with one decimal; Locale.US keeps a decimal point, e.g. 5120 bytes gives
        // "JPEG, 5.0KB".
        return String.format(Locale.US, "JPEG, %.1fKB", bytes / 1024.0);
    }

    /**
     * What the scan found: "w x h type" of each entry.
     */
    static List<String> found() {
        UnqliteArray imageInfos = ImageScanDataDao.getInstance(null).getImageInfoData().getValue();
        List<String> found = new ArrayList<>();
        for (int i = 0; i < imageInfos.size(); i++) {
            ImageInfo info = imageInfos.get(i);
            found.add(info.getImgWidth() + "x" + info.getImgHeight() + " " + info.getImageType());
        }
        return found;
    }

    @Test
    public void scanListsPhotosAndCacheSlicesAndStopKeepsWhatWasFound() throws Exception {
        byte[] root = jpeg(200, 150);
        write("root.jpg", root);
        write("Pictures/b", jpeg(210, 160));
        write("Pictures/c.png", image(240, 190, true, Bitmap.CompressFormat.PNG));
        write("DCIM/small.jpg", image(40, 40, false, Bitmap.CompressFormat.JPEG));
        write("XlyWxFileRecover/recovered.jpg", jpeg(250, 200));
        byte[] slice = jpeg(220, 170);
        // The cache file holds two JPEGs between runs of zero bytes; each is found as its own
        // IMAGECACHE entry.
        write("tencent/MicroMsg/abc/image2/thumb/th_x", new byte[64], slice, new byte[32], jpeg(230, 180));
        MainActivity main = startApp();

        tap(main, "照片恢复");
        ImageRecoverActivity grid = follow();
        waitFor(() -> recoverBarShown(grid));
        List<String> texts = texts(grid);
        assertTrue(texts.containsAll(Arrays.asList("200x150", sizeText(root.length), "210x160", "220x170",
                sizeText(slice.length), "230x180", "全选", "已选0张")));
        // The PNG, the single-colour 40x40 JPEG and the stop button must all be absent once the
        // scan is done.
        assertFalse(texts.contains("240x190") || texts.contains("40x40") || texts.contains("停止"));
        List<String> found = found();
        Collections.sort(found);
        assertEquals(Arrays.asList("200x150 IMAGE", "210x160 IMAGE", "220x170 IMAGECACHE", "230x180 IMAGECACHE"), found);

        // 停止 before the search reaches the folders: what lies in the root is found and kept.
        tap(main, "照片恢复");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Built by hand and only created and started, so 停止 can be tapped before the activity
        // resumes.
        ActivityController<ImageRecoverActivity> controller = Robolectric.buildActivity(ImageRecoverActivity.class, intent).create().start();
        ImageRecoverActivity stopped = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts(stopped).containsAll(Arrays.asList("正在扫描照片...", "停止")));
        tap(stopped, "停止");
        controller.resume().visible();
        waitFor(() -> recoverBarShown(stopped));
        // Only the root file is kept; the folders were never reached.
        assertEquals(Arrays.asList("200x150 IMAGE"), found());
        assertTrue(texts(stopped).containsAll(Arrays.asList("200x150", "已选0张", "恢复")));
        assertFalse(texts(stopped).contains("停止"));
        controller.pause().stop().destroy();
    }

    private static View cell(ImageRecoverActivity grid, int index) {
        return ((RecyclerView) grid.findViewById(R.id.rv_image)).findViewHolderForAdapterPosition(index).itemView;
    }

    private static int centre(View view) {
        // Draws the view into a bitmap of its own, so the test reads what is actually shown.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static String dimensions(View cell) {
        return ((TextView) cell.findViewById(R.id.imgChicunTextView)).getText().toString();
    }

    @Test
    public void cellsAndSelectAllCountTheSelectionAndThePreviewTogglesIt() throws Exception {
        write("DCIM/1.jpg", jpeg(200, 150));
        write("DCIM/2.jpg", jpeg(210, 160));
        write("DCIM/3.jpg", jpeg(220, 170));
        ImageRecoverActivity grid = openGrid();
        // Fresco fades a photo in from its first draw.
        View photo = cell(grid, 0).findViewById(R.id.my_image_view);
        // The first draw starts the fade; the 400 ms idle lets it advance. The noisy images have
        // red at least 0xC0 and blue at most 0x3F, so the thresholds leave room for JPEG loss.
        waitFor(() -> {
            centre(photo);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            return Color.red(centre(photo)) > 0xA0 && Color.blue(centre(photo)) < 0x60;
        });
        tap(grid, "200x150");
        tap(grid, "210x160");
        assertTrue(texts(grid).contains("已选2张"));
        tap(grid, "200x150");
        assertTrue(texts(grid).contains("已选1张"));
        tap(grid, "全选");
        assertTrue(texts(grid).containsAll(Arrays.asList("已选3张", "全不选")));
        tap(grid, "全不选");
        assertTrue(texts(grid).containsAll(Arrays.asList("已选0张", "全选")));

        // A long press by touch: lifting the finger must not also toggle the photo.
        long down = SystemClock.uptimeMillis();
        cell(grid, 1).dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // One second is longer than the long-press timeout, so the long press fires before the
        // finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cell(grid, 1).dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        RecoverYulanActivity preview = follow();
        // The second of three photos, with the hint shown on the first visit.
        assertTrue(texts(preview).containsAll(Arrays.asList("2/3(张)", "知道了")));
        tap(preview, "知道了");
        assertFalse(texts(preview).contains("知道了"));
        tap(preview, "选择");
        assertTrue(texts(preview).containsAll(Arrays.asList("不选", "已选1张")));
        preview.finish();

        // The first page, already selected in the grid; the hint shows only on the first visit.
        shadowOf(Looper.getMainLooper()).idle();
        // Selects the first cell through its dimension text, so the preview opens with two
        // selected.
        tap(grid, dimensions(cell(grid, 0)));
        cell(grid, 0).performLongClick();
        RecoverYulanActivity first = follow();
        assertTrue(texts(first).containsAll(Arrays.asList("1/3(张)", "不选", "已选2张")));
        assertFalse(texts(first).contains("知道了"));
        tap(first, "不选");
        assertTrue(texts(first).containsAll(Arrays.asList("选择", "已选1张")));
    }

    private static ProgressBar progressBar(View view) {
        if (view instanceof ProgressBar && view.getVisibility() == View.VISIBLE) return (ProgressBar) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ProgressBar found = progressBar(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void recoverNeedsASelectionAndThePurchaseThenSavesThePhotos() throws Exception {
        byte[] photo = jpeg(200, 150);
        write("DCIM/a.jpg", photo);
        write("tencent/MicroMsg/abc/image2/thumb/th_x", new byte[64], jpeg(220, 170), new byte[32], jpeg(230, 180));
        // Gives the data partition room, so the recovery is not stopped for lack of space.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        ImageRecoverActivity grid = openGrid();

        tap(grid, "恢复");
        // With nothing selected, recovery stops at a toast.
        assertEquals("请您至少选择一张恢复", ShadowToast.getTextOfLatestToast());

        tap(grid, "全选");
        tap(grid, "恢复");
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BuyVipActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(ProductTypeEnum.TYPE_IMAGE_RECOVER.getTypeno(), buy.getIntExtra("producttypeno", 0));

        buy(ProductTypeEnum.TYPE_IMAGE_RECOVER);
        // A plain file where the folder should be: no photo can be saved.
        File folder = new File(Environment.getExternalStorageDirectory(), "XlyWxImageRecover");
        // A one-byte file takes the folder's path, so saving fails for all three photos.
        folder.delete();
        write(folder.getPath(), new byte[1]);
        tap(grid, "恢复");
        waitFor(() -> "3张照片恢复失败".equals(ShadowToast.getTextOfLatestToast()));
        follow();
        folder.delete();
        tap(grid, "恢复");
        waitFor(() -> "恢复成功,请到系统相册(/XlyWxImageRecover)查看照片".equals(ShadowToast.getTextOfLatestToast()));
        Dialog hud = ShadowDialog.getLatestDialog();
        assertTrue(texts(hud.getWindow().getDecorView()).contains("照片恢复中..."));
        ProgressBar progress = progressBar(hud.getWindow().getDecorView());
        // The progress runs to the number selected, 3, and the dialog is hidden once it ends.
        assertEquals(3, progress.getMax());
        assertEquals(3, progress.getProgress());
        assertFalse(hud.isShowing());

        List<String> saved = new ArrayList<>();
        for (File file : new File(Environment.getExternalStorageDirectory(), "XlyWxImageRecover").listFiles()) {
            int[] wh = ImageUtil.getImageWidthHeight(file.getAbsolutePath());
            saved.add(wh[0] + "x" + wh[1] + " " + com.selvator.zhaopianhuifu.util.ImageUtil.imageSuffix(file.getAbsolutePath()));
            // The plain photo is copied unchanged; the two slices are cut out of the cache file
            // and saved as JPEG.
            if (wh[0] == 200) assertArrayEquals(photo, Files.readAllBytes(file.toPath()));
        }
        Collections.sort(saved);
        assertEquals(Arrays.asList("200x150 JPEG", "220x170 JPEG", "230x180 JPEG"), saved);

        YiHuifuActivity recovered = follow();
        assertTrue(texts(recovered).containsAll(Arrays.asList("已恢复", "200x150", "220x170", "230x180")));
        shadowOf(grid).clickMenuItem(R.id.menu_yihuifu);
        YiHuifuActivity fromMenu = follow();
        assertTrue(texts(fromMenu).containsAll(Arrays.asList("200x150", "220x170", "230x180")));
    }

    @Test
    public void settingsCheckTheirInputAndANewSizeScansAgain() throws Exception {
        write("DCIM/a.jpg", jpeg(200, 150));
        write("DCIM/big.jpg", jpeg(1000, 1000));
        write("Pictures/c.png", image(240, 190, true, Bitmap.CompressFormat.PNG));
        ImageRecoverActivity grid = openGrid();
        assertTrue(texts(grid).containsAll(Arrays.asList("200x150", "1000x1000")));
        assertFalse(texts(grid).contains("240x190"));
        tap(grid, "200x150");
        assertTrue(texts(grid).contains("已选1张"));

        shadowOf(grid).clickMenuItem(R.id.menu_setting);
        SettingsActivity settings = follow();
        EditText number = settings.findViewById(R.id.et_number);
        // Defaults: 30, JPEG on, PNG off.
        assertEquals("30", number.getText().toString());
        assertTrue(((CheckBox) settings.findViewById(R.id.cb_jpg)).isChecked());
        assertFalse(((CheckBox) settings.findViewById(R.id.cb_png)).isChecked());
        assertTrue(texts(settings).contains("客服QQ:" + CacheUtil.getLoginData().getKefuqq()));

        number.setText("abc");
        shadowOf(settings).clickMenuItem(R.id.menu_save);
        assertEquals("请输入正确的数字", ShadowToast.getTextOfLatestToast());
        number.setText("100");
        CheckBox jpg = settings.findViewById(R.id.cb_jpg);
        jpg.performClick();
        shadowOf(settings).clickMenuItem(R.id.menu_save);
        assertEquals("搜索格式至少选择一种", ShadowToast.getTextOfLatestToast());
        // An invalid save leaves the settings open.
        assertFalse(settings.isFinishing());
        jpg.performClick();
        ((CheckBox) settings.findViewById(R.id.cb_png)).performClick();
        shadowOf(settings).clickMenuItem(R.id.menu_save);
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // The result is delivered to the grid by hand, and the grid scans again.
        shadowOf(grid).receiveResult(settings.getIntent(), Activity.RESULT_OK, null);
        waitFor(() -> recoverBarShown(grid));
        // With 100 and PNG saved, the rescan drops 200x150, keeps 1000x1000, adds the PNG and
        // clears the selection.
        assertTrue(texts(grid).containsAll(Arrays.asList("1000x1000", "240x190", "已选0张")));
        assertFalse(texts(grid).contains("200x150"));

        // The preview reads a photo larger than the screen (320x470) at half its size.
        for (int i = 0; i < 2; i++) if (dimensions(cell(grid, i)).equals("1000x1000")) cell(grid, i).performLongClick();
        ViewPager pages = ((RecoverYulanActivity) follow()).findViewById(R.id.viewPager);
        waitFor(() -> {
            List<Integer> widths = new ArrayList<>();
            for (int i = 0; i < pages.getChildCount(); i++) {
                Drawable shown = ((ImageView) pages.getChildAt(i).findViewById(R.id.iv_img)).getDrawable();
                if (shown instanceof BitmapDrawable) widths.add(((BitmapDrawable) shown).getBitmap().getWidth());
            }
            // 1000 at half size gives a bitmap 500 wide.
            return widths.contains(500);
        });
    }

    @Test
    public void scanFiltersByExtensionContentAndFolder() throws Exception {
        write("DCIM/png_named.jpg", image(200, 150, true, Bitmap.CompressFormat.PNG));
        write("DCIM/jpeg_named.png", jpeg(210, 160));
        write("DCIM/pngdata", image(220, 170, true, Bitmap.CompressFormat.PNG));
        write("DCIM/photo.dat", jpeg(230, 180));
        write("DCIM/noise.txt", new byte[50000]);
        write("a/thumb/real.jpg", jpeg(240, 190));
        write("a/other/blob", new byte[64], jpeg(250, 200));
        write("a/imgcache/blob", new byte[64], jpeg(260, 210));
        write("XlyWxImageRecover/old.jpg", jpeg(270, 220));
        openGrid();
        List<String> found = found();
        Collections.sort(found);
        // Only these are found: the JPEG-named PNG, photo.dat holding JPEG data, the JPEG under
        // thumb, and the slice in imgcache. The PNG-named JPEG, the PNG without an extension, the
        // slice in other, the text file and the recovery folder's own photo are all left out.
        assertEquals(Arrays.asList("200x150 IMAGE", "230x180 IMAGE", "240x190 IMAGE", "260x210 IMAGECACHE"), found);
    }
}
