/*
 * Detects a display cutout, reads a global system setting about a hidden notch, and switches
 * whether a window's content may extend into the cutout. Below Android 9 (API 28), the cutout
 * methods do nothing or report false.
 */
package com.pelsatra.reader.util.screen;

import android.os.Build;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.pelsatra.reader.common.GlobalApp;

/**
 * Display cutout ("notch") handling.
 */
public class ImmersiveUtil {

    public static boolean hasNotch(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        View decor = window.getDecorView();
        // Root insets are null until the decor view is attached to a window, so a call made before
        // that reports no notch.
        WindowInsets insets = decor.getRootWindowInsets();
        if (insets == null) {
            return false;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }

    /**
     * True when the user has the system hide the notch (a black bar over it).
     */
    public static boolean isNotchHidden() {
        // The setting is read with a default of 0, so a device without it counts as not hidden.
        return Settings.Global.getInt(GlobalApp.getContext().getContentResolver(), "force_black", 0) == 1;
    }

    public static void useNotchArea(Window window, boolean use) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        // SHORT_EDGES lets the window lay out into the cutout along the short screen edges, and
        // DEFAULT leaves the choice to the system. The change takes effect only once the params
        // are passed back through setAttributes.
        params.layoutInDisplayCutoutMode = use
                ? WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                : WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        window.setAttributes(params);
    }
}
