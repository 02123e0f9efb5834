package com.gardavex.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

/**
 * A bottom-menu icon: tinted with the pressed colour while pressed and with the normal colour
 * otherwise; an empty colour means no tint.
 */
public class AutoChangeColorImageView extends ImageView {

    private int mResourceId;
    private String mNormalColor;
    private String mPressedColor;

    public AutoChangeColorImageView(Context context) {
        super(context);
    }

    public void setResourceId(int resourceId) {
        mResourceId = resourceId;
    }

    public void setNormalColor(String normalColor) {
        mNormalColor = normalColor;
    }

    public void setPressedColor(String pressedColor) {
        mPressedColor = pressedColor;
    }

    @Override
    public void setPressed(boolean pressed) {
        // The tint is only applied here, so a newly set colour shows after the next change of the
        // pressed state.
        super.setPressed(pressed);
        String color = pressed ? mPressedColor : mNormalColor;
        if (TextUtils.isEmpty(color)) {
            clearColorFilter();
        } else {
            // The colour must be in a form Color.parseColor accepts, such as "#RRGGBB"; anything
            // else throws IllegalArgumentException.
            setColorFilter(Color.parseColor(color));
        }
    }
}
