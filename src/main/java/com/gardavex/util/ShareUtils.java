/*
 * Builds a plain-text send intent and opens the system chooser with it.
 */
package com.gardavex.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares a page through the system share sheet.
 */
public class ShareUtils {

    public enum ShareType {
        /** The system share chooser. */
        SYSTEM
    }

    public static void share(Context context, String text, String title, String url, ShareType type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        String body = TextUtils.isEmpty(text) ? "" : text;
        // The URL is added after a space: text "Look" and url "u" give "Look u"; empty text gives
        // just "u"; an empty url leaves the text as it is.
        if (!TextUtils.isEmpty(url)) {
            body = TextUtils.isEmpty(body) ? url : body + " " + url;
        }
        intent.putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(intent, "分享"));
    }
}
