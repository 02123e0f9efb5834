/*
 * Writes debug-level log lines under one fixed tag.
 */
package com.gardavex.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "gardavex";

    public static void d(String message) {
        Log.d(TAG, message);
    }
}
