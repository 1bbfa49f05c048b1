/*
 * Handles two kinds of cache. Instance methods remove or reset named entries under the folder from
 * PathUtil.getCachePath. Static methods measure, clear and format the size of the app's internal
 * and external cache folders. All deletion goes through FileUtil.delete, which removes folders
 * recursively. The singleton holds no state of its own.
 */
package com.pelsatra.reader.util;

import android.content.Context;

import com.pelsatra.reader.common.GlobalApp;

import java.io.File;
import java.util.Locale;

/**
 * Named cache entries (files in the app cache "data" folder, see PathUtil) and the whole app
 * cache as the settings screen shows and clears it.
 */
public class CacheManager {

    /**
     * volatile together with the double-checked lock in getInstance, so one instance is shared
     * across threads.
     */
    private static volatile CacheManager instance;

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    public void remove(String key) {
        // Removes the entry's file or folder; a missing entry is a no-op.
        FileUtil.delete(new File(PathUtil.getCachePath(key)));
    }

    /**
     * Drops every named entry.
     */
    public void clear() {
        // The empty key gives the entries folder itself. It is deleted whole and recreated empty,
        // so later writes find it existing.
        FileUtil.delete(new File(PathUtil.getCachePath("")));
        FileUtil.createDir(PathUtil.getCachePath(""));
    }

    /**
     * Bytes held in the app cache folders.
     */
    public static long getCacheSize() {
        Context context = GlobalApp.getContext();
        long size = sizeOf(context.getCacheDir());
        // The external cache folder can be null when external storage is unavailable; sizeOf
        // counts null as 0.
        size += sizeOf(context.getExternalCacheDir());
        return size;
    }

    /**
     * Empties the app cache folders.
     */
    public static void clearCache() {
        Context context = GlobalApp.getContext();
        // Only the folders' contents are deleted; the cache folders themselves remain.
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * Uses binary units: 512 gives "512B", 1536 gives "1.50KB", 5242880 gives "5.00MB". The
     * decimal separator follows the device locale.
     */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        if (bytes < 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fKB", bytes / 1024f);
        }
        if (bytes < 1024L * 1024 * 1024) {
            return String.format(Locale.getDefault(), "%.2fMB", bytes / (1024f * 1024));
        }
        return String.format(Locale.getDefault(), "%.2fGB", bytes / (1024f * 1024 * 1024));
    }

    /**
     * Recursive: a file counts its length, a folder the sum of its children, and a missing path 0.
     * A folder whose listing fails (null) counts 0.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        // listFiles returns null for a non-folder or an unreadable folder, and then nothing is
        // deleted.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                FileUtil.delete(child);
            }
        }
    }
}
