package com.pribevel.wechatrestore.ui.adapters;

import android.media.MediaPlayer;
import android.widget.ImageView;

/**
 * Plays one voice file at a time and animates its icon while it plays.
 */
public class Mp3Palyer {

    private MediaPlayer mediaPlayer;
    private VoiceIconUpdator voiceIconUpdator = new VoiceIconUpdator();

    /**
     * Stops what plays, then plays the file until its end; a file that can't be played is skipped.
     */
    public void play(String path, ImageView voiceIcon) {
        // Releasing first keeps at most one MediaPlayer alive.
        stop();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(path);
            // When the file ends, the player is released and the icon stops moving.
            mediaPlayer.setOnCompletionListener(mp -> stop());
            mediaPlayer.prepare();
            mediaPlayer.start();
            voiceIconUpdator.start(voiceIcon);
        } catch (Exception e) {
            e.printStackTrace();
            // A player that failed is released, and the icon is left still.
            stop();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        voiceIconUpdator.stop();
    }
}
