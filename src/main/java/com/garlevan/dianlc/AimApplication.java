/*
 * Initialises xUtils once when the process starts, before any page or ImageLoader calls into it.
 */
package com.garlevan.dianlc;

import android.app.Application;

import org.xutils.x;

/**
 * 应用入口：初始化 xUtils
 */
public class AimApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
