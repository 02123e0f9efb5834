package com.gardavex.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.gardavex.MainApplication;
import com.gardavex.model.ConfigModel;

/**
 * Base of MainActivity: hands it the loaded configuration, applies the configured orientation and
 * turns a right swipe that starts at the left edge of the screen into slide(); the views then get a
 * cancel instead of that swipe's UP, so that one swipe goes back one page.
 */
public abstract class SlideBackActivity extends AppCompatActivity {

    private static final int EDGE_DP = 24;
    private static final int SLIDE_DP = 100;

    protected ConfigModel mConfigModel;
    private float mDownX;
    private float mDownY;
    private boolean mFromEdge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Null when the configuration has not been loaded in this process, so every use checks it
        // first.
        mConfigModel = MainApplication.getConfigModel();
        super.onCreate(savedInstanceState);
    }

    void setScreenAndOrientation() {
        if (mConfigModel != null) {
            setRequestedOrientation(mConfigModel.getScreenOrientation());
        }
    }

    protected abstract void slide();

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float density = getResources().getDisplayMetrics().density;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getRawX();
                mDownY = ev.getRawY();
                // Only a DOWN within 24 dp of the left edge can start a back swipe; at density 3
                // that is the first 72 px.
                mFromEdge = mDownX <= EDGE_DP * density;
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getRawX() - mDownX;
                // Needs at least 100 dp of rightward travel that is larger than the vertical
                // travel: at density 2, dx 250 px with dy 80 px qualifies.
                if (mFromEdge && dx >= SLIDE_DP * density && dx > Math.abs(ev.getRawY() - mDownY)) {
                    slide();
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                // Reset on every UP so a later UP without a fresh edge DOWN never slides.
                mFromEdge = false;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
