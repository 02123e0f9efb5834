package com.gardavex.view;

/**
 * Marks a web view that a kernel drives.
 */
public interface IWebView {
}
