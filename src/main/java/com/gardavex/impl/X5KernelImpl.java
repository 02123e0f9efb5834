/*
 * Drives the app's X5 web view on behalf of MainActivity. It loads the configured home page, first
 * resolving the page's real address over HTTP when the configuration asks for it. Swipes, long
 * presses and bottom-menu taps become navigation, picture saving or QR decoding. Web-view
 * callbacks for file upload, popup windows, full-screen video, external schemes, progress and load
 * errors are routed back into the activity's shared fields and views. A popup view can sit above
 * the main view, and back, previous, next and refreshView act on the popup while it exists.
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
import android.webkit.WebChromeClient;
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
import com.gardavex.util.ActionUtils;
import com.gardavex.util.DownloadPictureUtils;
import com.gardavex.util.ImageUtil;
import com.gardavex.util.NetworkUtils;
import com.gardavex.util.ToastUtils;
import com.gardavex.util.X5WebViewUtils;
import com.gardavex.view.AutoChangeColorImageView;
import com.gardavex.view.DisplayUtil;
import com.gardavex.view.X5WebView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hujiang.restvolley.webapi.RestVolleyCallback;
import com.hujiang.restvolley.webapi.request.GetRequest;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebBackForwardList;
import com.tencent.smtt.sdk.WebHistoryItem;
import com.tencent.smtt.sdk.WebView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;
import java.util.Map;

/**
 * Also serves as its own download listener. It is registered only when the configuration enables
 * file downloads, and it hands each download URL to an external viewer.
 */
public class X5KernelImpl extends AbstractKernelImpl implements DownloadListener {

    private static final String TAG = "MainActivity";
    /**
     * Owner activity whose public fields (mUrl, mRealHomeUrl, mIsLoadingError, mLoadingView,
     * mWebViewLayout, mMainHandler and others) are read and written here as shared state.
     */
    private MainActivity mainActivity;

    private X5WebView mX5WebView;
    private ConfigModel mConfigModel;

    /**
     * Popup view created by onCreateWindow and stacked over the main view in mWebViewLayout. It is
     * null whenever no popup is open.
     */
    private X5WebView mNewWebView;

    /** H5 文件上传的回调 */
    private ValueCallback mUploadMessage;
    /**
     * Array callback from the newer file chooser. It is set by openFileChooser and answered and
     * cleared by onActivityResultAboveL. When both pending callbacks are set, onActivityResult
     * prefers this one.
     */
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * onActivityResultAboveL ignores results with any other request code. The single-Uri path in
     * onActivityResult does not check the code.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 1; // 表单的结果回调

    /**
     * Saved when full-screen video starts and restored by onHideCustomView, so the window returns
     * to its earlier flags and orientation.
     */
    private int mOriginalSystemUiVisibility;
    private int mOriginalOrientation;

    /**
     * X position of the last ACTION_DOWN. ACTION_UP compares against it to detect a horizontal
     * swipe.
     */
    private int mStartX = 0;

    /**
     * Only stores references. Nothing is loaded or attached until init runs.
     */
    public X5KernelImpl(MainActivity mainActivity, ConfigModel configModel, X5WebView x5WebView) {
        this.mainActivity = mainActivity;
        this.mX5WebView = x5WebView;
        this.mConfigModel = configModel;
    }

    public void init() {
        // Copied into the activity before loading, because loadUrl, returnHome, onRetry and
        // requestRealUrl all read mainActivity.mUrl rather than the configuration.
        mainActivity.mUrl = mConfigModel.getUrl();
        loadUrl(mX5WebView, mainActivity.mUrl, mainActivity.mRealHomeUrl);
        mX5WebView.setBackgroundColor(Color.WHITE);
        // Lets the web view offer to remember form passwords.
        mX5WebView.getSettings().setSavePassword(true);
        // Installs the anonymous callback set below. Page, navigation, upload and full-screen
        // events for the main view all arrive there.
        mX5WebView.setJSWebSettingsCallback(getJSWebSettingsCallback());

        // setMediaPlaybackRequiresUserGesture exists only from API 17. Setting it false lets pages
        // start audio or video without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mX5WebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        // Attaches the listeners before the bottom menu is built from the same configuration.
        initListener();
        setMenu(mConfigModel);
    }

    private void initListener() {
        setOnLongClickListener(mX5WebView);
        setOnDownloadListener();
        setOnTouchListener();
    }

    private void setOnDownloadListener() {
        // With no configuration, or with downloads disabled, no download listener is attached
        // here.
        if (mConfigModel != null) {
            if (mConfigModel.isSupportDownloadFile()) {
                mX5WebView.setDownloadListener(this);
            }
        }
    }

