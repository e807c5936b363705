package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.ui.TestUtil.buy;
import static com.pribevel.wechatrestore.ui.TestUtil.follow;
import static com.pribevel.wechatrestore.ui.TestUtil.startApp;
import static com.pribevel.wechatrestore.ui.TestUtil.tap;
import static com.pribevel.wechatrestore.ui.TestUtil.texts;
import static com.pribevel.wechatrestore.ui.TestUtil.waitFor;
import static com.pribevel.wechatrestore.ui.TestUtil.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.TestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Tests the image grid: which files count as images, selection, recovery behind the purchase, and
 * the viewer's shade.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageListActivityTest {
    public static String user() {
        // The path is absolute, so write keeps it as it is.
        return Environment.getExternalStorageDirectory() + "/tencent/MicroMsg/0123456789abcdef0123456789abcdef/";
    }

    /**
     * copyOf pads these bytes with zeros up to the length setUp gives them.
     */
    static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, -1, -1, -1,
            ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, ';'};

    private File jpeg;

    public static byte[] image(Bitmap.CompressFormat format, int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank bitmap of the given size; the viewer reports w*h as the image size.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    static String title(BaseActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /**
     * The labels of the grid's items, sorted.
     */
    static List<String> labels(BaseActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.rvImagelist);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            labels.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvFileSize)).getText().toString());
        }
        // Sorted so the checks do not depend on the grid's order.
        Collections.sort(labels);
        return labels;
    }

    public static <T extends BaseActivity> T open(BaseActivity from, String entry) throws Exception {
        tap(from, entry);
        T screen = follow();
        // Waits until the loading dialog has closed. This throws NullPointerException if no dialog
        // was ever shown.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    @Before
    public void setUp() throws Exception {
        // Each file is padded to a chosen length so its label is known: 1230 bytes divided by 1000
        // gives "1.23KB". A file without an extension must be recognised by its content.
        jpeg = write(user() + "image2/3a/7f/th_3a7f0c", Arrays.copyOf(image(Bitmap.CompressFormat.JPEG, 40, 30), 1230));
        write(user() + "image/pic.png", Arrays.copyOf(image(Bitmap.CompressFormat.PNG, 20, 10), 2340));
        write(user() + "image2/9c/ee/9cee01", Arrays.copyOf(GIF, 3450));
        write(user() + "video/thumb.jpg", Arrays.copyOf(image(Bitmap.CompressFormat.JPEG, 8, 8), 4560));
        // Named .jpg but not an image, so it must stay out of the grid: five files give four
        // images.
        write(user() + "image2/3a/fake.jpg", Arrays.copyOf("not an image".getBytes(), 1000));
    }

    @After
    public void tearDown() {
        TestUtil.closeAll();
    }

    @Test
    public void theGridShowsOnlyTheImagesAndOpeningItAgainCountsThemOnce() throws Exception {
        MainActivity main = startApp();
        // The second visit must still count 4, not add the same images again.
        for (int visit = 0; visit < 2; visit++) {
            ImageListActivity list = open(main, "微信图片恢复");
            assertEquals("全部照片(4张)", title(list));
            assertEquals(Arrays.asList("1.23KB", "2.34KB", "3.45KB", "4.56KB"), labels(list));
            // Finishing lets the next open follow a new screen.
            list.finish();
        }
    }

    @Test
    public void selectionCountsAndRecoveryNeedsThePurchase() throws Exception {
        ImageListActivity list = open(startApp(), "微信图片恢复");
        tap(list, "2.34KB");
        assertTrue(texts(list).contains("已选择1张"));
        tap(list, "全选");
        assertTrue(texts(list).containsAll(Arrays.asList("已选择4张", "全不选")));
        tap(list, "全不选");
        assertTrue(texts(list).contains("已选择0张"));
        tap(list, "恢复");
        assertEquals("请选择要恢复的图片。", ShadowToast.getTextOfLatestToast());

        tap(list, "全选");
        tap(list, "恢复");
        // Without the purchase, recovery opens BuyVipActivity with the image recovery product
        // type.
        Intent buyVip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BuyVipActivity.class.getName(), buyVip.getComponent().getClassName());
        assertEquals(ProductTypeEnum.TYPE_IMAGE_RECOVER.getTypeno(), buyVip.getIntExtra("producttypeno", 0));

        buy(ProductTypeEnum.TYPE_IMAGE_RECOVER);
        tap(list, "恢复");
        waitFor(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(list).containsAll(Arrays.asList("已选择0张", "全选")));
        List<String> extensions = new ArrayList<>();
        // Recovered files get extensions from their content: both JPEGs become .jpeg, including
        // the file that had no extension.
        for (File f : new File(PathUtil.getRecoveredImageDir()).listFiles()) {
            extensions.add(f.getName().substring(f.getName().lastIndexOf('.')));
            // Names change on recovery, so files are matched by length, and only the JPEG is
            // compared byte for byte.
            if (f.length() == jpeg.length()) assertArrayEquals(Files.readAllBytes(jpeg.toPath()), Files.readAllBytes(f.toPath()));
        }
        Collections.sort(extensions);
        assertEquals(Arrays.asList(".gif", ".jpeg", ".jpeg", ".png"), extensions);
    }

    @Test
    public void recoveredImagesOpenWithoutTheShadeOthersWithItWhileUnpaid() throws Exception {
        // Padded like pic.png, so the recovered list labels it "2.34KB".
        write(PathUtil.getRecoveredImageDir() + "/a.png", Arrays.copyOf(image(Bitmap.CompressFormat.PNG, 20, 10), 2340));
        ImageListActivity list = open(startApp(), "微信图片恢复");
        RecyclerView rv = list.findViewById(R.id.rvImagelist);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView label = rv.getChildAt(i).findViewById(R.id.tvFileSize);
            // A long click opens the viewer, whereas a tap selects the item.
            if (label.getText().toString().equals("1.23KB")) rv.getChildAt(i).performLongClick();
        }
        ImageViewActivity view = follow();
        assertTrue(texts(view).containsAll(Arrays.asList(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(jpeg.lastModified()), "文件大小：1.23KB", "图片尺寸：40*30")));
        // The shade covers an image that has not been recovered while nothing has been bought.
        assertEquals(View.VISIBLE, view.findViewById(R.id.shaderLayer).getVisibility());

        RecoveredImageActivity recovered = open(list, "已恢复");
        waitFor(() -> title(recovered).equals("已恢复图片(1张)"));
        tap(recovered, "2.34KB");
        ImageViewActivity recoveredView = follow();
        assertTrue(texts(recoveredView).contains("图片尺寸：20*10"));
        // A recovered image opens without the shade, even while unpaid.
        assertEquals(View.GONE, recoveredView.findViewById(R.id.shaderLayer).getVisibility());
    }
}
