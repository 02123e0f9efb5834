package com.gardavex.listener;

/**
 * Called by a kernel when back is pressed and the page has no history left to go back to.
 */
public interface OnWebViewExitListener {
    void onExit();
}
