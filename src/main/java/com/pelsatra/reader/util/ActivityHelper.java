/*
 * Caches the system status bar height in pixels in a static field. init sets it from an activity,
 * and getStatusBarHeight reads it lazily from the app context when init has not run; -1 means "not
 * read yet".
 */
package com.pelsatra.reader.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import com.pelsatra.reader.common.GlobalApp;

/**
 * Keeps the status bar height, read once from the first activity.
 */
public class ActivityHelper {

    private static int statusBarHeight = -1;

    public static void init(Activity activity) {
        statusBarHeight = readStatusBarHeight(activity);
    }

    public static int getStatusBarHeight() {
        // Only -1 triggers a read, so a result of 0 is cached too and the lookup is not repeated.
        if (statusBarHeight < 0) {
            statusBarHeight = readStatusBarHeight(GlobalApp.getContext());
        }
        return statusBarHeight;
    }

    private static int readStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // An id of 0 means the platform has no such resource, and the height is then 0.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