    private void setOnTouchListener() {
        // 横向滑动超过 100 像素时前进或后退
        mX5WebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Records every touch action. The URL-loading and error callbacks compare
                // mCurrentMotionEvent against ACTION_UP before they act.
                setCurrentMotionEvent(event.getAction());

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mStartX = (int) event.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                        int endX = (int) event.getX();
                        // A rightward swipe of more than 100 px goes back, for example down at
                        // x=50 and up at x=180 gives 130. A leftward one goes forward. Each move
                        // also needs history in that direction and gesture support in the
                        // configuration.
                        if (endX > mStartX && (endX - mStartX) > 100) {
                            if (mX5WebView.canGoBack() && mConfigModel.isSupportForwardBackGesture()) {
                                mX5WebView.goBack();
                            }
                        } else if (endX < mStartX && (mStartX - endX) > 100) {
                            if (mX5WebView.canGoForward() && mConfigModel.isSupportForwardBackGesture()) {
                                mX5WebView.goForward();
                            }
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the web view still scrolls and
                // clicks normally.
                return false;
            }
        });
    }

    /**
     * Shared by the main view and each popup view. The callback's return value decides whether the
     * platform's own long-press handling also runs.
     */
    private void setOnLongClickListener(X5WebView x5WebView) {
        if (x5WebView != null) {
            x5WebView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Starts as consumed. Each branch below clears it when the default behaviour
                    // should take over instead.
                    boolean handled = true;
                    final WebView.HitTestResult hitTestResult = x5WebView.getHitTestResult();

                    // For these hit types getExtra holds the image URL. Without a URL, or with
                    // picture saving disabled, the press is passed on.
                    if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        if (!mConfigModel.isSupportLongPressSavePicture()) {
                            handled = false;
                        } else if (hitTestResult.getExtra() == null) {
                            handled = false;
                        } else {

                            // The array positions match the switch cases below: 0 saves the
                            // picture and 1 decodes a QR code.
                            final String[] items = new String[]{"保存图片到本地", "识别二维码"};
                            AlertDialog dialog = new AlertDialog.Builder(mainActivity)
                                    .setTitle("请选择相应操作")
                                    .setIcon(R.drawable.icon)
                                    .setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            ToastUtils.getInstance().showToast(items[which]);
                                            switch (which) {
                                                case 0:
                                                    downloadPicture(hitTestResult.getExtra());
                                                    break;
                                                case 1: {
                                                    // The image is first downloaded to a local file,
                                                    // because parseQRcodeBitmap decodes from a file path
                                                    // rather than a URL.
                                                    DownloadPictureUtils.downPic(hitTestResult.getExtra(), new DownloadPictureUtils.DownFinishListener() {
                                                        @Override
                                                        public void onSuccess(String path) {

                                                            Result result = parseQRcodeBitmap(path);
                                                            if (result != null) {
                                                                String text = result.getText();
                                                                if (!TextUtils.isEmpty(text) && text.trim().toLowerCase().startsWith("http") && mX5WebView != null) {
                                                                    ToastUtils.getInstance().showToast("扫描结果：" + text);
                                                                    mX5WebView.loadUrl(text);
                                                                } else {
                                                                    ToastUtils.getInstance().showToast("扫描结果：" + text + ",不是网址，无法打开");
                                                                }
                                                            } else {
                                                                ToastUtils.getInstance().showToast("识别失败.");
                                                            }


                                                        }

                                                        @Override
                                                        public void onFail(int status, String msg) {
                                                            ToastUtils.getInstance().showToast("识别失败(" + status + ")");
                                                        }
                                                    });
                                                    break;
                                                }
                                                default:
                                                    break;
                                            }
                                            dialog.dismiss();
                                        }
                                    })
                                    .create();
                            dialog.show();

                        }

                    } else if (hitTestResult.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
                        // 支持长按复制时交给默认处理
                        if (mConfigModel.isSupportLongPressCopy()) {
                            // With copy support the press goes to the platform, for example to
                            // start text selection. Without it the press stays consumed and
                            // nothing happens.
                            handled = false;
                        }
                    } else {
                        // Links and every other hit type fall through to the platform's default
                        // long-press handling.
                        handled = false;
                    }

                    return handled;
                }
            });
        }
    }

    /**
     * Saves the picture through DownloadPictureUtils and reports the outcome in a toast.
     */
    private void downloadPicture(String url) {
        DownloadPictureUtils.downPic(url, new DownloadPictureUtils.DownFinishListener() {
            @Override
            public void onSuccess(String path) {
                ToastUtils.getInstance().showToast("下载完成，保存路径：" + path);
                Message msg = Message.obtain();
                // Posts the saved file path to the activity's main handler under what 10002, for
                // the activity to act on.
                msg.what = 10002;
                msg.obj = path;
                mainActivity.mMainHandler.sendMessage(msg);
            }

            @Override
            public void onFail(int status, String msg) {
                ToastUtils.getInstance().showToast("下载失败(" + status + ")");
            }
        });
    }

    /**
     * Returns null when the file can't be decoded or no QR code is found. Decoding errors are
     * caught and logged rather than thrown.
     */
    private Result parseQRcodeBitmap(String bitmapPath) {

        Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
        // Makes the reader interpret the code's bytes as UTF-8 text.
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 先获取原大小
        // With inJustDecodeBounds only outWidth and outHeight are filled in. No pixels are
        // allocated.
        BitmapFactory.decodeFile(bitmapPath, options);

        // Shrinks the image toward a height of about 400 px, for example 1700 / 400 gives a sample
        // size of 4. Integer division makes any image shorter than 400 px yield 0, which the next
        // check raises to 1.
        options.inSampleSize = options.outHeight / 400;
        if (options.inSampleSize <= 0) {
            options.inSampleSize = 1; // 防止其值小于或等于0
        }
        options.inJustDecodeBounds = false;
        // The second pass decodes the actual pixels at the reduced size. It returns null for a
        // missing or unreadable file.
        Bitmap scanBitmap = BitmapFactory.decodeFile(bitmapPath, options);

        if (scanBitmap != null) {
            // Converts the pixels to grey levels, and HybridBinarizer turns those into the
            // black-and-white matrix the QR reader needs.
            RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            QRCodeReader reader = new QRCodeReader();
            try {
                return reader.decode(binaryBitmap, hints);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

        // Ignores the other download details and asks any app that can view the URL to open it. A
        // missing handler or other launch failure is caught and only logged.
        try {

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            mainActivity.startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the popup first. With a popup open, back steps through its history, and once that is
     * empty the popup is removed. Otherwise back steps through the main view, and listener.onExit
     * fires when there is no earlier page to show.
     */
    public void onBackPressed(final OnWebViewExitListener listener) {
        if (mNewWebView != null) {
            if (mNewWebView.canGoBack()) {
                mNewWebView.goBack();
            } else {
                mainActivity.mWebViewLayout.removeView(mNewWebView);
                mNewWebView = null;
            }
        } else {

            String currentUrl = mX5WebView.getUrl();
            if (mX5WebView != null && mX5WebView.canGoBack()) {
                WebBackForwardList backForwardList = mX5WebView.copyBackForwardList();
                // With the current index at 0 nothing happens here, even when canGoBack was true.
                if (backForwardList != null && backForwardList.getCurrentIndex() > 0) {

                    int number = 0;
                    // Counts how many entries, from the newest one down, carry the same URL as the
                    // current page. This lets back skip repeats, for example from a page that
                    // reloads itself.
                    for (int i = backForwardList.getSize() - 1; i >= 0; i--) {

                        WebHistoryItem webHistoryItem = backForwardList.getItemAtIndex(i);

                        String historyUrl = null;
                        if (webHistoryItem != null) {
                            historyUrl = webHistoryItem.getUrl();
                        }

                        if (TextUtils.equals(historyUrl, currentUrl)) {
                            ++number;
                            continue;
                        }
                        break;
                    }
                    if (number > 0) {

                        // Every entry equals the current URL, so no distinct earlier page exists
                        // and the listener is told to exit.
                        if (number == backForwardList.getSize()) {
                            if (listener != null) {
                                listener.onExit();
                            }
                        } else {
                            // Jumps past all the repeats at once. For history [A, B, C, C] with
                            // current C, number is 2 and the view lands on B.
                            mX5WebView.goBackOrForward(-number);
                        }
                    } else {
                        // The newest entry differs from the current URL, which happens after the
                        // user has already gone back. A plain one-step back is used then.
                        mX5WebView.goBack();
                    }
                }
            } else {
                if (listener != null) {
                    listener.onExit();
                }
            }
        }
    }

    /**
     * Returns at once when no upload is pending. Otherwise exactly one pending callback is
     * answered, so the page always gets a reply.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mUploadMessage == null && mUploadCallbackAboveL == null)
            return;
        // Null when the picker was cancelled or returned no intent. The single-Uri callback then
        // receives null.
        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        if (mUploadCallbackAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, data);
        } else if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            // Cleared after answering, so a later result without a pending chooser is ignored by
            // the first check.
            mUploadMessage = null;
        }
    }

    /**
     * Answers the array-based file chooser. Several picked files come from ClipData, and a single
     * one comes from the data string.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || mUploadCallbackAboveL == null) {
            return;
        }

        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    // Multiple selection: one Uri per ClipData item, in item order.
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // When the intent also carries a data string, it replaces the ClipData array with
                // a single-element array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }

        // Called even on cancel, with null, and then cleared so the next chooser request starts
        // fresh.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
    }

    /**
     * Reloads only the main view. refreshView reloads the popup instead when one is open.
     */
    public void refresh() {
        if (mX5WebView != null) {
            mX5WebView.reload();
        }
    }

    /**
     * Mirrors onBackPressed for the popup: back within it, or remove it once its history is
     * exhausted. The main view only goes back when it has history and never signals exit.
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
            if (mX5WebView.canGoBack()) {
                mX5WebView.goBack();
            }
        }
    }

    /**
     * Goes forward in the popup when one is open, otherwise in the main view. Each move happens
     * only when history allows it.
     */
    public void next() {
        if (mNewWebView != null) {
            if (mNewWebView.canGoForward()) {
                mNewWebView.goForward();
            }
        } else {
            if (mX5WebView.canGoForward()) {
                mX5WebView.goForward();
            }
        }
    }

    /**
     * Discards any popup and reloads the home page into the main view through loadUrl's
     * real-address rules.
     */
    public void returnHome() {
        mainActivity.mWebViewLayout.removeView(mNewWebView);
        mNewWebView = null;

        loadUrl(mX5WebView, mainActivity.mUrl, mainActivity.mRealHomeUrl);
    }

    public void refreshView() {
        if (mNewWebView != null) {
            mNewWebView.reload();
        } else {
            mX5WebView.reload();
        }
    }

    /**
     * Reloads the home address into the main view, for use after mainActivity.mUrl has been
     * changed.
     */
    public void updateUrl() {
        loadUrl(mX5WebView, mainActivity.mUrl, mainActivity.mRealHomeUrl);
    }

    public void onRetry() {
        // The error flag is cleared before reloading, so onPageFinished judges the new attempt on
        // its own errors.
        mainActivity.mIsLoadingError = false;
        // An empty current URL means no page has loaded yet, so the home page is fetched again
        // instead.
        String currentUrl = mX5WebView == null ? "" : mX5WebView.getUrl();
        if (TextUtils.isEmpty(currentUrl)) {
            loadUrl(mX5WebView, mainActivity.mUrl, mainActivity.mRealHomeUrl);
        } else {
            if (mX5WebView != null) {
                mX5WebView.loadUrl(currentUrl);
            }
        }
    }

    public void slide() {
        // Goes back only when the configuration enables right-swipe back and the main view has
        // history.
        if (mConfigModel != null && mConfigModel.isSupportRightSlideGoBack()) {
            if (mX5WebView != null) {
                if (mX5WebView.canGoBack()) {
                    mX5WebView.goBack();
                }
            }
        }
    }

    /**
     * The red* actions below act on the main view only, even while a popup is open.
     */
    public void redRefresh() {
        if (mX5WebView != null) {
            mX5WebView.reload();
        }
    }

    public void redLeft() {
        if (mX5WebView != null) {
            if (mX5WebView.canGoBack()) {
                mX5WebView.goBack();
            }
        }
    }

    public void redRight() {
        if (mX5WebView != null) {
            mX5WebView.goForward();
        }
    }

    /**
     * Same reload rules as onRetry, except the loading-error flag is left as it is.
     */
    public void onRefresh() {
        String currentUrl = mX5WebView == null ? "" : mX5WebView.getUrl();
        if (TextUtils.isEmpty(currentUrl)) {
            loadUrl(mX5WebView, mainActivity.mUrl, mainActivity.mRealHomeUrl);
        } else {
            if (mX5WebView != null) {
                mX5WebView.loadUrl(currentUrl);
            }
        }
    }

    public void onTouch() {
    }

    /**
     * onResume and onPause pass the lifecycle phase name to X5WebViewUtils for the main view only.
     */
    public void onResume() {
        X5WebViewUtils.resolveWebViewPlayVideoBug(mX5WebView, "onResume");
    }

    /**
     * Releases both views. The popup may already be null.
     */
    public void onDestroy() {
        X5WebViewUtils.releaseWebView(mX5WebView);
        X5WebViewUtils.releaseWebView(mNewWebView);
        ToastUtils.getInstance().showToast(MainApplication.getApplication().getString(R.string.you_have_exit_app));
    }

    public void onPause() {
        X5WebViewUtils.resolveWebViewPlayVideoBug(mX5WebView, "onPause");
    }

    /**
     * The x5WebView argument is used for direct loads. requestRealUrl always loads into the main
     * view.
     */
    public void loadUrl(WebView x5WebView, String url, String realUrl) {

        if (x5WebView != null) {

            if (mConfigModel != null) {
                // In real-address mode, a cached real URL is loaded directly. Otherwise the
                // address is fetched first, and url itself is never loaded.
                if (mConfigModel.isLoadRealAddressByUrl()) {
                    if (!TextUtils.isEmpty(realUrl)) {
                        x5WebView.loadUrl(realUrl);
                    } else {
                        requestRealUrl();
                    }
                } else {
                    x5WebView.loadUrl(url);
                }
            } else {
                x5WebView.loadUrl(url);
            }
        }
    }

    /**
     * On success the address is cached in mainActivity.mRealHomeUrl, so later loadUrl calls skip
     * this request. Failure or a non-URL body shows the loading-failed state.
     */
    private void requestRealUrl() {
        // 请求首页地址，返回内容即为真实的首页网址
        GetRequest getRequest = new GetRequest(mainActivity).url(mainActivity.mUrl);
        getRequest.execute(new RestVolleyCallback<String>() {

            @Override
            public void onSuccess(int statusCode, String result, Map<String, String> responseHeaders, boolean isCache, long networkTimeMs, String message) {
                // Only a body starting with "http" counts as an address. Any other body, including
                // an error page, shows the loading-failed state.
                if (!TextUtils.isEmpty(result) && result.startsWith("http")) {
                    mainActivity.mRealHomeUrl = result;
                    mX5WebView.loadUrl(mainActivity.mRealHomeUrl);
                } else {
                    mainActivity.mLoadingView.updateStatus(LoadingStatus.STATUS_ERROR, mainActivity.getString(R.string.web_browser_loading_fail));
                }
            }

            @Override
            public void onFail(int statusCode, String result, Map<String, String> responseHeaders, boolean isCache, long networkTimeMs, String message) {
                mainActivity.mLoadingView.updateStatus(LoadingStatus.STATUS_ERROR, mainActivity.getString(R.string.web_browser_loading_fail));
            }
        });
    }

    /**
     * Builds the single callback object shared by the main view and every popup. Its fields track
     * the full-screen video view.
     */
    @NonNull
    private X5WebView.JSWebSettingsCallback getJSWebSettingsCallback() {
        return new X5WebView.JSWebSettingsCallback() {

            /** 全屏展示时的视图 */
            private View mCustomView;
            /** 屏幕未旋转时的画面方向 */
            private int mOriginOrientation;
            // Stored on entering full screen and invoked once, then cleared, in onHideCustomView.
            private WebChromeClient.CustomViewCallback mCustomViewCallback;

            // The one-argument and three-argument variants request images only. The two-argument
            // variant accepts any type. The accept type and capture hint are not used.
            @Override
            public void openFileChooser(ValueCallback uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mainActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
            }

            @Override
            public void openFileChooser(ValueCallback callback, String acceptType) {
                mUploadMessage = callback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                mainActivity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_RESULT_CODE);
            }

            @Override
            public void openFileChooser(ValueCallback callback, String acceptType, String capture) {
                mUploadMessage = callback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                mainActivity.startActivityForResult(Intent.createChooser(i, "File Chooser"), FILE_CHOOSER_RESULT_CODE);
            }

            @Override
            public boolean openFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, com.tencent.smtt.sdk.WebChromeClient.FileChooserParams fileChooserParams) {

                return openFileChooser(webView, filePathCallback, (WebChromeClient.FileChooserParams) null);
            }

            // Returning true tells the web view this callback owns the request and will answer
            // mUploadCallbackAboveL through onActivityResultAboveL.
            public boolean openFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                mUploadCallbackAboveL = filePathCallback;

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                mainActivity.startActivityForResult(Intent.createChooser(i, "File Browser"), FILE_CHOOSER_RESULT_CODE);

                return true;
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                mainActivity.mWebViewLayout.removeView(mNewWebView);
                mNewWebView = new X5WebView(mainActivity);
                mNewWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                // Reuses this callback set for the popup, so its uploads, errors and nested
                // windows follow the same rules.
                mNewWebView.setJSWebSettingsCallback(this);
                setOnLongClickListener(mNewWebView);
                // The transport must receive the new view before sendToTarget. The web view then
                // loads the requested page into the popup.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(mNewWebView);
                resultMsg.sendToTarget();
                mainActivity.mWebViewLayout.addView(mNewWebView);

                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                // Resets the error flag at each page start, so only errors from the current load
                // reach onPageFinished.
                mainActivity.mIsLoadingError = false;
            }

            @Override
            public void onPageFinished(WebView webView, String url) {

                // Stores every finished URL, whether or not the load failed.
                mainActivity.mFailingUrl = url;

                // An error seen during the load shows a general failure when the network is up and
                // a no-network message when it is down. Otherwise the loading view is hidden.
                if (mainActivity.mIsLoadingError) {
                    if (NetworkUtils.isNetWorkAvailable(mainActivity)) {
                        mainActivity.mLoadingView.updateStatus(LoadingStatus.STATUS_ERROR, mainActivity.getString(R.string.web_browser_loading_fail));
                    } else {
                        mainActivity.mLoadingView.updateStatus(LoadingStatus.STATUS_NETWORK_ERROR, mainActivity.getString(R.string.web_browser_loading_fail_no_network));
                    }
                } else {
                    mainActivity.mLoadingView.updateStatus(LoadingStatus.STATUS_GONE);
                }

                // When the splash-time feature is on, no share-state update is scheduled here.
                if (mConfigModel != null && mConfigModel.isSupportSplashTime()) {

                } else {
                    mainActivity.mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainActivity.updateShareState();
                        }
                    }, 1000);
                }

            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                if (mCurrentMotionEvent != MotionEvent.ACTION_UP) {
                    return true;
                }

                Log.e("rkk", "shouldOverrideUrlLoading: " + url);

                // Without scheme support every URL is left to the web view.
                if (mConfigModel != null && mConfigModel.isSupportScheme()) {
                    if (!url.startsWith("http")) {

                        if (url.startsWith("intent://")) {

                            String[] intentArrays = url.split(";");
                            if (intentArrays.length > 1) {
                                String[] schemeArrays = intentArrays[1].split("=");
                                if (schemeArrays.length > 1) {
                                    url = intentArrays[0].replace("intent://", schemeArrays[1] + "://");

                                    if (openScheme(url)) {
                                        return true;
                                    }
                                }
                            }
                        } else {

                            if (url.startsWith("mqqwpa://")) {
                                try {
                                    URI uri = new URI(url);
                                    String query = uri.getQuery();
                                    if (query != null) {
                                        String[] temp = query.split("&");
                                        for (int i = 0; i < temp.length; i++) {
                                            String[] map = temp[i].split("=");
                                            if (map.length >= 2) {
                                                if (TextUtils.equals(map[0], "uin")) {
                                                    String result = "mqqwpa://im/chat?chat_type=wpa&uin=" + map[1];
                                                    if (openScheme(result)) {
                                                        return true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Once the URL parses, the navigation is cancelled even when
                                    // no uin parameter was found.
                                    return true;
                                } catch (URISyntaxException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // Other non-http schemes go to an external app. openScheme returns
                                // true, so the web view never tries to load them.
                                if (openScheme(url)) {
                                    return true;
                                }
                            }
                        }
                    } else if (url.contains("wpa.qq.com")) {
                        // These http URLs are loaded explicitly in the same view, and the original
                        // navigation is cancelled.
                        webView.loadUrl(url);
                        return true;
                    }
                }

                // Every other URL, including ordinary http links, is loaded by the web view
                // itself.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {

                if (mCurrentMotionEvent != MotionEvent.ACTION_UP) {
                    return true;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // A request with no URL, or an empty URL, is cancelled.
                    if (webResourceRequest == null) {
                        return true;
                    }
                    if (webResourceRequest.getUrl() == null) {
                        return true;
                    }
                    if (TextUtils.isEmpty(webResourceRequest.getUrl().toString())) {
                        return true;
                    } else {

                        String url = webResourceRequest.getUrl().toString();
                        Log.e("rkk", "shouldOverrideUrlLoading: " + url);
                        if (mConfigModel != null && mConfigModel.isSupportScheme()) {

                            if (url.startsWith("http")) {
                                if (url.contains("wpa.qq.com")) {
                                    webView.loadUrl(url);
                                    return true;
                                }
                            } else if (url.startsWith("intent://")) {

                                String[] intentArrays = url.split(";");
                                if (intentArrays.length > 1) {
                                    String[] schemeArrays = intentArrays[1].split("=");
                                    if (schemeArrays.length > 1) {
                                        // Same intent-to-scheme rewrite as the string variant. The
                                        // result of openScheme is returned directly.
                                        url = intentArrays[0].replace("intent://", schemeArrays[1] + "://");
                                        return openScheme(url);
                                    }
                                }
                            } else {

                                if (url.startsWith("mqqwpa://")) {
                                    try {
                                        URI uri = new URI(url);
                                        String query = uri.getQuery();
                                        if (query != null) {
                                            String[] temp = query.split("&");
                                            for (int i = 0; i < temp.length; i++) {
                                                String[] map = temp[i].split("=");
                                                if (map.length >= 2) {
                                                    if (TextUtils.equals(map[0], "uin")) {
                                                        // Unlike the string variant, the rebuilt chat URL
                                                        // has no chat_type parameter.
                                                        String result = "mqqwpa://im/chat?uin=" + map[1];
                                                        if (openScheme(result)) {
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        return true;
                                    } catch (URISyntaxException e) {
                                        e.printStackTrace();
                                    }

                                } else {
                                    // Any other scheme is launched only when some activity
                                    // resolves it. The navigation is cancelled either way.
                                    try {
                                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        if (in.resolveActivity(mainActivity.getPackageManager()) != null) {
                                            mainActivity.startActivity(in);
                                            return true;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return true;
                                }
                            }
                        }
                    }
                }

                // Reached without scheme support or for ordinary http URLs, so the web view loads
                // them.
                return false;
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {

                return null;

            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {

                if (webResourceRequest == null) {
                    return null;
                }
                if (webResourceRequest.getUrl() == null) {
                    return null;
                }
                if (webResourceRequest.getUrl().toString() == null) {
                    return null;
                }
                return null;
            }

            @Override
            public void onProgressChanged(WebView webView, int progress) {


                // With pull-to-refresh, the refresh spinner shows until progress reaches 100. The
                // progress bar also follows the page when loading animation type 1 is configured.
                if (mConfigModel != null && mConfigModel.isSupportPullToRefresh()) {
                    if (progress == 100) {
                        mainActivity.mSwipeLayout.setRefreshing(false);
                        mainActivity.mProgressBar.setVisibility(View.GONE);
                    } else {

                        if (!mainActivity.mSwipeLayout.isRefreshing()) {
                            mainActivity.mSwipeLayout.setRefreshing(true);
                        }

                        if (mConfigModel.getLoadingAnimationType() == 1) {
                            mainActivity.mProgressBar.setVisibility(View.VISIBLE);
                            mainActivity.mProgressBar.setProgress(progress);
                        } else {
                            mainActivity.mProgressBar.setVisibility(View.GONE);
                        }
                    }
                }

                // Type 1 also drives the progress bar without pull-to-refresh. For example,
                // progress 60 shows the bar at 60, and 100 hides it.
                if (mConfigModel != null && mConfigModel.getLoadingAnimationType() == 1) {
                    if (progress == 100) {
                        mainActivity.mProgressBar.setVisibility(View.GONE);
                    } else {
                        if (mConfigModel.getLoadingAnimationType() == 1) {
                            mainActivity.mProgressBar.setVisibility(View.VISIBLE);
                            mainActivity.mProgressBar.setProgress(progress);
                        } else {
                            mainActivity.mProgressBar.setVisibility(View.GONE);
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

                // A failing non-http URL is an unhandled scheme. It is opened externally when
                // schemes are supported and the last touch was ACTION_UP, and it is not treated as
                // a page error.
                if (!failingUrl.startsWith("http")) {
                    if (mConfigModel != null && mConfigModel.isSupportScheme() && mCurrentMotionEvent == MotionEvent.ACTION_UP) {
                        try {
                            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(failingUrl));
                            if (in.resolveActivity(mainActivity.getPackageManager()) != null) {
                                mainActivity.startActivity(in);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // An http failure sets the flag that onPageFinished reads to choose between
                    // the error and network-error states.
                    mainActivity.mIsLoadingError = true;
                }
            }

            // Returning false here and in the JavaScript dialog hooks below leaves logging, alert,
            // confirm, prompt and unload dialogs to the web view's default handling.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
                return false;
            }

            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return false;
            }

            @Override
            public boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
                return false;
            }

            @Override
            public boolean onJsTimeout() {
                return false;
            }

            @Override
            public boolean onJsBeforeUnload(WebView webView, String url, String message, JsResult jsResult) {
                return false;
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                // Adapts the X5 callback to the platform callback type, so both entry points share
                // one implementation.
                onShowCustomView(view, (WebChromeClient.CustomViewCallback) customViewCallback::onCustomViewHidden);
            }

            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                // A second show request while a view is already displayed hides it instead, so
                // repeated requests toggle full screen.
                if (mCustomView != null) {
                    onHideCustomView();
                    return;
                }
                mCustomView = view;
                // The outer fields hold the state to restore. They are captured before any flags
                // or orientation change.
                mOriginalSystemUiVisibility = mainActivity.getWindow().getDecorView().getSystemUiVisibility();
                mOriginalOrientation = mainActivity.getRequestedOrientation();
                mCustomViewCallback = callback;
                FrameLayout decor = (FrameLayout) mainActivity.getWindow().getDecorView();
                if (decor != null && mCustomView != null) {
                    // The video view is laid over the whole decor view, above the activity's own
                    // layout.
                    decor.addView(mCustomView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                if (mainActivity.getWindow() == null || mainActivity.getWindow().getDecorView() == null) {
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    // On API 16–18 the layout and fullscreen flags are set together with hiding
                    // the navigation bar. From API 19 SYSTEM_UI_FLAG_IMMERSIVE is added so the
                    // bars stay hidden during interaction.
                    mainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    mainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                } else {
                    mainActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
                }
                // Full-screen video is always forced to landscape. onHideCustomView restores the
                // saved orientation.
                mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            @Override
            public void onHideCustomView() {
                FrameLayout decor = (FrameLayout) mainActivity.getWindow().getDecorView();
                if (decor != null && mCustomView != null) {
                    decor.removeView(mCustomView);
                }
                mCustomView = null;
                if (mainActivity.getWindow() == null || mainActivity.getWindow().getDecorView() == null) {
                } else {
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
     * Returns true whether or not an app was found or the launch failed, so callers always treat
     * the URL as handled. Launch errors are only logged.
     */
    private boolean openScheme(String url) {
        try {
            Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (in.resolveActivity(mainActivity.getPackageManager()) != null) {
                mainActivity.startActivity(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Rebuilds the bottom navigation bar, one vertical icon-and-label cell per menu entry. This
     * happens only when the menu is non-empty and navigation is enabled.
     */
    public void setMenu(final ConfigModel configModel) {


        if (configModel != null && configModel.getMenu() != null && configModel.getMenu().size() > 0 && configModel.isSupportNavigator()) {


            mainActivity.mBottomMenu.removeAllViews();
            // The background color string must be in a form Color.parseColor accepts, or an
            // IllegalArgumentException is thrown.
            mainActivity.mBottomMenu.setBackgroundColor(Color.parseColor(configModel.getMenuBackgroundColor()));


            int size = configModel.getMenu().size();
            for (int i = 0; i < size; i++) {


                LinearLayout ll = new LinearLayout(mainActivity);
                ll.setOrientation(LinearLayout.VERTICAL);
                // Every cell gets an equal share of the screen width, for example 1080 px / 4
                // items = 270 px each. Integer division drops any remainder.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtil.getScreenSize().x/size, ViewGroup.LayoutParams.MATCH_PARENT);
                ll.setLayoutParams(layoutParams);


                AutoChangeColorImageView imageView = new AutoChangeColorImageView(mainActivity);

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(36));

                // Icons are looked up by drawable name, and the pressed look uses the same name
                // plus "_press". getIdentifier returns 0 when a name is missing.
                int normalId = mainActivity.getResources().getIdentifier(configModel.getMenu().get(i).getIcon(), "drawable", mainActivity.getPackageName());
                int pressId = mainActivity.getResources().getIdentifier(configModel.getMenu().get(i).getIcon() + "_press", "drawable", mainActivity.getPackageName());

                // With no pressed drawable the normal one is reused, so the selected icon simply
                // looks unchanged.
                if (pressId == 0) {
                    pressId = normalId;
                }



                // Stays 0 when the cell has no icon, and is reused below as the label's bottom
                // padding.
                int padding = 0;

                if (normalId != 0) {

                    // The first cell starts out selected, so it shows the pressed icon.
                    int localResId = i == 0 ? pressId : normalId;
                    imageView.setImageResource(localResId);



                    padding = DisplayUtil.dp2px(4);
                    imageView.setPadding(padding, padding, padding, padding);

                    imageView.setResourceId(localResId);



                    // The normal and pressed colors are passed on as configured. The tint below is
                    // applied only when a text color is set.
                    imageView.setNormalColor(configModel.getMenuTextColor());
                    imageView.setPressedColor(configModel.getMenuPressedTextColor());

                    ll.addView(imageView, params);

                    if (!TextUtils.isEmpty(configModel.getMenuTextColor())) {
                        ImageUtil.setImageColor(imageView, Color.parseColor(configModel.getMenuTextColor()));
                    }


                }

                ll.setGravity(Gravity.CENTER_VERTICAL);

                // A label is added only for entries with non-empty text. A cell can therefore hold
                // just an icon, just a label, or neither.
                if (i < configModel.getMenu().size() && configModel.getMenu().get(i) != null && !TextUtils.isEmpty(configModel.getMenu().get(i).getText())) {
                    TextView textView = new TextView(mainActivity);
                    textView.setText(configModel.getMenu().get(i).getText());

                    ViewGroup.LayoutParams textLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dp2px(26));

                    textView.setLayoutParams(textLayoutParams);
                    textView.setGravity(Gravity.CENTER);
                    textView.setTextSize(14);
                    textView.setMaxLines(1);
                    textView.setPadding(0, 0, 0, padding);


                    if (!TextUtils.isEmpty(configModel.getMenuTextColor())) {
                        textView.setTextColor(Color.parseColor(configModel.getMenuTextColor()));
                    }
                    ll.addView(textView);
                }


                mainActivity.mBottomMenu.addView(ll);
            }

            // 6 dp above and below the whole bar.
            int verticalPadding = DisplayUtil.dp2px(6);

            mainActivity.mBottomMenu.setPadding(0, verticalPadding, 0, verticalPadding);


            mainActivity.mBottomMenu.invalidate();
            mainActivity.mBottomMenu.setVisibility(View.VISIBLE);


            // Child index i matches menu entry i, because exactly one cell was added per entry in
            // menu order.
            for (int i = 0; i < mainActivity.mBottomMenu.getChildCount(); i++) {
                View view = mainActivity.mBottomMenu.getChildAt(i);

                final int finalI = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mainActivity != null) {

                            // Resets every cell's icon to its normal drawable and gives only the
                            // tapped cell its pressed drawable, re-tinting each one.
                            for (int j = 0; j < mainActivity.mBottomMenu.getChildCount(); j++) {

                                if (j < mainActivity.mBottomMenu.getChildCount()) {
                                    LinearLayout linearLayout = (LinearLayout) mainActivity.mBottomMenu.getChildAt(j);
                                    if (linearLayout != null && linearLayout.getChildCount() > 0) {
                                        View tmp = linearLayout.getChildAt(0);
                                        if (tmp != null) {
                                            // A cell without an icon has its label or nothing as
                                            // its first child, so the instanceof check skips it.
                                            if (tmp instanceof ImageView) {
                                                ImageView imageView = (ImageView) tmp;
                                                if (j < mConfigModel.getMenu().size()) {

                                                    int normalId = mainActivity.getResources().getIdentifier(mConfigModel.getMenu().get(j).getIcon(),
                                                            "drawable",
                                                            mainActivity.getPackageName());
                                                    int pressId = mainActivity.getResources().getIdentifier(mConfigModel.getMenu().get(j).getIcon() + "_press",
                                                            "drawable",
                                                            mainActivity.getPackageName());

                                                    if (pressId == 0) {
                                                        pressId = normalId;
                                                    }

                                                    int localResId = j == finalI ? pressId : normalId;
                                                    if (localResId != 0) {
                                                        imageView.setImageResource(localResId);
                                                        if (!TextUtils.isEmpty(configModel.getMenuTextColor())) {
                                                            ImageUtil.setImageColor(imageView, Color.parseColor(configModel.getMenuTextColor()));
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }

                            }

                            // A link starting with "@" is passed to ActionUtils as an action. Any
                            // other non-empty link is loaded into the main view, and an empty link
                            // only updates the icons.
                            final String link = configModel.getMenu().get(finalI).getLink();
                            if (!TextUtils.isEmpty(link)) {
                                // @代表是某一个Action
                                if (link.startsWith("@")) {
                                    ActionUtils.doAction(link, mainActivity);
                                } else { // 如果只是网址，那么就加载在当前的内核中
                                    if (mX5WebView != null) {
                                        mX5WebView.loadUrl(link);
                                    }
                                }

                            }
                        }
                    }
                });
            }

        }

    }

    /**
     * Adapts an Android Bitmap to ZXing's LuminanceSource by precomputing one grey byte per pixel,
     * stored row by row.
     */
    public class RGBLuminanceSource extends LuminanceSource {

        /**
         * Row-major grey values, width × height bytes.
         */
        private byte bitmapPixels[];

        protected RGBLuminanceSource(Bitmap bitmap) {
            super(bitmap.getWidth(), bitmap.getHeight());

            // 首先，要取得该图片的像素数组内容
            int[] data = new int[bitmap.getWidth() * bitmap.getHeight()];
            this.bitmapPixels = new byte[bitmap.getWidth() * bitmap.getHeight()];
            // Reads all ARGB pixels into data, row by row, with a stride equal to the width.
            bitmap.getPixels(data, 0, getWidth(), 0, 0, getWidth(), getHeight());

            // 将int数组转换为byte数组，也就是取像素的亮度 (R + 2G + B) / 4 作为辨析内容
            for (int i = 0; i < data.length; i++) {
                // Grey = (R + 2G + B) / 4, with alpha ignored. For example, pixel 0xFF8040C0 gives
                // (128 + 2×64 + 192) / 4 = 112. The cast keeps the low 8 bits, so values above 127
                // become negative bytes.
                this.bitmapPixels[i] = (byte) ((((data[i] >> 16) & 0xff) + ((data[i] >> 8) & 0xff) * 2 + (data[i] & 0xff)) / 4);
            }
        }

        /**
         * Returns the internal array itself, not a copy, so changes by the caller affect this
         * source.
         */
        @Override
        public byte[] getMatrix() {
            // 返回我们生成好的像素数据
            return bitmapPixels;
        }

        /**
         * Copies row y from offset y × width. The caller must pass a non-null row array of at
         * least width bytes, because none is allocated here.
         */
        @Override
        public byte[] getRow(int y, byte[] row) {
            // 这里要得到指定行的像素数据
            System.arraycopy(bitmapPixels, y * getWidth(), row, 0, getWidth());
            return row;

        }
    }
}
