/*
 * Loads an image from url into an ImageView through xUtils, which AimApplication initialises at
 * startup, and reports to callback.
 */
package com.garlevan.dianlc.c;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 图片加载，交给 xUtils
 */
public class ImageLoader {

    public static void display(ImageView imageView, String url, Callback.CommonCallback<Drawable> callback) {
        x.image().bind(imageView, url, callback);
    }
}
