package com.gardavex.handler;

import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.gardavex.R;
import com.gardavex.activity.MainActivity;
import com.gardavex.model.LoadingStatus;

import java.lang.ref.WeakReference;

/**
 * Main-thread handler of MainActivity. 10001: the delayed check of the loading state after start.
 * 10002: a picture was saved at the path in obj; the media scanner adds it to the gallery.
 */
public class MainHandler extends Handler {

    private final WeakReference<MainActivity> mActivity;

    public MainHandler(MainActivity activity) {
        // Bound to the main looper, so messages sent from any thread run on the UI thread, where
        // the views are touched.
        super(Looper.getMainLooper());
        mActivity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        // The weak reference lets a closed activity be collected while messages are still queued;
        // such messages are dropped.
        MainActivity activity = mActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case 10001:
                if (activity.mIsLoadingError) {
                    activity.mLoadingView.updateStatus(LoadingStatus.STATUS_ERROR,
                            activity.getString(R.string.web_browser_loading_fail));
                } else {
                    activity.mLoadingView.updateStatus(LoadingStatus.STATUS_GONE);
                }
                break;
            case 10002:
                // obj must be a String path; any other type throws ClassCastException here.
                MediaScannerConnection.scanFile(activity, new String[]{(String) msg.obj}, null, null);
                break;
        }
    }
}
