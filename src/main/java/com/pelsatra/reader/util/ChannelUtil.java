/*
 * The channel and app key come straight from AppInfo constants. The book fields are read on each
 * call from the application's manifest meta-data, and each returns null when there is no context,
 * no meta-data bundle, no such key, or the package lookup fails.
 */
package com.pelsatra.reader.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelsatra.reader.AppInfo;
import com.pelsatra.reader.common.GlobalApp;

/**
 * Channel of this build (AppInfo), and the book a channel package may carry in its manifest
 * meta-data (CHANNEL_BOOK_ID, CHANNEL_BOOK_TITLE, CHANNEL_CHAPTER_ID; absent in a plain build).
 */
public class ChannelUtil {

    public static String getChannel() {
        return AppInfo.CHANNEL;
    }

    public static String getAppKey() {
        return AppInfo.APP_KEY;
    }

    public static String getBookId() {
        return getMetaData("CHANNEL_BOOK_ID");
    }

    public static String getBookTitle() {
        return getMetaData("CHANNEL_BOOK_TITLE");
    }

    public static String getChapterId() {
        return getMetaData("CHANNEL_CHAPTER_ID");
    }

    private static String getMetaData(String name) {
        Context context = GlobalApp.getContext();
        if (context == null) {
            return null;
        }
        try {
            // The GET_META_DATA flag is needed; without it info.metaData is null.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || !metaData.containsKey(name)) {
                return null;
            }
            // A manifest value that looks numeric is stored as a number, not text, so
            // String.valueOf turns an Integer 12345 back into "12345".
            Object value = metaData.get(name);
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
