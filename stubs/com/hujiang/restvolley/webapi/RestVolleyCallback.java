/*
 * Stand-in for the RestVolley library's request callback, which no registry serves. Both methods
 * are called on the main thread.
 */
package com.hujiang.restvolley.webapi;

import java.util.Map;

public abstract class RestVolleyCallback<T> {

    public abstract void onSuccess(int statusCode, T data, Map<String, String> headers, boolean isCache,
                                   long networkTimeMs, String message);

    public abstract void onFail(int statusCode, String errorMsg, Map<String, String> headers, boolean isCache,
                                long networkTimeMs, String message);
}
