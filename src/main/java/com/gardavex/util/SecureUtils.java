package com.gardavex.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.gardavex.MainApplication;
import com.gardavex.model.ConfigModel;
import com.hujiang.restvolley.webapi.RestVolleyCallback;
import com.hujiang.restvolley.webapi.request.GetRequest;

import java.util.Map;

/**
 * The app's secure check: when the config names a secure URL, its answer must be the configured
 * secureId. Any other answer, or a failed request, shows secureMsg and closes the app.
 */
public class SecureUtils {

    public static void check(final Activity activity) {
        final ConfigModel config = MainApplication.getConfigModel();
        // Without a loaded config the check is skipped.
        if (config == null) {
            return;
        }
        // getSecureUrl() appends "?<time>", so an unset secure URL reads as "?<time>".
        String url = config.getSecureUrl();
        if (url.startsWith("?")) {
            return;
        }
        new GetRequest(activity).url(url).execute(new RestVolleyCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String data, Map<String, String> headers, boolean isCache,
                                  long networkTimeMs, String message) {
                // Surrounding whitespace, such as a trailing newline, is ignored; the rest must
                // equal secureId exactly, case included.
                if (data == null || !data.trim().equals(config.getSecureId())) {
                    refuse(activity, config.getSecureMsg());
                }
            }

            @Override
            public void onFail(int statusCode, String errorMsg, Map<String, String> headers, boolean isCache,
                               long networkTimeMs, String message) {
                // A failed request refuses as well, so with no connection the app closes whenever
                // a secure URL is set.
                refuse(activity, config.getSecureMsg());
            }
        });
    }

    private static void refuse(final Activity activity, String secureMsg) {
        // The answer can arrive after the activity has begun closing; no dialog is shown then.
        if (activity.isFinishing()) {
            return;
        }
        // Not cancelable, so back cannot dismiss it; only the button can, and any dismissal
        // finishes the activity.
        new AlertDialog.Builder(activity)
                .setMessage(secureMsg)
                .setCancelable(false)
                .setPositiveButton("确定", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        activity.finish();
                    }
                })
                .show();
    }
}
