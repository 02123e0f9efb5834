/*
 * Small message helpers: a singleton that shows short toasts on the application context, and
 * static helpers for a dialog whose single button only dismisses it and for a toast on a given
 * context.
 */
package com.gardavex.util;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.gardavex.MainApplication;

/**
 * Short toasts on the application context, and the tip dialog.
 */
public class ToastUtils {

    private static final ToastUtils INSTANCE = new ToastUtils();

    public static ToastUtils getInstance() {
        return INSTANCE;
    }

    public void showToast(String message) {
        // Uses the application context, so MainApplication.onCreate must have run first.
        Toast.makeText(MainApplication.getApplication(), message, Toast.LENGTH_SHORT).show();
    }

    public static void showTip(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show();
    }

    /**
     * Shows a plain short system toast on the given context instead of the application context.
     */
    public static void showQMUIToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
