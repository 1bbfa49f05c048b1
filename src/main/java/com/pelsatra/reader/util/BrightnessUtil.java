/*
 * Reads and sets the brightness of one activity's window on the system's 0..255 scale, converting
 * to and from the window attribute's 0..1 fraction. The system setting itself is never changed.
 */
package com.pelsatra.reader.util;

import android.app.Activity;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Screen brightness of one window, 0..255 like the system setting.
 */
public class BrightnessUtil {

    public static int getBrightness(Activity activity) {
        float windowValue = activity.getWindow().getAttributes().screenBrightness;
        // A negative window value means the window follows the system, so the system setting is
        // read instead; a window value of 0.5 gives round(127.5) = 128.
        if (windowValue >= 0) {
            return Math.round(windowValue * 255);
        }
        try {
            return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // 128, the middle of the range, is used when the system has no brightness setting.
            return 128;
        }
    }

    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Clamping to 1..255 keeps the fraction above 0: 300 becomes 255 (1.0), and 0 becomes 1
        // (about 0.0039).
        params.screenBrightness = Math.max(1, Math.min(255, brightness)) / 255f;
        activity.getWindow().setAttributes(params);
    }
}
