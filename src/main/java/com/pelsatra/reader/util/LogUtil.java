/*
 * Writes debug and error lines through android.util.Log. A null tag falls back to the shared
 * default tag, and String.valueOf turns a null message into the text "null".
 */
package com.pelsatra.reader.util;

import android.util.Log;

/**
 * Log output under one default tag.
 */
public class LogUtil {

    private static final String TAG = "reader";

    public static void log(String tag, String message) {
        Log.d(tag == null ? TAG : tag, String.valueOf(message));
    }

    public static void log(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        Log.e(tag == null ? TAG : tag, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
