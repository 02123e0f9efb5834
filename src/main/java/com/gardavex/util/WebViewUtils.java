package com.gardavex.util;

import android.view.ViewGroup;
import android.webkit.WebView;

public class WebViewUtils {

    /**
     * Passes the activity's "onResume" or "onPause" on to the view, so that media stops and resumes
     * with the activity.
     */
    public static void resolveWebViewPlayVideoBug(WebView webView, String method) {
        if (webView == null) {
            return;
        }
        // Any other method string does nothing.
        if ("onResume".equals(method)) {
            webView.onResume();
        } else if ("onPause".equals(method)) {
            webView.onPause();
        }
    }

    /** Detaches the view from its parent, stops it and destroys it. */
    public static void releaseWebView(WebView webView) {
        if (webView == null) {
            return;
        }
        // Detach before destroy, so the view is no longer in a window when it is destroyed.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }
}
