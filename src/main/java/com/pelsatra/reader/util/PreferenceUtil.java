/*
 * Gives singleton access to one private SharedPreferences file. Its typed getters return a
 * fallback instead of throwing when a key holds another type. It also offers typed setters, a put
 * that picks the setter by the value's type, a raw get, and a per-version forced-login flag. The
 * instance is built lazily from the application context under double-checked locking. Every write
 * goes through apply, which updates memory at once and writes to disk in the background.
 */
package com.pelsatra.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsatra.reader.AppInfo;
import com.pelsatra.reader.common.GlobalApp;

/**
 * The app-wide preferences file.
 */
public class PreferenceUtil {

    private static final String FILE = "reader_prefs";
    /**
     * Set for each new version until a login succeeds (UserAccount clears it with setForceLogin(false)).
     */
    private static final String KEY_FORCE_LOGIN = "FORCE_LOGIN_" + AppInfo.VERSION_CODE;

    /**
     * volatile stops the double-checked locking in getInstance from handing a partly built
     * instance to another thread.
     */
    private static volatile PreferenceUtil instance;
    private final SharedPreferences prefs;

    private PreferenceUtil(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static PreferenceUtil getInstance() {
        if (instance == null) {
            synchronized (PreferenceUtil.class) {
                if (instance == null) {
                    instance = new PreferenceUtil(GlobalApp.getContext());
                }
            }
        }
        return instance;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int fallback) {
        try {
            // Reading a key that was stored under another type throws ClassCastException, which is
            // mapped to the fallback; for example, a key saved with putString and read here
            // returns fallback.
            return prefs.getInt(key, fallback);
        } catch (ClassCastException e) {
            return fallback;
        }
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        try {
            return prefs.getLong(key, 0L);
        } catch (ClassCastException e) {
            return 0L;
        }
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public String getString(String key) {
        try {
            return prefs.getString(key, "");
        } catch (ClassCastException e) {
            return "";
        }
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean fallback) {
        try {
            return prefs.getBoolean(key, fallback);
        } catch (ClassCastException e) {
            return fallback;
        }
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Stores by the value's type (Integer, Long, Boolean, Float, else its text).
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        // The boxed types are tested one by one. Anything else, such as a Double or a String, is
        // stored as its toString text and reads back only through getString. A null value removes
        // the key instead of storing it.
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        editor.apply();
    }

    /**
     * The stored value whatever its type, null when absent.
     */
    public Object get(String key) {
        // getAll returns a map of every entry, so the value comes back as whatever boxed type was
        // last written under the key.
        return prefs.getAll().get(key);
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    public boolean isForceLogin() {
        // An absent key reads as true, so the flag holds until a false is written under this
        // version's key.
        return prefs.getBoolean(KEY_FORCE_LOGIN, true);
    }

    public void setForceLogin(boolean forceLogin) {
        prefs.edit().putBoolean(KEY_FORCE_LOGIN, forceLogin).apply();
    }
}
