package com.gardavex.util;

/**
 * The config's encoded form. No scheme for it is given, so both directions leave the text as it
 * is; the shipped config is plain JSON.
 */
public class SUtils {

    /**
     * encode and decode must stay inverse, or a written config would not read back.
     */
    public static String encode(String text) {
        return text;
    }

    public static String decode(String text) {
        return text;
    }
}
