/*
 * Parses an action string of the form "@name" or "@name|argument" and calls the matching method on
 * the ActionCallback the caller supplies. The interface lists every operation an action can start.
 * doAction runs synchronously on the caller's thread and returns nothing.
 */
package com.gardavex.util;

import android.text.TextUtils;

/**
 * Runs the "@" actions that the config gives icons, menus and side-bar entries.
 */
public class ActionUtils {

    public interface ActionCallback {
        void home();

        void forward();

        void back();

        void refresh();

        void exit();

        void scan();

        void systemBrowser(String url);

        void toggleSideBar();

        void loadUrl(String url);

        void share(ShareUtils.ShareType shareType);

        void clearCache();
    }

    /**
     * "@name" runs that callback; "@systemBrowser|url" and "@loadUrl|url" pass the part after "|".
     * Null, empty or unknown actions do nothing.
     */
    public static void doAction(String action, ActionCallback callback) {
        if (TextUtils.isEmpty(action) || callback == null) {
            return;
        }
        // Splits at the first '|' only: "@loadUrl|a|b" gives the name "@loadUrl" and the argument
        // "a|b". With no '|', the argument is empty.
        int bar = action.indexOf('|');
        String name = bar < 0 ? action : action.substring(0, bar);
        String argument = bar < 0 ? "" : action.substring(bar + 1);
        // Names must match exactly, case included; an argument after a name that takes none, as in
        // "@home|x", is ignored.
        switch (name) {
            case "@home":
                callback.home();
                break;
            case "@forward":
                callback.forward();
                break;
            case "@back":
                callback.back();
                break;
            case "@refresh":
                callback.refresh();
                break;
            case "@exit":
                callback.exit();
                break;
            case "@scan":
                callback.scan();
                break;
            case "@sideBar":
                callback.toggleSideBar();
                break;
            // Only the system share type exists, so "@share" always asks for SYSTEM.
            case "@share":
                callback.share(ShareUtils.ShareType.SYSTEM);
                break;
            case "@clearCache":
                callback.clearCache();
                break;
            // A bare "@systemBrowser" passes "" here, so the callback must cope with an empty URL.
            case "@systemBrowser":
                callback.systemBrowser(argument);
                break;
            case "@loadUrl":
                callback.loadUrl(argument);
                break;
        }
    }
}
