/*
 * Screen measurements read from the application's resources.
 */
package com.gardavex.view;

import android.graphics.Point;
import android.util.DisplayMetrics;

import com.gardavex.MainApplication;

public class DisplayUtil {

    /** The screen size in pixels. */
    public static Point getScreenSize() {
        DisplayMetrics metrics = MainApplication.getApplication().getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static int dp2px(int dp) {
        float density = MainApplication.getApplication().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5 px.
        return (int) (dp * density + 0.5f);
    }
}
