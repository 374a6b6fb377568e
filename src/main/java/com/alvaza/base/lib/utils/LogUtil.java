/*
 * Thin wrappers over android.util.Log that log a null message as the text "null" and use a fixed
 * tag when none is given.
 */
package com.alvaza.base.lib.utils;

import android.util.Log;

public final class LogUtil {
    private static final String TAG = "AlvaZa";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
