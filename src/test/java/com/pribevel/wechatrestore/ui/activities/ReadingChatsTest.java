package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.ui.TestUtil.follow;
import static com.pribevel.wechatrestore.ui.TestUtil.leaveAndReturn;
import static com.pribevel.wechatrestore.ui.TestUtil.startApp;
import static com.pribevel.wechatrestore.ui.TestUtil.tap;
import static com.pribevel.wechatrestore.ui.TestUtil.texts;
import static com.pribevel.wechatrestore.ui.TestUtil.waitFor;
import static com.pribevel.wechatrestore.ui.TestUtil.buy;
import static com.pribevel.wechatrestore.ui.activities.ImageListActivityTest.open;
import static com.pribevel.wechatrestore.ui.TestUtil.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.BackupFiles;
import com.pribevel.wechatrestore.ui.R;
import com.pribevel.wechatrestore.ui.TestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jzvd.JZVideoPlayerStandard;

/**
 * Reading an account's chats, from the home screen through the backup and the account: the
 * messages of each kind, masking, the contact and the files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ReadingChatsTest {

    /**
     * The whole text of the first outgoing message; unpaid, its 20 characters show as the
     * 20-character masked form asserted in the masking test.
     */
    private static final String TEXT = "明天见，记得带上上次借你的那本书和那把伞";
    /**
     * Pixel values the voice icon shows, compared one frame at a time in the playback check.
     */
    private static final int V_ = 0xFF66BB6A, VA = 0xFF2196F3, VB = 0xFFFF9800, V9 = 0xFF9E9E9E;

    @After
    public void tearDown() {
        TestUtil.closeAll();
    }

    /**
     * A path under the account's folder in the emulated storage, where the chat's media files are
     * written.
     */
    private static String user(String path) {
        return ChatBackupTest.sd("tencent/MicroMsg/44ebfc91ddcdcce6108bec6a10fc16a7/" + path).getPath();
    }

    /**
     * The account's conversations, reached from the home screen through its Meizu backup.
     */
    private static ConversationListActivity conversations(MainActivity main) throws Exception {
        // The brand goes first, so that the backup list looks for this brand's backups.
        ChatBackupTest.setBrand("Meizu");
        BackupFiles.meizuZip(ChatBackupTest.sd("backup/20190305120000/com.tencent.mm.zip"), BackupFiles.account(""));
        BackupListActivity list = ChatBackupTest.openBackupList(main);
        // Scans the second text on the backup list, then picks the account shown as 我自己.
        tap(ChatBackupTest.scan(list, texts(list).get(1)), "我自己");
        return follow();
    }

    private static View row(ChatMessageActivity chat, int position) {
        // getChildAt counts laid-out rows only; the h2000dp qualifier makes the screen tall enough
        // that every message is laid out, so a position is a message index.
        return ((RecyclerView) chat.findViewById(R.id.rvMessage)).getChildAt(position);
    }

    private static View body(ChatMessageActivity chat, int position) {
        // The first child of flMessage is the view for the message's kind.
        return ((ViewGroup) row(chat, position).findViewById(R.id.flMessage)).getChildAt(0);
    }

    private static Intent started() {
        // Each call takes the next started intent off the queue, so two calls check two different
        // launches.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void idleFor(int ms) {
        // Moves the main looper's clock on, so posted animation frames and playback callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void theChatShowsEveryKindInOrderOpensImagesAndFilesAndPlaysVoice() throws Exception {
        // One blue pixel serves as emoji, thumbnail and full image; only the _hd path is handed to
        // the image viewer.
        ByteArrayOutputStream blue = new ByteArrayOutputStream();
        Bitmap.createBitmap(new int[]{Color.BLUE}, 1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, blue);
        write(user("emoji/g1/e1md5"), blue.toByteArray());
        write(user("image2/3a/7f/th_3a7f0c"), blue.toByteArray());
        write(user("image2/3a/7f/3a7f0c_hd.jpg"), blue.toByteArray());
        String voice = write(user("voice2/1f/2e/msg_voice01.amr"), new byte[100]).getPath();
        // The voice file is zeros, so the shadow player needs media info for its path: 1000 ms
        // long, no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity main = startApp();
        buy(ProductTypeEnum.TYPE_VIP);
        ConversationListActivity conversations = conversations(main);
        ChatMessageActivity chat = open(conversations, "老王");
        assertEquals(Arrays.asList("老王", "开通会员后可查看完整聊天记录", "开通会员", "我自己", TEXT, "我自己", "老王", "3\"", "我自己",
                "老王", "老王", "[位置]北京市东城区", "老王", "[链接]周末去哪儿玩", "老王", "[文件]报告.pdf", "老王", "[名片]小明",
                "老王", "[红包]恭喜发财，大吉大利", "\"老王\"邀请\"Bob、小明\"加入了群聊", "老王", "[位置共享]我发起了位置共享",
                "老王", "[小程序]点外卖", "老王", "[聊天记录]群聊的聊天记录"), texts(chat));
        // An outgoing row puts its avatar further right than an incoming one.
        assertTrue(row(chat, 0).findViewById(R.id.ivAvatar).getX() > row(chat, 2).findViewById(R.id.ivAvatar).getX());
        assertEquals(user("video/video01.mp4"), ((JZVideoPlayerStandard) body(chat, 3)).getCurrentUrl());
        waitFor(() -> ChatBackupTest.pixel((ImageView) body(chat, 4)) == Color.BLUE);

        body(chat, 1).performClick();
        Intent image = started();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(user("image2/3a/7f/3a7f0c_hd.jpg"), image.getStringExtra("imgpath"));
        tap(chat, "[文件]报告.pdf");
        assertEquals(ChatBackupTest.sd("tencent/MicroMsg/Download/报告.pdf").getPath(), started().getStringExtra("filepath"));

        ImageView icon = (ImageView) ((ViewGroup) body(chat, 2)).getChildAt(0);
        // The frame before the tap, then four frames 400 ms apart: at 0, 400 and 800 ms playback
        // runs, and at 1200 ms the 1000 ms clip has ended and the icon is back at rest.
        List<Integer> frames = new ArrayList<>(Arrays.asList(ChatBackupTest.pixel(icon)));
        tap(chat, "3\"");
        for (int i = 0; i < 4; i++) {
            frames.add(ChatBackupTest.pixel(icon));
            idleFor(400);
        }
        assertEquals(Arrays.asList(V9, V_, VA, VB, V9), frames);
        // Playback has ended, so this tap starts it again.
        tap(chat, "3\"");
        assertEquals(V_, ChatBackupTest.pixel(icon));
        leaveAndReturn(chat);
        // 800 ms is shorter than the clip, so the rest frame here shows that leaving the chat
        // stopped playback.
        idleFor(800);
        assertEquals(V9, ChatBackupTest.pixel(icon));

        ChatMessageActivity group = open(conversations, "同学群");
        assertEquals(Arrays.asList("同学群", "开通会员后可查看完整聊天记录", "开通会员", "Bob", "大家好", "我自己", "收到", "老王",
                "[链接]群公告"), texts(group));
    }

    @Test
    public void unpaidTextsAndNamesAreMaskedAndAPurchaseShowsThem() throws Exception {
        ConversationListActivity conversations = conversations(startApp());
        ChatMessageActivity chat = open(conversations, "老王");
        List<String> texts = texts(chat);
        // Entries 4, 5 and 11 are the first message, the sender name of row 1 and the location.
        assertEquals(Arrays.asList("明**************书****", "我自****", "[位置]北*****"),
                Arrays.asList(texts.get(4), texts.get(5), texts.get(11)));
        tap(chat, "开通会员");
        Intent buyVip = started();
        assertEquals(BuyVipActivity.class.getName(), buyVip.getComponent().getClassName());
        // The default 0 makes a missing extra fail the check.
        assertEquals(ProductTypeEnum.TYPE_VIP.getTypeno(), buyVip.getIntExtra("producttypeno", 0));

        buy(ProductTypeEnum.TYPE_VIP);
        // The purchase shows once the chat is left and resumed.
        leaveAndReturn(chat);
        assertTrue(texts(chat).containsAll(Arrays.asList(TEXT, "我自己", "[位置]北京市东城区")));
        leaveAndReturn(conversations);
        assertTrue(texts(conversations).contains("明天见"));
    }

    @Test
    public void anEmptyConversationShowsTheEmptyTipWithoutTheTopTip() throws Exception {
        // wxid_c has no messages; its title is the raw id.
        ChatMessageActivity chat = open(conversations(startApp()), "wxid_c");
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tvEmptyMessageTip).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.llTopTip).getVisibility());
    }

    @Test
    public void contactInfoMasksTheIdWhileUnpaidAndOpensTheChatAndTheConsultation() throws Exception {
        ChatMessageActivity chat = open(conversations(startApp()), "老王");
        row(chat, 2).findViewById(R.id.ivAvatar).performClick();
        ContactInfoActivity contact = follow();
        assertEquals(Arrays.asList("详细资料", "咨询", "老王", "微信号：wx****", "昵称：Wa****", "开通会员后可查看完整资料", "聊天记录"),
                texts(contact));
        tap(contact, "聊天记录");
        Intent chatAgain = started();
        assertEquals(ChatMessageActivity.class.getName(), chatAgain.getComponent().getClassName());
        // The chat is opened by the contact's id, not its display name.
        assertEquals("wxid_a", chatAgain.getStringExtra("talker"));
        tap(contact, "咨询");
        assertEquals(ProductTypeEnum.TYPE_ZIXUN.getTypeno(), started().getIntExtra("producttypeno", 0));

        buy(ProductTypeEnum.TYPE_VIP);
        leaveAndReturn(contact);
        assertTrue(texts(contact).containsAll(Arrays.asList("微信号：wxid_a", "昵称：Wang")));
        // Row 1 is outgoing, so this is the user's own profile, which has no nickname line.
        row(chat, 1).findViewById(R.id.ivAvatar).performClick();
        assertEquals(Arrays.asList("详细资料", "咨询", "我自己", "微信号：wxid_me", "开通会员后可查看完整资料", "聊天记录"),
                texts(follow()));
    }

    @Test
    public void aFileOpensAndIsRecoveredWithThePurchase() throws Exception {
        // A PDF header padded with zeros to 300 bytes; the recovered copy must match it byte for
        // byte.
        File pdf = write(ChatBackupTest.sd("tencent/MicroMsg/Download/报告.pdf").getPath(), Arrays.copyOf("%PDF-1.4".getBytes(), 300));
        // Unpaid, the file name is masked in the chat as well.
        tap(open(conversations(startApp()), "老王"), "[文件]报*****");
        FileViewActivity file = follow();
        assertTrue(texts(file).contains("报告.pdf"));
        tap(file, "恢复");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(texts(tip.getWindow().getDecorView()).contains("开通会员后才能使用此功能"));
        tip.dismiss();

        buy(ProductTypeEnum.TYPE_VIP);
        tap(file, "打开");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        tap(file, "恢复");
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("文件已恢复至："));
        File copy = new File(ShadowToast.getTextOfLatestToast().substring("文件已恢复至：".length()));
        assertEquals(PathUtil.getFileRecoverDir(), copy.getParent());
        // The copy keeps the name and extension, with an underscore and 17 digits before the
        // extension.
        assertTrue(copy.getName().matches("报告_\\d{17}\\.pdf"));
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(copy.toPath()));
        // With the source gone, recovering again must report that the file no longer exists.
        pdf.delete();
        tap(file, "恢复");
        assertEquals("无法恢复文件。文件不存在或者已被彻底删除。", ShadowToast.getTextOfLatestToast());
        tap(file, "打开文件夹");
        // The folder is opened through a chooser, so the view intent travels inside EXTRA_INTENT.
        Intent folder = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, folder.getAction());
        assertEquals(new File(PathUtil.getFileRecoverDir()).getName(), folder.getData().getLastPathSegment());
    }
}
