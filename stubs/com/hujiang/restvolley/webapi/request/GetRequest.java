/*
 * Stand-in for the RestVolley library's GET request, which no registry serves: a real HTTP GET with
 * HttpURLConnection on a background thread, answered on the main thread. A 2xx answer goes to
 * onSuccess with the body; any other status, or a failed connection (status 0), goes to onFail.
 */
package com.hujiang.restvolley.webapi.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hujiang.restvolley.webapi.RestVolleyCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetRequest {

    private String mUrl;

    public GetRequest(Context context) {
    }

    public GetRequest url(String url) {
        mUrl = url;
        return this;
    }

    public void execute(final RestVolleyCallback<String> callback) {
        final String url = mUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                int code = 0;
                String body;
                final Map<String, String> headers = new HashMap<>();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10_000);
                    connection.setReadTimeout(10_000);
                    code = connection.getResponseCode();
                    for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                        if (header.getKey() != null && !header.getValue().isEmpty()) {
                            headers.put(header.getKey(), header.getValue().get(0));
                        }
                    }
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    body = in == null ? "" : read(in);
                    connection.disconnect();
                } catch (IOException | RuntimeException e) {
                    body = String.valueOf(e.getMessage());
                }
                final boolean ok = code >= 200 && code < 300;
                final int status = code;
                final String text = body;
                final long ms = System.currentTimeMillis() - start;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onSuccess(status, text, headers, false, ms, null);
                        } else {
                            callback.onFail(status, text, headers, false, ms, null);
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}
