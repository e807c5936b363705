package com.pribevel.wechatrestore.ui.activities;

import static org.junit.Assert.assertEquals;

import com.pribevel.wechatrestore.ui.TestUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsTheHomeScreenWithItsFiveEntries() throws Exception {
        MainActivity activity = TestUtil.startApp();
        // The title followed by the five entries; only visible TextViews that have text are
        // listed.
        assertEquals(Arrays.asList("微信恢复", "聊天记录恢复", "微信图片恢复", "微信视频恢复", "照片恢复", "开通会员"),
                TestUtil.texts(activity));
    }
}
