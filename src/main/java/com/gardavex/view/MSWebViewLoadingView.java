/*
 * A white, clickable overlay built from R.layout.view_loading that shows one of two faces: a
 * progress bar while loading, or a message with a retry and close button row after an error.
 * Callers change the face through updateStatus, and the two buttons forward taps to the single
 * registered OnLoadingViewClickListener. STATUS_GONE hides the whole overlay, and only the error
 * states make it visible again.
 */
package com.gardavex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gardavex.R;
import com.gardavex.model.LoadingStatus;

/**
 * Covers the page while it loads (a spinner) or after it failed (a message with retry and close).
 */
public class MSWebViewLoadingView extends LinearLayout {

    /**
     * Receives the two button taps; a tap made while no listener is registered is dropped.
     */
    public interface OnLoadingViewClickListener {
        void onRetryClicked();

        void onCloseClicked();
    }

    private final ProgressBar mProgressBar;
    private final TextView mMessage;
    private final View mButtons;
    private OnLoadingViewClickListener mListener;

    public MSWebViewLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        // A clickable view consumes the touches it receives, so taps on the overlay do not fall
        // through to the page beneath it.
        setClickable(true);
        // Inflating with this as the root attaches the layout's views as children, which is why it
        // must come before the findViewById lookups below.
        LayoutInflater.from(context).inflate(R.layout.view_loading, this);
        mProgressBar = findViewById(R.id.loading_progress);
        mMessage = findViewById(R.id.loading_message);
        mButtons = findViewById(R.id.loading_buttons);
        findViewById(R.id.loading_retry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time, so a listener set after construction still receives the event.
                if (mListener != null) {
                    mListener.onRetryClicked();
                }
            }
        });
        findViewById(R.id.loading_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCloseClicked();
                }
            }
        });
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    /**
     * Replaces any earlier listener; passing null makes both buttons do nothing.
     */
    public void setOnLoadingViewClickListener(OnLoadingViewClickListener listener) {
        mListener = listener;
    }

    /**
     * Passes no message, so an error status set this way clears the message text.
     */
    public void updateStatus(int status) {
        updateStatus(status, null);
    }

    /**
     * STATUS_LOADING shows the spinner (the view itself stays as MainActivity set it, hidden when the
     * bar is the loading animation); the error states show msg with the buttons; STATUS_GONE hides
     * the view.
     */
    public void updateStatus(int status, String msg) {
        switch (status) {
            case LoadingStatus.STATUS_LOADING:
                // Only the children change here, so an overlay hidden by STATUS_GONE stays hidden
                // while loading.
                mProgressBar.setVisibility(VISIBLE);
                mMessage.setVisibility(GONE);
                mButtons.setVisibility(GONE);
                break;
            case LoadingStatus.STATUS_ERROR:
            case LoadingStatus.STATUS_NETWORK_ERROR:
                // The error states are the only ones that show the overlay again after
                // STATUS_GONE.
                setVisibility(VISIBLE);
                mProgressBar.setVisibility(GONE);
                mMessage.setText(msg);
                mMessage.setVisibility(VISIBLE);
                mButtons.setVisibility(VISIBLE);
                break;
            case LoadingStatus.STATUS_GONE:
                // Hides only the container and leaves the children as they were; a status value
                // that matches no case changes nothing.
                setVisibility(GONE);
                break;
        }
    }
}
