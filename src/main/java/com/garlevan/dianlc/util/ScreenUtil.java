/*
 * Reads the screen width in pixels and converts dip to pixels with rounding; at density 1.5, 10
 * dip gives 15.
 */
package com.garlevan.dianlc.util;

import android.content.Context;

/**
 * 屏幕尺寸
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
