/*
 * Drives a browser screen for MainActivity on top of the system WebView. It loads the configured
 * home address, optionally resolving a redirect target over HTTP first, and wires touch,
 * long-press and download handling onto the web view. It also builds a bottom navigation menu from
 * ConfigModel. Page, chrome and navigation events arrive through one JSWebSettingsCallback object
 * shared by the main web view and any popup web view opened for new windows. Much of the state
 * lives on MainActivity (mUrl, mRealHomeUrl, mIsLoadingError, the loading view and the progress
 * views), and the callbacks here read and write it. File-chooser callbacks are stored when a page
 * asks for a file and answered later from onActivityResult.
 */
package com.gardavex.impl;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardavex.MainApplication;
import com.gardavex.R;
import com.gardavex.activity.MainActivity;
import com.gardavex.listener.OnWebViewExitListener;
import com.gardavex.model.ConfigModel;
import com.gardavex.model.LoadingStatus;
import com.gardavex.model.MenuBean;
import com.gardavex.util.ActionUtils;
import com.gardavex.util.DownloadPictureUtils;
import com.gardavex.util.ImageUtil;
import com.gardavex.util.NetworkUtils;
import com.gardavex.util.ToastUtils;
import com.gardavex.util.WebViewUtils;
import com.gardavex.view.AutoChangeColorImageView;
import com.gardavex.view.DisplayUtil;
import com.gardavex.view.MSWebView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hujiang.restvolley.webapi.RestVolleyCallback;
import com.hujiang.restvolley.webapi.request.GetRequest;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Map;

/**
 * Implements DownloadListener itself so that, when file downloads are enabled in the
 * configuration, the main web view's download requests are routed to onDownloadStart below.
 */
public class SystemKernelImpl extends AbstractKernelImpl implements DownloadListener {

    private static final String TAG = "MainActivity";

    private MainActivity mainActivity;
    /**
     * Main web view supplied by the activity; home loads, retries, refreshes and menu links all go
     * through it.
     */
    private MSWebView mMSWebView;
    /**
     * Popup web view created by onCreateWindow for pages that open a new window. It is null when
     * no popup is showing, and while it is non-null, back and forward actions apply to it first.
     */
    private MSWebView mNewWebView;
    private ConfigModel mConfigModel;

    /**
     * Only stores references; init must be called afterwards to start loading and to attach
     * listeners and the menu.
     */
    public SystemKernelImpl(MainActivity mainActivity, ConfigModel configModel, MSWebView webView) {
        this.mainActivity = mainActivity;
        mMSWebView = webView;
        mConfigModel = configModel;
    }

    /**
     * Copies the configured URL into the activity's mUrl, which loadUrl, requestRealUrl,
     * returnHome and the retry paths read later, then starts loading and configures the view.
     * setMediaPlaybackRequiresUserGesture exists from API 17, hence the version check; turning it
     * off lets media start without a tap.
     */
    public void init() {
        mainActivity.mUrl = mConfigModel.getUrl();
        loadUrl(mMSWebView, mainActivity.mUrl, mainActivity.mRealHomeUrl);
        mMSWebView.setBackgroundColor(Color.WHITE);
        mMSWebView.getSettings().setSavePassword(true);
        mMSWebView.setJSWebSettingsCallback(getJSWebSettingsCallback());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mMSWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        initListener();
        setMenu(mConfigModel);
    }

    /**
     * Attaches long-press, download and touch handling to the main web view; popup views get only
     * the long-press handler, from onCreateWindow.
     */
    private void initListener() {
        setOnLongClickListener(mMSWebView);
        setOnDownloadListener();
        setOnTouchListener();
    }

    /**
     * X coordinate of the last ACTION_DOWN, kept between touch events so that ACTION_UP can
     * measure the horizontal swipe distance.
     */
    private int mStartX = 0;

