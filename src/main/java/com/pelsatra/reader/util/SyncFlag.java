package com.pelsatra.reader.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsatra.reader.common.GlobalApp;

/**
 * Shelf sync bookkeeping: when the shelf last checked the server for book updates (seconds), and
 * whether the bundled books still have to be imported (once per install).
 */
public class SyncFlag {

    private static final String FILE = "shelf_sync";
    private static final String KEY_LAST_SYNC = "last_sync_time";
    private static final String KEY_NEEDS_IMPORT = "needs_import";

    private static volatile SyncFlag instance;
    private final SharedPreferences prefs;

    private SyncFlag(Context context) {
        prefs = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static SyncFlag getInstance() {
        if (instance == null) {
            synchronized (SyncFlag.class) {
                if (instance == null) {
                    instance = new SyncFlag(GlobalApp.getContext());
                }
            }
        }
        return instance;
    }

    public long getLastSyncTime() {
        return prefs.getLong(KEY_LAST_SYNC, 0L);
    }

    public void saveSyncTime() {
        prefs.edit().putLong(KEY_LAST_SYNC, TimeUtil.now()).apply();
    }

    public boolean needsImport() {
        return prefs.getBoolean(KEY_NEEDS_IMPORT, true);
    }

    public void setNeedsImport(boolean needsImport) {
        prefs.edit().putBoolean(KEY_NEEDS_IMPORT, needsImport).apply();
    }
}
