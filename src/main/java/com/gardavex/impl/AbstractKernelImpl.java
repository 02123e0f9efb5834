/*
 * Keeps a web view reference and a two-step history of motion actions; each setCurrentMotionEvent
 * call shifts current into previous, and both start at ACTION_UP.
 */
package com.gardavex.impl;

import android.util.Log;
import android.view.MotionEvent;

import com.gardavex.view.IWebView;

public abstract class AbstractKernelImpl {
    protected IWebView mWebView;
    protected int mPreviousMotionEvent = MotionEvent.ACTION_UP;
    protected int mCurrentMotionEvent  = MotionEvent.ACTION_UP;

    public void setCurrentMotionEvent(int currentMotionEvent) {
        Log.e("AbstractKernelImpl", "setCurrentMotionEvent: "+currentMotionEvent );
        mPreviousMotionEvent = mCurrentMotionEvent;
        mCurrentMotionEvent = currentMotionEvent;
    }
}
