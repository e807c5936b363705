package com.pribevel.wechatrestore.ui.activities;

import static com.pribevel.wechatrestore.ui.TestUtil.follow;
import static com.pribevel.wechatrestore.ui.TestUtil.startApp;
import static com.pribevel.wechatrestore.ui.TestUtil.tap;
import static com.pribevel.wechatrestore.ui.TestUtil.waitFor;
import static com.pribevel.wechatrestore.ui.TestUtil.buy;
import static com.pribevel.wechatrestore.ui.activities.ImageListActivityTest.labels;
import static com.pribevel.wechatrestore.ui.activities.ImageListActivityTest.open;
import static com.pribevel.wechatrestore.ui.activities.ImageListActivityTest.title;
import static com.pribevel.wechatrestore.ui.activities.ImageListActivityTest.user;
import static com.pribevel.wechatrestore.ui.TestUtil.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.pribevel.wechatrestore.core.services.PathUtil;
import com.pribevel.wechatrestore.http.ProductTypeEnum;
import com.pribevel.wechatrestore.ui.TestUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerManager;

@RunWith(RobolectricTestRunner.class)
public class VideoListActivityTest {

    @After
    public void tearDown() {
        TestUtil.closeAll();
    }

    @Test
    public void cachedVideosAreListedRecoveredBehindThePurchaseAndPlayed() throws Exception {
        // WeChat's folder in shared storage, outside the account folder.
        String microMsg = Environment.getExternalStorageDirectory() + "/tencent/MicroMsg/";
        // Three videos in three places: the account's video folder, its sns folder and Download;
        // the .jpg and .txt beside them must not be listed.
        write(user() + "video/1712345.mp4", new byte[1500000]);
        write(user() + "video/1712345.jpg", new byte[2000]);
        write(user() + "sns/clip.3gp", new byte[2340]);
        write(microMsg + "Download/film.mkv", new byte[3450]);
        write(microMsg + "Download/notes.txt", new byte[100]);

        VideoListActivity list = open(startApp(), "微信视频恢复");
        assertEquals("全部视频(3个)", title(list));
        // Sizes use 1000-based units: 1500000 bytes gives 1.5MB and 2340 bytes gives 2.34KB.
        assertEquals(Arrays.asList("1.5MB", "2.34KB", "3.45KB"), labels(list));

        tap(list, "全选");
        assertTrue(TestUtil.texts(list).contains("已选择3个"));
        tap(list, "恢复");
        // Without the purchase, 恢复 opens the purchase screen for the video-recovery product.
        Intent buyVip = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProductTypeEnum.TYPE_VIDEO_RECOVER.getTypeno(), buyVip.getIntExtra("producttypeno", 0));

        buy(ProductTypeEnum.TYPE_VIDEO_RECOVER);
        tap(list, "恢复");
        waitFor(() -> "恢复成功".equals(ShadowToast.getTextOfLatestToast()));
        // Each selected video becomes one file in the recovered-video folder.
        assertEquals(3, new File(PathUtil.getRecoveredVideoDir()).list().length);

        VideoListActivity recovered = open(list, "已恢复");
        assertEquals("已恢复视频(3个)", title(recovered));
        // Tapping the mkv's label opens the player on the recovered copy, not on the source.
        tap(recovered, "3.45KB");
        VideoViewActivity player = follow();
        String played = (String) JZMediaManager.getCurrentDataSource();
        assertTrue(played.startsWith(PathUtil.getRecoveredVideoDir()) && played.endsWith(".mkv"));
        // The data is only zeros, so the player stays in preparing.
        assertEquals(JZVideoPlayer.CURRENT_STATE_PREPARING, JZVideoPlayerManager.getCurrentJzvd().currentState);
    }
}
