package com.gardavex.util;

import android.view.Gravity;

import com.gardavex.model.ConfigModel;

public class DrawerUtils {

    /**
     * The drawer opens from the side whose action-bar icon toggles it: END when "@sideBar" stands
     * only among the right icons, START otherwise.
     */
    public static int getGravity(ConfigModel configModel) {
        // Both icon lists must be non-null. Left icons are checked first, so "@sideBar" on both
        // sides gives START, and so does no "@sideBar" at all.
        for (ConfigModel.LeftActionBarIconsBean icon : configModel.getLeftActionBarIcons()) {
            if ("@sideBar".equals(icon.getAction())) {
                return Gravity.START;
            }
        }
        for (ConfigModel.RightActionBarIconsBean icon : configModel.getRightActionBarIcons()) {
            if ("@sideBar".equals(icon.getAction())) {
                return Gravity.END;
            }
        }
        return Gravity.START;
    }
}
