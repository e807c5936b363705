package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.ui.TestUtil.buy;
import static com.pribevel.wechatrestore.ui.TestUtil.follow;
import static com.pribevel.wechatrestore.ui.TestUtil.startApp;
import static com.pribevel.wechatrestore.ui.TestUtil.tap;
import static com.pribevel.wechatrestore.ui.TestUtil.text;
import static com.pribevel.wechatrestore.ui.TestUtil.texts;
import static com.pribevel.wechatrestore.ui.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.AppData;
import com.pribevel.wechatrestore.ui.BackupFiles;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.TestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Tests that each brand's backup is listed and scanned into the account list, and that the
 * account's conversations show masked until the purchase.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatBackupTest {

    /**
     * Captured so tearDown can restore the static fields that setBrand overwrites.
     */
    private final String manufacturer = Build.MANUFACTURER;
    private final String brand = Build.BRAND;

    @After
    public void tearDown() {
        TestUtil.closeAll();
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
    }

    static void setBrand(String brand) {
        // Both fields get the same value, so the brand reads the same whichever one is checked.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", brand);
        ReflectionHelpers.setStaticField(Build.class, "BRAND", brand);
    }

    static File sd(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    static int pixel(ImageView imageView) {
        Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
        // Samples the centre pixel. The drawable must be a BitmapDrawable, or this throws
        // ClassCastException.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    static BackupListActivity openBackupList(MainActivity main) throws Exception {
        tap(main, "聊天记录恢复");
        return follow();
    }

    /**
     * Taps the backup, waits for the scan to end and returns the account list it opens.
     */
    static WxUserListActivity scan(BackupListActivity list, String backup) throws Exception {
        tap(list, backup);
        DoScanActivity scan = follow();
        // DoScanActivity finishes itself when the scan ends. Its progress text still shows the
        // scanning message at that point.
        waitFor(scan::isFinishing);
        assertEquals("正在扫描数据,请稍候...", text(scan, R.id.tvProgress));
        // The account list is the screen that the scan opened.
        WxUserListActivity users = follow();
        assertEquals(Arrays.asList("选择微信账号", "我自己"), texts(users));
        return users;
    }

    @Test
    public void xiaomiBackupsAreListedNewestFirstAndTheTappedOneIsRead() throws Exception {
        setBrand("Xiaomi");
        File older = sd("MIUI/backup/AllBackup/20190101_080000/微信(com.tencent.mm).bak");
        Map<String, byte[]> otherFolder = BackupFiles.account("apps/com.tencent.mm/r/");
        // Moves the database to folder "0ld", so this backup keeps its account in a differently
        // named folder and the scan must still find it.
        otherFolder.put("apps/com.tencent.mm/r/MicroMsg/0ld/EnMicroMsg.db",
                otherFolder.remove("apps/com.tencent.mm/r/MicroMsg/44ebfc91ddcdcce6108bec6a10fc16a7/EnMicroMsg.db"));
        BackupFiles.miuiBak(older, otherFolder, true);
        // An explicit time keeps this folder older than the one written next, even if both are
        // written within the same clock tick.
        older.getParentFile().setLastModified(1546329600000L);
        BackupFiles.miuiBak(sd("MIUI/backup/AllBackup/20190305_120000/微信(com.tencent.mm).bak"),
                BackupFiles.account("apps/com.tencent.mm/r/"), true);
        // A plain file beside the backup folders must not be listed, which is why the list check
        // below has only two names.
        TestUtil.write("MIUI/backup/AllBackup/readme.txt", new byte[1]);
        BackupListActivity list = openBackupList(startApp());
        // The newer folder comes first, just after the title.
        assertEquals(Arrays.asList("选择备份", "20190305_120000", "20190101_080000"), texts(list));
        scan(list, "20190305_120000");
        // A second scan from the same list must also reach the account list.
        scan(list, "20190101_080000");
    }

    @Test
    public void huaweiBackupIsRead() throws Exception {
        setBrand("HUAWEI");
        // The Huawei database stores the account's files under an absolute data path prefix.
        BackupFiles.huaweiDb(sd("Huawei/Backup/backupFiles/20190305_120000/com.tencent.mm.db"),
                BackupFiles.account("/data/data/com.tencent.mm/"));
        TestUtil.write("Huawei/Backup/backupFiles/readme.txt", new byte[1]);
        scan(openBackupList(startApp()), "20190305_120000");
    }

    @Test
    public void meizuBackupIsRead() throws Exception {
        setBrand("Meizu");
        // The preferences stand at the zip's root.
        Map<String, byte[]> files = BackupFiles.account("");
        files.put("system_config_prefs.xml", files.remove("shared_prefs/system_config_prefs.xml"));
        BackupFiles.meizuZip(sd("backup/20190305120000/com.tencent.mm.zip"), files);
        BackupListActivity list = openBackupList(startApp());
        // The row's name is taken from the screen, because index 0 is the title and index 1 is the
        // only backup.
        scan(list, texts(list).get(1));
    }

    @Test
    public void withoutABackupTheBrandsHelpShowsAndADamagedBackupIsNotProcessed() throws Exception {
        MainActivity main = startApp();
        // Each brand is paired with the name of its help asset folder.
        for (String[] brandHelp : new String[][]{{"Xiaomi", "miui"}, {"HUAWEI", "emui"}, {"Meizu", "flyme"}}) {
            setBrand(brandHelp[0]);
            BackupListActivity list = openBackupList(main);
            // The first line of use.txt is a comma-separated list whose item count equals the
            // images shown. The remaining lines are the texts expected after the title.
            List<String> use = new BufferedReader(new InputStreamReader(RuntimeEnvironment.getApplication().getAssets()
                    .open("help/" + brandHelp[1] + "/use.txt"), "UTF-8")).lines().collect(Collectors.toList());
            // Index 0 is skipped on both sides: it holds the image line in the file and the title
            // on the screen.
            assertEquals(use.subList(1, use.size()), texts(list).subList(1, texts(list).size()));
            ViewGroup llContent = (ViewGroup) list.findViewById(R.id.llContent);
            int images = 0;
            for (int i = 0; i < llContent.getChildCount(); i++) {
                // Only ImageViews that have a drawable count as images.
                if (llContent.getChildAt(i) instanceof ImageView && ((ImageView) llContent.getChildAt(i)).getDrawable() != null) {
                    images++;
                }
            }
            assertEquals(use.get(0).split(",").length, images);
            assertEquals("file:///android_asset/help/" + brandHelp[1] + "/index.html",
                    shadowOf((WebView) list.findViewById(R.id.wvHelp)).getLastLoadedUrl());
        }

        setBrand("Xiaomi");
        File bak = sd("MIUI/backup/AllBackup/20190305_120000/微信(com.tencent.mm).bak");
        bak.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(bak)) {
            // A header with nothing after it, so the scan must fail on this backup.
            out.write("MIUI BACKUP\n2\ncom.tencent.mm\n".getBytes("UTF-8"));
        }
        tap(openBackupList(main), "20190305_120000");
        DoScanActivity scan = follow();
        waitFor(() -> text(scan, R.id.tvProgress).startsWith("无法处理文件"));
        // The scan screen stays open to show the error instead of moving on to the account list.
        assertFalse(scan.isFinishing());
    }

    @Test
    public void anAccountsConversationsShowNamesMaskedDigestsDatesAndAvatarsAndOpenTheChat() throws Exception {
        setBrand("Meizu");
        BackupFiles.meizuZip(sd("backup/20190305120000/com.tencent.mm.zip"), BackupFiles.account(""));
        try (FileOutputStream out = new FileOutputStream(BackupFiles.avatar())) {
            // A 1×1 red avatar, so the loaded image can be recognised by its centre pixel.
            Bitmap.createBitmap(new int[]{Color.RED}, 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BackupListActivity list = openBackupList(startApp());
        WxUserListActivity users = scan(list, texts(list).get(1));

        tap(users, "我自己");
        // Tapping the account makes it the current user before the conversation list opens.
        assertEquals("wxid_me", AppData.getCurrentUserData().getUsername());
        ConversationListActivity conversations = follow();
        // Until the purchase, each digest keeps its first character and masks every other one with
        // an asterisk. For example, "Bob:大家好" has 7 characters and becomes "B" plus 6 asterisks;
        // "hi" becomes "h*".
        assertEquals(Arrays.asList("我自己", "同学群", "B******", "2019/03/06", "老王", "明**", "2019/03/05",
                "wxid_c", "h*", "2019/01/01"), texts(conversations));
        RecyclerView rvConversation = (RecyclerView) conversations.findViewById(R.id.rvConversation);
        // Reads the first three rows, which must already be laid out to be children.
        ImageView[] avatars = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            avatars[i] = (ImageView) rvConversation.getChildAt(i).findViewById(R.id.ivConversationPic);
        }
        // Row 1 shows the red avatar once its file has loaded in the background. Row 0 keeps the
        // grey 0xFFBBBBBB.
        waitFor(() -> pixel(avatars[1]) == Color.RED);
        assertEquals(0xFFBBBBBB, pixel(avatars[0]));

        // After the VIP purchase, the same account shows its digests in full.
        buy(ProductTypeEnum.TYPE_VIP);
        // The account list is still open, so the conversations are opened again from there.
        tap(users, "我自己");
        conversations = follow();
        assertEquals(Arrays.asList("我自己", "同学群", "Bob:大家好", "2019/03/06", "老王", "明天见", "2019/03/05",
                "wxid_c", "hi", "2019/01/01"), texts(conversations));

        tap(conversations, "老王");
        // The chat screen's intent is only inspected, not launched.
        Intent chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.pribevel.wechatrestore.ui.activities.ChatMessageActivity", chat.getComponent().getClassName());
        assertEquals("wxid_a", chat.getStringExtra("talker"));
    }
}
