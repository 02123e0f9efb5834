/*
 * Loads the raw config resource as one string: lines are joined with their line breaks removed,
 * then trimmed. Text that does not start with "{" is treated as encoded, thinned and passed to
 * SUtils.decode.
 */
package com.gardavex.util;

import android.content.Context;
import android.text.TextUtils;

import com.gardavex.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StringUtils {

    private static final String TAG = "StringUtils";

    public static final String UTF_8 = "UTF-8";

    /**
     * Returns "" if the resource cannot be opened, and whatever was read so far if reading fails
     * part-way. If decode throws, the trimmed undecoded text is returned.
     */
    public static String getConfigContent(Context context) {
        LogUtils.d("load content");
        String content = null;
        try {
            content = "";
            InputStream configStream = context.getResources().openRawResource(R.raw.config);
            try {
                InputStreamReader inputStreamReader = new InputStreamReader(configStream, UTF_8);
                BufferedReader bfr = new BufferedReader(inputStreamReader);
                String config = null;
                while ((config = bfr.readLine()) != null) {
                    content += config;
                }
                bfr.close();
                inputStreamReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(content)) {
                content = content.trim();
            }

            // Non-JSON content is encoded: drop every fourth character, then decode
            if (!TextUtils.isEmpty(content) && !content.startsWith("{")) {
                String temp = "";
                for (int i = 0; i < content.length(); i++) {
                    // Keeps every index where i + 1 is not a multiple of 4, so "abcSdefS" becomes
                    // "abcdef". This is the inverse of the insertion done in TestUtils.addChar.
                    if ((i + 1) % 4 > 0) {
                        temp += content.charAt(i);
                    }
                }

                content = SUtils.decode(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }
}
