/*
 * Typed get and put over SharedPreferences, given as an open object, as a file name opened from
 * the app context, or as a uid. The name and uid overloads only resolve the file and delegate to
 * the object forms. Reads return a default ("", 0, 0L, false) both when the key is missing and
 * when it holds a different type. Writes use apply.
 */
package com.pelsatra.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsatra.reader.common.GlobalApp;

/**
 * Named preferences files: given as an open SharedPreferences, as a file name, or as a uid (the
 * per-user file "user_info_<uid>").
 */
public class IntPreferenceHelper {

    public static SharedPreferences getPrefs(String name) {
        return GlobalApp.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * uid 42 maps to the file "user_info_42".
     */
    private static SharedPreferences getPrefs(int uid) {
        return getPrefs("user_info_" + uid);
    }

    public static String getString(SharedPreferences prefs, String key) {
        try {
            return prefs.getString(key, "");
        } catch (ClassCastException e) {
            return "";
        }
    }

    public static int getInt(SharedPreferences prefs, String key) {
        try {
            return prefs.getInt(key, 0);
        } catch (ClassCastException e) {
            return 0;
        }
    }

    public static long getLong(SharedPreferences prefs, String key) {
        try {
            return prefs.getLong(key, 0L);
        } catch (ClassCastException e) {
            return 0L;
        }
    }

    public static boolean getBoolean(SharedPreferences prefs, String key) {
        try {
            return prefs.getBoolean(key, false);
        } catch (ClassCastException e) {
            return false;
        }
    }

    public static void putString(SharedPreferences prefs, String key, String value) {
        // apply updates memory at once and writes to disk asynchronously; no success result comes
        // back.
        prefs.edit().putString(key, value).apply();
    }

    public static void putInt(SharedPreferences prefs, String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static void putLong(SharedPreferences prefs, String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Each call reopens the file by name; Context keeps one SharedPreferences instance per name,
     * so repeated calls share it.
     */
    public static int getInt(String file, String key) {
        return getInt(getPrefs(file), key);
    }

    public static long getLong(String file, String key) {
        return getLong(getPrefs(file), key);
    }

    public static boolean getBoolean(String file, String key) {
        return getBoolean(getPrefs(file), key);
    }

    public static void putInt(String file, String key, int value) {
        putInt(getPrefs(file), key, value);
    }

    public static void putLong(String file, String key, long value) {
        putLong(getPrefs(file), key, value);
    }

    public static int getInt(int uid, String key) {
        return getInt(getPrefs(uid), key);
    }

    public static void putInt(int uid, String key, int value) {
        putInt(getPrefs(uid), key, value);
    }
}