    /**
     * Horizontal swipes longer than 100 pixels move through history. Example: down at x=50 and up
     * at x=180 gives 130 > 100, which goes back. Up at x=120 gives 70, which does nothing.
     */
    private void setOnTouchListener() {
        if (mMSWebView != null) {
            mMSWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Every action is recorded before the switch, so the URL-loading callbacks can
                    // tell whether the latest touch action was ACTION_UP.
                    setCurrentMotionEvent(event.getAction());
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mStartX = (int) event.getX();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            int endX = (int) event.getX();
                            // Both swipe directions below are gated by the same configuration
                            // flag, isSupportRightSlideGoBack.
                            if (endX > mStartX && (endX - mStartX > 100)) {
                                //右滑 返回上一页
                                if (mConfigModel.isSupportRightSlideGoBack()) {
                                    if (mMSWebView.canGoBack()) {
                                        mMSWebView.goBack();
                                    } else {
                                        Log.i(TAG, "onTouch: 最后一页，没法后退啦");
                                    }
                                }
                            } else if (endX < mStartX && (mStartX - endX) > 100) {
                                //左滑 跳转到下一页
                                if (mConfigModel.isSupportRightSlideGoBack()) {
                                    if (mMSWebView.canGoForward()) {
                                        mMSWebView.goForward();
                                    } else {
                                        Log.i(TAG, "onTouch: 最前一页，没法前进啦");
                                    }
                                }
                            }

                            break;
                    }

                    // Returning false leaves the event to the WebView, so scrolling, taps and link
                    // clicks still work alongside the swipe check.
                    return false;
                }
            });
        }
    }

    /**
     * Registers the listener only when downloads are enabled; otherwise no download listener is
     * set here.
     */
    private void setOnDownloadListener() {
        if (mConfigModel != null && mConfigModel.isSupportDownloadFile()) {
            mMSWebView.setDownloadListener(this);
        }
    }

    /**
     * Takes the view as a parameter so popups can reuse it. The return value decides whether the
     * long press is consumed: true suppresses the WebView's own long-press handling, and false
     * lets it run.
     */
    private void setOnLongClickListener(MSWebView webView) {
        if (webView != null) {
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    boolean flag = false;
                    if (mMSWebView != null) {
                        // The hit test reads the view that was pressed, which may be the popup
                        // rather than mMSWebView.
                        final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                        if (hitTestResult != null
                                && (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE
                                || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
                            // The image URL comes from getExtra. Without it neither option has
                            // anything to fetch, so the press is left unconsumed.
                            if (mConfigModel.isSupportLongPressSavePicture() && hitTestResult.getExtra() != null) {

                                final String[] items = new String[]{"保存图片到本地", "识别二维码"};
                                AlertDialog alertDialog = new AlertDialog.Builder(mainActivity)
                                        .setTitle("请选择相应操作")
                                        .setIcon(R.drawable.icon)
                                        .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ToastUtils.getInstance().showToast(items[which]);
                                                switch (which) {
                                                    case 0:
                                                        downloadPicture(hitTestResult.getExtra());
                                                        break;
                                                    case 1:
                                                        DownloadPictureUtils.downPic(hitTestResult.getExtra(), new DownloadPictureUtils.DownFinishListener() {
                                                            @Override
                                                            public void onSuccess(String path) {
                                                                Result result = parseQRcodeBitmap(path);
                                                                if (result != null) {
                                                                    String text = result.getText();
                                                                    // Only text that starts with http, ignoring case and
                                                                    // surrounding spaces, is loaded into the main view;
                                                                    // anything else is just shown in a toast.
                                                                    if (!TextUtils.isEmpty(text) && text.trim().toLowerCase().startsWith("http") && mMSWebView != null) {
                                                                        ToastUtils.getInstance().showToast("扫描结果：" + text);
                                                                        mMSWebView.loadUrl(text);
                                                                    } else {
                                                                        ToastUtils.getInstance().showToast("扫描结果：" + text + ",不是网址，无法打开");
                                                                    }
                                                                } else {
                                                                    ToastUtils.getInstance().showToast("识别失败.");
                                                                }

                                                            }

                                                            @Override
                                                            public void onFail(int errorCode, String errorMsg) {
                                                                ToastUtils.getInstance().showToast("识别失败(" + errorCode + ")");
                                                            }
                                                        });
                                                        break;
                                                }
                                                dialog.dismiss();
                                            }
                                        }).create();
                                alertDialog.show();

                                flag = true;
                            }
                        } else if (hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                            flag = !mConfigModel.isSupportLongPressCopy();
                        }
                    }
                    return flag;
                }
            });
        }
    }

    /**
     * Downloads the image and, on success, hands the saved path to the activity's main handler as
     * message code 10002; a failure only shows a toast with the error code.
     */
    private void downloadPicture(String url) {
        DownloadPictureUtils.downPic(url, new DownloadPictureUtils.DownFinishListener() {
            @Override
            public void onSuccess(String path) {
                ToastUtils.getInstance().showToast("下载完成，保存路径：" + path);
                Message msg = Message.obtain();
                msg.what = 10002;
                msg.obj = path;
                mainActivity.mMainHandler.sendMessage(msg);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                ToastUtils.getInstance().showToast("下载失败(" + errorCode + ")");
            }
        });
    }

    /**
     * 解析二维码图片
     *
     * @param bitmapPath 本地图片绝对路径
     * @return the result
     */
    private Result parseQRcodeBitmap(String bitmapPath) {
        // Decodes in two passes: the first reads only the dimensions, and the second decodes a
        // subsampled bitmap based on height. Returns null when the file cannot be decoded or when
        // no QR code is found, because the reader's exception is caught.
        Result result = null;
        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 先获取原大小
        BitmapFactory.decodeFile(bitmapPath, options);
        // Integer division picks the sample size from height alone. Example: a 1200 px tall image
        // gives 3, while a 300 px image gives 0, which is raised to 1 below. If the bounds pass
        // fails, outHeight is -1 and the size also ends up at 1.
        options.inSampleSize = options.outHeight / 400;
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1;
        }
        // Must be reset; otherwise the second decodeFile would again fill in dimensions only and
        // return no bitmap.
        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, options);

        if (bitmap != null) {
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeReader reader = new QRCodeReader();
            try {
                result = reader.decode(binaryBitmap, hints);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Adapts an Android Bitmap to ZXing's grayscale input by turning each pixel into one luminance
     * byte. The bytes are stored row by row, width times height in total.
     */
    public class RGBLuminanceSource extends LuminanceSource {
        private byte bitmapPixels[];

        protected RGBLuminanceSource(Bitmap bitmap) {
            super(bitmap.getWidth(), bitmap.getHeight());
            // 首先，要取得该图片的像素数组内容
            int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
            this.bitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());
            for (int i = 0; i < data.length; i++) {
                // Luminance is (R + 2G + B) / 4, and alpha is ignored. Example: pixel 0xFF336699
                // has R=51, G=102, B=153, giving (51 + 204 + 153) / 4 = 102. Pure white gives 255,
                // which is stored as byte -1 and read by ZXing as unsigned.
                this.bitmapPixels[i] = (byte) ((((data[i] >> 16) & 0xff) + ((data[i] >> 8) & 0xff) * 2 + (data[i] & 0xff)) / 4);
            }
        }

        // 重写getMatrix()方法或者getRow()方法
        @Override
        public byte[] getMatrix() {
            return bitmapPixels;
        }

        @Override
        public byte[] getRow(int y, byte[] row) {
            // Row y starts at offset y * width in the flat array; the caller's row array must hold
            // at least width bytes.
            System.arraycopy(bitmapPixels, y * getWidth(), row, 0, getWidth());
            return row;
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            mainActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back order: the popup goes back first, and is closed when it has no history left. Otherwise
     * the main view goes back, and only when the main view cannot go back is exitListener told to
     * exit.
     */
    public void onBackPressed(OnWebViewExitListener exitListener) {
        if (mNewWebView != null) {
            if (mNewWebView.canGoBack()) {
                mNewWebView.goBack();
            } else {
                mainActivity.mWebViewLayout.removeView(mNewWebView);
                mNewWebView = null;
            }
        } else {
            String currentUrl = mMSWebView.getUrl();
            if (mMSWebView != null && mMSWebView.canGoBack()) {
                // Counts how many entries at the end of the history share the current URL. It
                // walks down from the last entry and stops at the first one that differs, so
                // repeated loads of the same page are skipped in one step. Example: history [A, B,
                // B, B] with current B gives number 3, and goBackOrForward(-3) lands on A.
                WebBackForwardList webBackForwardList = mMSWebView.copyBackForwardList();
                if (webBackForwardList != null && webBackForwardList.getCurrentIndex() > 0) {
                    int number = 0;
                    for (int i = webBackForwardList.getSize() - 1; i >= 0; i--) {
                        WebHistoryItem webHistoryItem = webBackForwardList.getItemAtIndex(i);
                        String historyUrl = null;
                        if (webHistoryItem != null) {
                            historyUrl = webHistoryItem.getUrl();
                        }

                        if (TextUtils.equals(historyUrl, currentUrl)) {
                            number++;
                        } else {
                            break;
                        }

                    }

                    if (number > 0) {
                        // When every entry equals the current URL there is no different page to
                        // return to, so the screen exits instead.
                        if (number == webBackForwardList.getSize()) {
                            if (exitListener != null) {
                                exitListener.onExit();
                            }
                            //退出
                        } else {
                            mMSWebView.goBackOrForward(-number);
                        }
                    } else {
                        // number stays 0 when the last entry differs from the current URL, for
                        // instance when the current page is not the newest entry; then a single
                        // plain step back is taken.
                        mMSWebView.goBack();
                    }
                }

            } else {
                if (exitListener != null) {
                    exitListener.onExit();
                }
            }
        }
    }

    /**
     * Window state saved by onShowCustomView before going full screen, and restored by
     * onHideCustomView.
     */
    private int mOriginalSystemUiVisibility;
    private int mOriginalOrientation;
    /**
     * Pending callback from the older openFileChooser variants; it receives a single Uri or null.
     */
    private ValueCallback mUploadMessage;
    /**
     * Request code used by every chooser launched below; only onActivityResultAboveL checks it.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1;

    /**
     * The activity must forward its results here. Returns at once when no chooser is pending. The
     * newer array callback takes priority. Otherwise the legacy callback gets the picked Uri, or
     * null when the pick was cancelled or no intent came back, and is then cleared so the next
     * request starts fresh.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (mUploadMessage == null && mUploadCallbackAboveL == null) return;
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        if (mUploadCallbackAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, intent);
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    /**
     * Pending callback from the API 21 openFileChooser; it expects an array of Uris or null.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    /**
     * Reloads only the main view, even while a popup is showing; refreshView below reloads the
     * popup instead when one exists.
     */
    public void refresh() {
        if (mMSWebView != null) {
            mMSWebView.reload();
        }
    }

    /**
     * Follows the same popup-first rule as onBackPressed but never exits: at the start of the main
     * view's history nothing happens.
     */
    public void last() {
        if (mNewWebView != null) {
            if (mNewWebView.canGoBack()) {
                mNewWebView.goBack();
            } else {
                mainActivity.mWebViewLayout.removeView(mNewWebView);
                mNewWebView = null;
            }
        } else {


            if (mMSWebView.canGoBack()) {
                mMSWebView.goBack();
            }
        }
    }

    /**
     * Goes forward in the popup whenever one exists, even if only the main view could move
     * forward.
     */
    public void next() {
        if (mNewWebView != null) {
            if (mNewWebView.canGoForward()) {
                mNewWebView.goForward();
            }
        } else {
            if (mMSWebView.canGoForward()) {
                mMSWebView.goForward();
            }
        }
    }

    /**
     * Drops any popup and reloads the home address through loadUrl, so the redirect-resolution
     * rule applies again.
     */
    public void returnHome() {
        mainActivity.mWebViewLayout.removeView(mNewWebView);
        mNewWebView = null;
        loadUrl(mMSWebView, mainActivity.mUrl, mainActivity.mRealHomeUrl);
    }

    public void refreshView() {
        if (mNewWebView != null) {
            mNewWebView.reload();
        } else {
            mMSWebView.reload();
        }
    }

    /**
     * Reloads the home address, picking up any change the activity made to mUrl or mRealHomeUrl.
     */
    public void updateUrl() {
        loadUrl(mMSWebView, mainActivity.mUrl, mainActivity.mRealHomeUrl);
    }

    /**
     * Clears the error flag first, so the next onPageFinished reports success unless a new error
     * arrives. The current URL is loaded again with loadUrl rather than reload. With no current
     * URL, the home address is loaded instead.
     */
    public void onRetry() {
        mainActivity.mIsLoadingError = false;
        String currentUrl = mMSWebView == null ? "" : mMSWebView.getUrl();
        if (!TextUtils.isEmpty(currentUrl)) {
            if (mMSWebView != null) {
                mMSWebView.loadUrl(currentUrl);
            }
        } else {
            loadUrl(mMSWebView, mainActivity.mUrl, mainActivity.mRealHomeUrl);
        }
    }

    /**
     * Takes one step back only when swipe navigation is enabled in the configuration.
     */
    public void slide() {
        if (mConfigModel != null && mConfigModel.isSupportRightSlideGoBack()) {
            if (mMSWebView != null) {
                if (mMSWebView.canGoBack()) {
                    mMSWebView.goBack();
                }
            }
        }

    }

    /**
     * Does the same as onRetry but leaves the activity's error flag untouched.
     */
    public void onRefresh() {
        String currentUrl = mMSWebView == null ? "" : mMSWebView.getUrl();
        if (!TextUtils.isEmpty(currentUrl)) {
            if (mMSWebView != null) {
                mMSWebView.loadUrl(currentUrl);
            }
        } else {
            loadUrl(mMSWebView, mainActivity.mUrl, mainActivity.mRealHomeUrl);
        }
    }

    public void onTouch() {

    }

    /**
     * Passes the main view and the event name to WebViewUtils; the popup view is not passed.
     */
    public void onResume() {
        WebViewUtils.resolveWebViewPlayVideoBug(mMSWebView, "onResume");
    }

    /**
     * Releases both web views and shows the exit message; neither view should be used after this.
     */
    public void onDestroy() {
        WebViewUtils.releaseWebView(mMSWebView);
        WebViewUtils.releaseWebView(mNewWebView);
        ToastUtils.getInstance().showToast(MainApplication.getApplication().getString(R.string.you_have_exit_app));
    }

    public void onPause() {
        WebViewUtils.resolveWebViewPlayVideoBug(mMSWebView, "onPause");
    }

    /**
     * 加载URL，考虑配置文件中是否加载重定向的地址。
     */
    public void loadUrl(WebView webView, String url, String realHomeUrl) {
        if (webView != null) {
            if (mConfigModel != null) {
                if (mConfigModel.isLoadRealAddressByUrl()) {
                    if (!TextUtils.isEmpty(realHomeUrl)) {
                        webView.loadUrl(realHomeUrl);
                    } else {
                        requestRealUrl();
                    }
                } else {
                    webView.loadUrl(url);
                }
            } else {
                webView.loadUrl(url);
            }
        }
    }

    private void requestRealUrl() {
        // Runs only for a non-empty mUrl that starts with http. The response body must itself
        // start with http to be loaded; any other body, or a failed request, puts the loading view
        // into its error state.
        if (mainActivity != null && !TextUtils.isEmpty(mainActivity.mUrl)) {
            if (mainActivity == null || mainActivity.mUrl == null || mainActivity.mUrl.startsWith("http")) {
                GetRequest getRequest = new GetRequest(mainActivity);
                getRequest.url(mainActivity.mUrl);
                getRequest.execute(new RestVolleyCallback<String>() {
                    @Override
                    public void onSuccess(int code, String responseString, Map<String, String> headers, boolean isNewData, long localExpireTimeMs, String cacheData) {
                        if (TextUtils.isEmpty(responseString) || !responseString.startsWith("http")) {
                            mainActivity.mLoadingView.updateStatus(LoadingStatus.STATUS_ERROR, mainActivity.getString(R.string.web_browser_loading_fail));
                        } else {
                            // Cached on the activity so that later loadUrl calls pass it back as
                            // realHomeUrl and skip the request.
                            mainActivity.mRealHomeUrl = responseString;
                            mMSWebView.loadUrl(mainActivity.mRealHomeUrl);
                        }
                    }

                    @Override
                    public void onFail(int errorCode, String errorMsg, Map<String, String> headers, boolean isCache, long localExpireTimeMs, String cacheData) {
                        mainActivity.mLoadingView.updateStatus(LoadingStatus.STATUS_ERROR, mainActivity.getString(R.string.web_browser_loading_fail));
                    }
                });
            }
        }
    }

    @NonNull
    private MSWebView.JSWebSettingsCallback getJSWebSettingsCallback() {
        // One callback object serves the main view and every popup, so its fields, such as the
        // custom view state, are shared between them.
        return new MSWebView.JSWebSettingsCallback() {
            @Override
            public void openFileChooser(ValueCallback uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mainActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
            }

            @Override
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");//无类型限制
                mainActivity.startActivityForResult(Intent.createChooser(intent, "File Browser"), FILE_CHOOSER_RESULT_CODE);
            }

            @Override
            public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mainActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);

            }

            private View mCustomView;
            private WebChromeClient.CustomViewCallback mCustomViewCallback;
            private int mOriginOrientation;

            @Override
            public boolean openFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("*/*");
                mainActivity.startActivityForResult(Intent.createChooser(intent, "File Browser"), FILE_CHOOSER_RESULT_CODE);
                return true;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                mainActivity.mWebViewLayout.removeView(mNewWebView);
                mNewWebView = new MSWebView(mainActivity);
                mNewWebView.setLayoutParams(new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                mNewWebView.setJSWebSettingsCallback(this);

                setOnLongClickListener(mNewWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(mNewWebView);
                resultMsg.sendToTarget();
                mainActivity.mWebViewLayout.addView(mNewWebView);

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Reset at the start of each page so an error from an earlier page does not mark
                // this one as failed; onReceivedError may set it again before onPageFinished runs.
                mainActivity.mIsLoadingError = false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Records the finished URL, then picks the loading view state from the error flag;
                // a network check tells a page error apart from missing connectivity.
                mainActivity.mFailingUrl = url;
                if (mainActivity.mIsLoadingError) {
                    //网络是否能用
                    if (NetworkUtils.isNetWorkAvailable(mainActivity)) {
                        mainActivity.mLoadingView.updateStatus(LoadingStatus.STATUS_ERROR, mainActivity.getString(R.string.web_browser_loading_fail));
                    } else {
                        mainActivity.mLoadingView.updateStatus(LoadingStatus.STATUS_NETWORK_ERROR, mainActivity.getString(R.string.web_browser_loading_fail_no_network));
                    }
                } else {
                    mainActivity.mLoadingView.updateStatus(LoadingStatus.STATUS_GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                // Cancels the navigation unless the most recently recorded touch action is
                // ACTION_UP; the String overload below applies the same rule.
                if (mCurrentMotionEvent != MotionEvent.ACTION_UP) {
                    return true;
                }
                // Below API 21 this overload returns false, letting the WebView load the URL
                // itself. From API 21, an empty or missing URL is cancelled, and scheme handling
                // applies only when isSupportScheme is set; otherwise the WebView loads the URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request != null && request.getUrl() != null && !TextUtils.isEmpty(request.getUrl().toString())) {
                        String url = request.getUrl().toString();
                        Log.e("rkk", "shouldOverrideUrlLoading: " + url);
                        if (mConfigModel != null && mConfigModel.isSupportScheme()) {
                            if (url.startsWith("http")) {
                                // An http URL containing this host is loaded explicitly in the
                                // same view; other http URLs fall through to false and load
                                // normally.
                                if (url.contains("wpa.qq.com")) {
                                    webView.loadUrl(url);
                                    return true;
                                }
                            } else if (url.startsWith("intent://")) {
                                String[] intentArrays = url.split(";");
                                if (intentArrays.length > 1) {
                                    String[] schemeArrays = intentArrays[1].split("=");
                                    if (schemeArrays.length > 1) {
                                        String scheme = intentArrays[0].replace("intent://", schemeArrays[1] + "://");
                                        return openScheme(scheme);
                                    }
                                }
                            } else if (url.startsWith("mqqwpa://")) {
                                try {
                                    URI uri = new URI(url);
                                    String query = uri.getQuery();
                                    if (query != null) {
                                        String[] temp = query.split("&");
                                        for (int i = 0; i < temp.length; i++) {
                                            String[] map = temp[i].split("=");
                                            if (map.length >= 2 && TextUtils.equals(map[0], "uin")) {
                                                String result = "mqqwpa://im/chat?uin=" + map[1];
                                                if (openScheme(result)) {
                                                    return true;
                                                }

                                            }
                                        }
                                    }
                                    return true;
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    // Any other scheme is offered to an external app when one
                                    // resolves. The navigation is cancelled either way, so the
                                    // WebView does not try to load it.
                                    Intent it = createViewIntent(url);
                                    if (it.resolveActivity(mainActivity.getPackageManager()) != null) {
                                        mainActivity.startActivity(it);
                                        return true;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                return true;
                            }
                        }
                    } else {
                        return true;
                    }
                }


                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.e("rkk", "shouldOverrideUrlLoading: " + mCurrentMotionEvent);
                if (mCurrentMotionEvent != MotionEvent.ACTION_UP) {
                    return true;
                }
                Log.e("rkk", "shouldOverrideUrlLoading: " + url);
                if (mConfigModel != null && mConfigModel.isSupportScheme()) {
                    if (url.startsWith("http")) {
                        if (url.contains("wpa.qq.com")) {
                            view.loadUrl(url);
                            return true;
                        }
                    } else if (url.startsWith("intent://")) {
                        String[] intentArrays = url.split(";");
                        if (intentArrays.length > 1) {
                            String[] schemeArrays = intentArrays[1].split("=");
                            if (schemeArrays.length > 1) {
                                String scheme = intentArrays[0].replace("intent://", schemeArrays[1] + "://");
                                return openScheme(scheme);
                            }
                        }
                    } else if (url.startsWith("mqqwpa://")) {
                        try {
                            URI uri = new URI(url);
                            String query = uri.getQuery();
                            if (query != null) {
                                String[] temp = query.split("&");
                                for (int i = 0; i < temp.length; i++) {
                                    String[] map = temp[i].split("=");
                                    if (map.length >= 2 && TextUtils.equals(map[0], "uin")) {
                                        String result = "mqqwpa://im/chat?uin=" + map[1];
                                        if (openScheme(result)) {
                                            return true;
                                        }

                                    }
                                }
                            }
                            return true;
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            Intent it = createViewIntent(url);
                            if (it.resolveActivity(mainActivity.getPackageManager()) != null) {
                                mainActivity.startActivity(it);
                                return true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return true;
                    }
                }

                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Returning null lets the WebView fetch the resource itself.
                return null;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.startsWith("http") || url.startsWith("https")) {
                } else if (mConfigModel != null && mConfigModel.isSupportScheme()) {
                    //其他协议
                    openScheme(url);
                }
                return null;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mConfigModel != null && mConfigModel.isSupportPullToRefresh()) {
                    if (newProgress == 100) {
                        mainActivity.mSwipeLayout.setRefreshing(false);
                        mainActivity.mProgressBar.setVisibility(View.GONE);
                    } else {
                        if (!mainActivity.mSwipeLayout.isRefreshing()) {
                            mainActivity.mSwipeLayout.setRefreshing(true);
                        }

                        if (mConfigModel.getLoadingAnimationType() == 1) {
                            mainActivity.mProgressBar.setVisibility(View.VISIBLE);
                            mainActivity.mProgressBar.setProgress(newProgress);
                        } else {
                            mainActivity.mProgressBar.setVisibility(View.GONE);
                        }
                    }
                }

                if (mConfigModel != null && mConfigModel.getLoadingAnimationType() == 1) {
                    if (newProgress == 100) {
                        mainActivity.mProgressBar.setVisibility(View.GONE);
                    } else {
                        if (mConfigModel.getLoadingAnimationType() == 1) {
                            mainActivity.mProgressBar.setVisibility(View.VISIBLE);
                            mainActivity.mProgressBar.setProgress(newProgress);
                        } else {
                            mainActivity.mProgressBar.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // An error for a non-http URL is treated as a link for another app, which is
                // opened when an activity resolves. An http error only sets the flag that
                // onPageFinished turns into an error or no-network status.
                if (!failingUrl.startsWith("http")) {
                    //其他
                    try {
                        Intent it = createViewIntent(failingUrl);
                        if (it.resolveActivity(mainActivity.getPackageManager()) != null) {
                            mainActivity.startActivity(it);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    mainActivity.mIsLoadingError = true;

                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return false;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return false;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return false;
            }

            @Override
            public boolean onJsTimeout() {
                return false;
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return false;
            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                if (mCustomView != null) {
                    onHideCustomView();
                } else {
                    // 1. Stash the current state
                    mCustomView = view;
                    mOriginalSystemUiVisibility = mainActivity.getWindow().getDecorView().getSystemUiVisibility();
                    mOriginalOrientation = mainActivity.getRequestedOrientation();
                    // 2. Stash the custom view callback
                    mCustomViewCallback = callback;
                    // 3. Add the custom view to the view hierarchy
                    FrameLayout decor = (FrameLayout) mainActivity.getWindow().getDecorView();
                    if (decor != null && mCustomView != null) {
                        decor.addView(mCustomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    // 4. Change the state of the window
                    if (mainActivity.getWindow() != null && mainActivity.getWindow().getDecorView() != null) {
                        // API 16 to 18 use the fullscreen layout flags, and lower levels only hide
                        // navigation. API 19 and up add SYSTEM_UI_FLAG_IMMERSIVE, so the bars stay
                        // hidden until the user swipes from an edge.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            mainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                            mainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                        } else {
                            mainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
                        }
                    }
                    mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }

            @Override
            public void onHideCustomView() {
                FrameLayout decor = (FrameLayout) mainActivity.getWindow().getDecorView();
                if (decor != null && mCustomView != null) {
                    decor.removeView(mCustomView);
                }
                mCustomView = null;
                if (mainActivity.getWindow() != null && mainActivity.getWindow().getDecorView() != null) {
                    mainActivity.getWindow().getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);
                }
                mainActivity.setRequestedOrientation(mOriginalOrientation);
                if (mCustomViewCallback != null) {
                    mCustomViewCallback.onCustomViewHidden();
                    mCustomViewCallback = null;
                }
            }

        };
    }

    /**
     * Builds a browsable ACTION_VIEW intent for the URI and clears any component and selector, so
     * only the URI decides which app handles it. setSelector exists from API 15, hence the version
     * check.
     */
    private Intent createViewIntent(String url) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        it.addCategory(Intent.CATEGORY_BROWSABLE);
        it.setComponent(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            it.setSelector(null);
        }
        return it;
    }

    /**
     * Starts an external activity only when one resolves and swallows any exception. Returns true
     * in every case, and callers pass that on to cancel the WebView navigation.
     */
    private boolean openScheme(String scheme) {
        try {
            Intent it = createViewIntent(scheme);
            if (it.resolveActivity(mainActivity.getPackageManager()) != null) {
                mainActivity.startActivity(it);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Builds the bottom navigation only when the menu is non-empty and navigation is enabled;
     * otherwise mBottomMenu is left as it was. Color strings must be accepted by Color.parseColor,
     * which throws on input it cannot parse.
     */
    public void setMenu(ConfigModel configModel) {
        //设置菜单图标
        if (configModel != null) {
            if (configModel.getMenu() != null && configModel.getMenu().size() > 0) {
                if (configModel.isSupportNavigator()) {
                    mainActivity.mBottomMenu.removeAllViews();
                    mainActivity.mBottomMenu.setBackgroundColor(Color.parseColor(configModel.getMenuBackgroundColor()));
                    int childCount = configModel.getMenu().size();
                    for (int i = 0; i < childCount; i++) {
                        LinearLayout linearLayout = new LinearLayout(mainActivity);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);

                        // Each item gets an equal share of the screen width; for example, 1080 px
                        // across 4 items gives 270 px each.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtil.getScreenSize().x / childCount, LinearLayout.LayoutParams.MATCH_PARENT);

                        linearLayout.setLayoutParams(lp);

                        AutoChangeColorImageView imageView = new AutoChangeColorImageView(mainActivity);
                        ViewGroup.LayoutParams imageLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(36));
                        // Icons are looked up by drawable name. If no drawable exists under the
                        // name plus _press, the normal one is used. A normal id of 0 means the
                        // item gets no image.
                        int normalRes = mainActivity.getResources().getIdentifier(configModel.getMenu().get(i).getIcon(), "drawable", mainActivity.getPackageName());
                        int pressedRes = mainActivity.getResources().getIdentifier(configModel.getMenu().get(i).getIcon() + "_press", "drawable", mainActivity.getPackageName());
                        if (pressedRes == 0) {
                            pressedRes = normalRes;
                        }
                        int padding = 0;
                        if (normalRes != 0) {
                            // The first item starts with its pressed icon, marking it as selected.
                            imageView.setImageResource(i == 0 ? pressedRes : normalRes);
                            padding = DisplayUtil.dp2px(4);
                            imageView.setPadding(padding, padding, padding, padding);
                            imageView.setResourceId(i == 0 ? pressedRes : normalRes);
                            imageView.setNormalColor(configModel.getMenuTextColor());
                            imageView.setPressedColor(configModel.getMenuPressedTextColor());
                            linearLayout.addView(imageView, imageLayoutParams);
                            if (!TextUtils.isEmpty(configModel.getMenuTextColor())) {
                                ImageUtil.setImageColor(imageView, Color.parseColor(configModel.getMenuTextColor()));
                            }
                        }

                        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
                        if (!TextUtils.isEmpty(configModel.getMenu().get(i).getText())) {
                            TextView textView = new TextView(mainActivity);
                            textView.setText(mConfigModel.getMenu().get(i).getText());

                            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(26)));
                            textView.setGravity(Gravity.CENTER);
                            textView.setTextSize(14);
                            textView.setMaxLines(1);
                            // padding is 4dp only when an icon was added, so text under an icon
                            // gets bottom spacing and a text-only item gets none.
                            textView.setPadding(0, 0, 0, padding);
                            if (!TextUtils.isEmpty(mConfigModel.getMenuTextColor())) {
                                textView.setTextColor(Color.parseColor(mConfigModel.getMenuTextColor()));
                            }

                            linearLayout.addView(textView);

                        }
                        mainActivity.mBottomMenu.addView(linearLayout);

                    }
                    mainActivity.mBottomMenu.setPadding(0, DisplayUtil.dp2px(6), 0, DisplayUtil.dp2px(6));
                    mainActivity.mBottomMenu.invalidate();
                    mainActivity.mBottomMenu.setVisibility(View.VISIBLE);

                    // Listeners are attached only after all items exist, because each click
                    // repaints every sibling; position is captured per item to pick its menu
                    // entry.
                    for (int i = 0; i < mainActivity.mBottomMenu.getChildCount(); i++) {
                        final View view = mainActivity.mBottomMenu.getChildAt(i);

                        final int position = i;
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mainActivity != null) {
                                    //设置图标不同状态
                                    for (int j = 0; j < mainActivity.mBottomMenu.getChildCount(); j++) {
                                        if(j < mainActivity.mBottomMenu.getChildCount()){
                                            LinearLayout ll = (LinearLayout) mainActivity.mBottomMenu.getChildAt(j);
                                            if(ll != null && ll.getChildCount() > 0){
                                                View view1 = ll.getChildAt(0);
                                                if(view1 != null && view1 instanceof ImageView){
                                                    ImageView iv = (ImageView) view1;
                                                    if(j < configModel.getMenu().size()){
                                                        MenuBean menuBean = configModel.getMenu().get(j);
                                                        int normalRes = mainActivity.getResources().getIdentifier(menuBean.getIcon(), "drawable", mainActivity.getPackageName());
                                                        int pressedRes = mainActivity.getResources().getIdentifier(menuBean.getIcon() + "_press", "drawable", mainActivity.getPackageName());
                                                        if (pressedRes == 0) {
                                                            pressedRes = normalRes;
                                                        }
                                                        // Every item except the clicked one gets its normal
                                                        // icon. The clicked one gets its pressed icon, or
                                                        // the normal one when no pressed drawable exists.
                                                        if(j != position){
                                                            pressedRes = normalRes;
                                                        }
                                                        if(pressedRes != 0){
                                                            iv.setImageResource(pressedRes);
                                                            if (!TextUtils.isEmpty(configModel.getMenuTextColor())) {
                                                                ImageUtil.setImageColor(iv, Color.parseColor(configModel.getMenuTextColor()));
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    String link = configModel.getMenu().get(position).getLink();

                                    if (!TextUtils.isEmpty(link)) {
                                        // Links starting with @ are actions handed to ActionUtils;
                                        // any other link is loaded as a URL in the main view,
                                        // never in the popup.
                                        if (link.startsWith("@")) {
                                            ActionUtils.doAction(link, mainActivity);
                                        } else {
                                            if (mMSWebView != null) {
                                                mMSWebView.loadUrl(link);
                                            }
                                        }
                                    }

                                }
                            }
                        });
                    }


                }

            }
        }
    }
}
