/*
 * Reads and writes strings in one private SharedPreferences file; a missing key reads as an empty
 * string, and apply writes to disk in the background.
 */
package com.garlevan.dianlc.util;

import android.content.Context;

/**
 * 本地保存的字符串
 */
public class PreferenceUtil {
    private static final String NAME = "dianlc";

    public static String getString(String key, Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putString(String key, String value, Context context) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
