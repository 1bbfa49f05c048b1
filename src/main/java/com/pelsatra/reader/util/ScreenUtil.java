/*
 * Reads the screen size from the application's display metrics and switches window decoration,
 * either through decor-view system UI flags or through window layout flags. setSystemUiVisible
 * overwrites the whole flag set, while setNavigationBar edits only its own two bits in the current
 * set. A later setSystemUiVisible call therefore undoes a navigation-bar change. Every window
 * method returns at once on a null window.
 */
package com.pelsatra.reader.util;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pelsatra.reader.common.GlobalApp;

/**
 * Screen size and window decoration.
 */
public class ScreenUtil {

    public static int getScreenWidth() {
        // The values are in pixels and come from the application context's resources, not from any
        // activity.
        DisplayMetrics metrics = GlobalApp.getContext().getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight() {
        DisplayMetrics metrics = GlobalApp.getContext().getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    /**
     * visible false hides the status and navigation bars (immersive); true shows them again.
     */
    public static void setSystemUiVisible(Window window, boolean visible) {
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        if (visible) {
            // Leaving only LAYOUT_STABLE clears, in one call, every hide and layout flag that the
            // hidden branch sets.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            // The LAYOUT_* flags let content lie under the bars, so the layout does not jump when
            // the bars hide. IMMERSIVE_STICKY lets a swipe show the bars for a moment without
            // clearing the hidden state.
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public static void setTranslucentStatus(Window window, boolean on) {
        if (window == null) {
            return;
        }
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * visible false hides the navigation bar.
     */
    public static void setNavigationBar(Window window, boolean visible) {
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        // Read-modify-write keeps every other flag. For example, after setSystemUiVisible(window,
        // false), a call with visible true removes only HIDE_NAVIGATION and IMMERSIVE_STICKY and
        // leaves FULLSCREEN set.
        int flags = decor.getSystemUiVisibility();
        if (visible) {
            flags &= ~(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static void setFullScreen(Window window, boolean fullScreen) {
        if (window == null) {
            return;
        }
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
