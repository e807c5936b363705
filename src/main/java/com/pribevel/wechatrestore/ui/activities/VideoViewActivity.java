package com.pribevel.wechatrestore.ui.activities;

import com.pribevel.wechatrestore.ui.BaseActivity;
import com.pribevel.wechatrestore.ui.R;

import java.io.File;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

/**
 * Plays one video, given by the extra "videopath".
 */
public class VideoViewActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_videoview;
    }

    @Override
    protected void initView() {
        super.initView();
        setToolbarTitle("视频播放").setToolbarLeftIcon(R.drawable.ic_arrow_back_white);

        String videoPath = getIntent().getStringExtra("videopath");
        JZVideoPlayerStandard videoPlayer = findViewById(R.id.videoPlayer);
        // The path is handed to the player as given, and the file's own name is shown as the
        // title.
        videoPlayer.setUp(videoPath, JZVideoPlayer.SCREEN_WINDOW_NORMAL, new File(videoPath).getName());
        videoPlayer.startVideo();
    }

    @Override
    public void onBackPressed() {
        // Lets a fullscreen video leave fullscreen first instead of closing the screen.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing every player whenever the screen pauses keeps a video from playing on once the
        // screen is covered or left.
        JZVideoPlayer.releaseAllVideos();
    }
}
