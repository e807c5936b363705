package com.liji.imagezoom.widget;

import android.widget.ImageView;

/**
 * Stand-in for the imagezoom library's PhotoViewAttacher (not served): hands on to the served
 * PhotoView 1.2.4 attacher, which does the zooming.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

    public PhotoViewAttacher(ImageView imageView) {
        super(imageView);
    }
}
