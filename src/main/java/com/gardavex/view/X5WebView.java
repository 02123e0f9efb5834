/*
 * A WebView subclass that applies fixed script and window settings, plus a zoom flag read from the
 * app's ConfigModel, when it is constructed. It then installs two inner clients that forward page,
 * request, error, file-chooser, window, console and JavaScript dialog events to one
 * JSWebSettingsCallback. Both clients read the same callback field at each event, so the callback
 * can be set or replaced at any time after construction. While the field is null, void events are
 * dropped and each event that returns a value falls back to a fixed default, which is noted at
 * each override. Zoom is read only once in init, so a later change to the config does not affect a
 * view that already exists.
 */
package com.gardavex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.gardavex.MainApplication;
import com.gardavex.model.ConfigModel;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The Tencent X5 WebView (the system WebView inside it while no X5 core is installed). Its clients hand every page event to the JSWebSettingsCallback that the kernel
 * sets.
 */
public class X5WebView extends WebView {

    /**
     * Its methods mirror the WebViewClient and WebChromeClient events, and each boolean or
     * response it returns is handed back to the web view as the client's answer.
     */
    public interface JSWebSettingsCallback {
        void openFileChooser(ValueCallback<Uri> uploadMsg);

        void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType);

        void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture);

        boolean openFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                WebChromeClient.FileChooserParams fileChooserParams);

        boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

        void onPageStarted(WebView view, String url, Bitmap favicon);

        void onPageFinished(WebView view, String url);

        void onReceivedTitle(WebView view, String title);

        boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request);

        boolean shouldOverrideUrlLoading(WebView view, String url);

        WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

        WebResourceResponse shouldInterceptRequest(WebView view, String url);

        void onProgressChanged(WebView view, int newProgress);

        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

        boolean onConsoleMessage(ConsoleMessage consoleMessage);

        boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);

        boolean onJsAlert(WebView view, String url, String message, JsResult result);

        boolean onJsConfirm(WebView view, String url, String message, JsResult result);

        boolean onJsTimeout();

        boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result);

        void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback);

        void onHideCustomView();
    }

    /**
     * Null until setJSWebSettingsCallback is called; the clients check it on every event instead
     * of capturing it at install time.
     */
    private JSWebSettingsCallback mCallback;

    public X5WebView(Context context) {
        super(context);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setJSWebSettingsCallback(JSWebSettingsCallback callback) {
        mCallback = callback;
    }

    /**
     * Called by both constructors, so every instance gets the same settings and clients.
     */
    private void init() {
        ConfigModel config = MainApplication.getConfigModel();
        // With no loaded config, zoom stays off.
        boolean zoom = config != null && config.isSupportZoom();
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together with multiple-window support, this sends script window.open calls to
        // onCreateWindow instead of loading them in this view.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        settings.setSupportZoom(zoom);
        settings.setBuiltInZoomControls(zoom);
        // Pinch zoom only: the on-screen zoom buttons stay hidden even when the built-in controls
        // are enabled.
        settings.setDisplayZoomControls(false);
        // The clients go in after the settings, and both route through mCallback.
        setWebViewClient(new Client());
        setWebChromeClient(new ChromeClient());
    }

    private class Client extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (mCallback != null) {
                mCallback.onPageStarted(view, url, favicon);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (mCallback != null) {
                mCallback.onPageFinished(view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Without a callback, false lets the web view load the URL itself.
            return mCallback != null && mCallback.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return mCallback != null && mCallback.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // A response from the callback takes priority; a null from it, or a missing callback,
            // falls through to the default.
            WebResourceResponse response = mCallback == null ? null : mCallback.shouldInterceptRequest(view, request);
            // The platform's default hands the request on to the url form.
            return response != null ? response : super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Null tells the web view to fetch the resource normally.
            return mCallback == null ? null : mCallback.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (mCallback != null) {
                mCallback.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }

    private class ChromeClient extends WebChromeClient {
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            if (mCallback != null) {
                mCallback.openFileChooser(uploadMsg);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            if (mCallback != null) {
                mCallback.openFileChooser(uploadMsg, acceptType);
            }
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            if (mCallback != null) {
                mCallback.openFileChooser(uploadMsg, acceptType, capture);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // False tells the web view that no chooser was shown; when the callback returns true,
            // it takes on the duty of answering filePathCallback.
            return mCallback != null && mCallback.openFileChooser(webView, filePathCallback, fileChooserParams);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            // False means no new window is created, so the transport in resultMsg is never filled.
            return mCallback != null && mCallback.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (mCallback != null) {
                mCallback.onReceivedTitle(view, title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (mCallback != null) {
                mCallback.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // False leaves the message to the web view's own handling.
            return mCallback != null && mCallback.onConsoleMessage(consoleMessage);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // False in this method and in the alert and confirm handlers below lets the web view
            // show its own dialog.
            return mCallback != null && mCallback.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return mCallback != null && mCallback.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return mCallback != null && mCallback.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsTimeout() {
            // Unlike every other boolean here, this one defaults to true when no callback is set.
            return mCallback == null || mCallback.onJsTimeout();
        }

        @Override
        public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
            return mCallback != null && mCallback.onJsBeforeUnload(view, url, message, result);
        }

        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
            if (mCallback != null) {
                // The custom view (for example a fullscreen video) goes to the callback; with no
                // callback it is not shown by this client.
                mCallback.onShowCustomView(view, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            if (mCallback != null) {
                mCallback.onHideCustomView();
            }
        }
    }
}
