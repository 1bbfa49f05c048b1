package com.pelsatra.reader.util;

import android.content.Context;

import com.pelsatra.reader.common.GlobalApp;

import java.io.File;

/**
 * Where the app keeps its files. Page caches live in the app cache folder under "data", so
 * clearing the cache drops them too.
 */
public class PathUtil {

    private static String dataDir() {
        return GlobalApp.getContext().getCacheDir().getPath() + File.separator + "data";
    }

    public static void initDirs() {
        FileUtil.createDir(dataDir());
        FileUtil.createDir(getSplashAdDir());
    }

    /**
     * A named cache file in the data folder.
     */
    public static String getCachePath(String name) {
        return dataDir() + File.separator + name;
    }

    /**
     * The shelf's recommendation banner.
     */
    public static String getShelfCachePath() {
        return getCachePath("book_shelf_rec");
    }

    /**
     * The book store's sections.
     */
    public static String getHotRecPath() {
        return getCachePath("cache_hot_rec");
    }

    public static String getSearchRecPath() {
        return getCachePath("search_rec_120");
    }

    public static String getFinderPath() {
        return getCachePath("cache_finder");
    }

    public static String getBoyRecCachePath() {
        return getCachePath("cache_boy_rec");
    }

    public static String getGirlSortCachePath() {
        return getCachePath("cache_girl_sort");
    }

    public static String getBoySortCachePath() {
        return getCachePath("cache_boy_sort");
    }

    public static String getSplashAdDir() {
        return GlobalApp.getContext().getFilesDir().getPath() + File.separator + "splash_ad";
    }

    /**
     * Folder for files exported for a developer (external app files when present).
     */
    public static String getExportDir() {
        Context context = GlobalApp.getContext();
        File dir = context.getExternalFilesDir("export");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "export");
        }
        return dir.getPath();
    }
}
