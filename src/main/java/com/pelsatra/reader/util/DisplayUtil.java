/*
 * Converts between dp, sp and pixels using the app context's display metrics, fetched on every
 * call. Results are rounded by adding 0.5 before truncating to int.
 */
package com.pelsatra.reader.util;

import android.util.DisplayMetrics;

import com.pelsatra.reader.common.GlobalApp;

/**
 * dp / sp / px conversions with the app's display metrics.
 */
public class DisplayUtil {

    private static DisplayMetrics metrics() {
        return GlobalApp.getContext().getResources().getDisplayMetrics();
    }

    public static int dp2px(float dp) {
        // At density 2.75, 10dp gives 27.5 + 0.5 = 28.0, so 28px.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int px2dp(float px) {
        return (int) (px / metrics().density + 0.5f);
    }

    public static int sp2px(float sp) {
        // scaledDensity includes the user's font scale, so sp sizes grow with the system font
        // setting.
        return (int) (sp * metrics().scaledDensity + 0.5f);
    }
}
