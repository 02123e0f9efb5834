/*
 * Plain int codes for the loading view's updateStatus, as MainHandler passes them.
 */
package com.gardavex.model;

/**
 * States of MSWebViewLoadingView.
 */
public class LoadingStatus {
    public static final int STATUS_LOADING = 0;
    public static final int STATUS_ERROR = 1;
    public static final int STATUS_NETWORK_ERROR = 2;
    public static final int STATUS_GONE = 3;
}
