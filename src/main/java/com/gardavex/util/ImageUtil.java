package com.gardavex.util;

import android.widget.ImageView;

public class ImageUtil {

    /** Tints the image with color. */
    public static void setImageColor(ImageView imageView, int color) {
        // Uses the default SRC_ATOP mode: the colour replaces the image's colours and keeps its
        // alpha.
        imageView.setColorFilter(color);
    }
}
