/*
 * Process-wide singleton over the private preferences file "app_config", created on the first
 * getInstance from the app context. isFirstLaunch defaults to true, so a fresh install or cleared
 * data counts as a first launch until setLaunched stores false.
 */
package com.pelsatra.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsatra.reader.common.GlobalApp;

/**
 * App-level flags. isFirstLaunch stays true until the welcome guide has been shown and calls
 * setLaunched().
 */
public class AppConfig {

    private static final String FILE = "app_config";
    private static final String KEY_FIRST_LAUNCH = "first_launch";

    /**
     * volatile, so with the double-checked lock in getInstance another thread never sees a
     * half-built instance.
     */
    private static volatile AppConfig instance;
    private final SharedPreferences prefs;

    private AppConfig(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static AppConfig getInstance() {
        if (instance == null) {
            synchronized (AppConfig.class) {
                if (instance == null) {
                    instance = new AppConfig(GlobalApp.getContext());
                }
            }
        }
        return instance;
    }

    public boolean isFirstLaunch() {
        return prefs.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setLaunched() {
        // apply changes the in-memory value at once and writes to disk in the background, so
        // isFirstLaunch right after this returns false.
        prefs.edit().putBoolean(KEY_FIRST_LAUNCH, false).apply();
    }
}
