/*
 * Debug helpers: one tells whether the app was built debuggable, and the other shows a dialog with
 * the loaded configuration's identity fields and the installed version name.
 */
package com.gardavex.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;

import com.gardavex.MainApplication;
import com.gardavex.model.ConfigModel;

public class DebugUtils {

    /**
     * True only when the application info carries the debuggable flag.
     */
    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Shows the loaded config's identity and the app's version.
     */
    public static void showDebugInfo(Activity activity) {
        ConfigModel config = MainApplication.getConfigModel();
        String versionName = "";
        // If the lookup fails, the version stays empty and the dialog is still shown.
        try {
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        StringBuilder info = new StringBuilder();
        // Before the configuration has loaded, the dialog shows only the version line.
        if (config != null) {
            info.append("name: ").append(config.getName())
                    .append("\nappVersion: ").append(config.getAppVersion())
                    .append("\npackageName: ").append(config.getPackageName())
                    .append("\nurl: ").append(config.getUrl())
                    .append("\nwebViewType: ").append(config.getWebViewType()).append('\n');
        }
        info.append("versionName: ").append(versionName);
        // The button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle("Debug")
                .setMessage(info)
                .setPositiveButton("确定", null)
                .show();
    }
}
