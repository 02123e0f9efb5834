package com.gardavex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Root of the main screen. Reports the soft keyboard: onShow when the layout shrinks by more than a
 * quarter of the screen height, onHide when it grows back by as much.
 */
public class KeyboardChangeLayout extends LinearLayout {

    public interface OnKeyboardListener {
        void onShow();

        void onHide();
    }

    private OnKeyboardListener mListener;

    public KeyboardChangeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh is 0 on the first layout; that first growth is not a keyboard closing.
        if (mListener == null || oldh == 0) {
            return;
        }
        // On a 2400 px high screen the height must change by more than 600 px; smaller changes
        // report nothing.
        int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        if (oldh - h > threshold) {
            mListener.onShow();
        } else if (h - oldh > threshold) {
            mListener.onHide();
        }
    }
}
