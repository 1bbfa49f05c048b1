package com.pelsatra.reader.util.system;

import android.os.Build;

/**
 * System version checks.
 */
public class SystemUtil {

    /**
     * Dangerous permissions are asked at run time from Android 6.0 (API 23).
     */
    public static boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
