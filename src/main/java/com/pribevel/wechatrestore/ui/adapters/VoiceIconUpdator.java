/*
 * Animates one voice icon at a time by cycling three drawables every 400 ms. All view changes are
 * posted to a main-looper Handler. start resets the previously animated view before taking the new
 * one. stop removes the pending frame and sets the stop drawable.
 */
package com.pribevel.wechatrestore.ui.adapters;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.pribevel.wechatrestore.ui.R;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class VoiceIconUpdator {

    private int index;
    private final int[] imgArr = new int[]{R.drawable.v_, R.drawable.va, R.drawable.vb};
    private AtomicReference<ImageView> ivVoiceIcon = new AtomicReference<>();
    private AtomicBoolean stop = new AtomicBoolean(false);
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * index % 3 walks frames 0, 1, 2, 0 and so on. The runnable posts itself again only while stop
     * is false, and index advances even when no view is set.
     */
    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            ImageView imageView = ivVoiceIcon.get();
            boolean isstop = VoiceIconUpdator.this.stop.get();
            if (imageView != null) {
                if (isstop) {
                    imageView.setImageResource(R.drawable.v9);
                } else {
                    imageView.setImageResource(imgArr[index % 3]);
                }
            }
            index++;
            if (!VoiceIconUpdator.this.stop.get()) {
                mHandler.postDelayed(this, 400);
            }
        }
    };

    /**
     * Clearing stop and index first makes the new view begin at the first frame.
     */
    public void start(ImageView voiceIcon){
        stop.set(false);
        index = 0;
        ImageView imageView = ivVoiceIcon.get();
        if (imageView != null){
            // reset the previously animated icon
            mHandler.post(()-> imageView.setImageResource(R.drawable.v9));
        }
        ivVoiceIcon.set(voiceIcon);
        // An earlier pending post of the runnable is removed, so only one chain runs.
        mHandler.removeCallbacks(updateRunnable);
        mHandler.post(updateRunnable);
    }

    /**
     * Setting stop before removing callbacks makes a run that is already executing skip its
     * repost.
     */
    public void stop(){
        stop.set(true);
        index = 0;
        mHandler.removeCallbacks(updateRunnable);
        ImageView imageView = ivVoiceIcon.get();
        if (imageView != null) {
            mHandler.post(() -> imageView.setImageResource(R.drawable.v9));
        }
    }

    public ImageView getVoiceIcon() {
        return ivVoiceIcon.get();
    }
}
