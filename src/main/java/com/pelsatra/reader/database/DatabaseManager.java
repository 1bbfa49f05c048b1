/*
 * Hands out one shared helper per store (shelf, record, search) from a static cache, building each
 * through its singleton factory with the application context on first request. The typed accessors
 * pass a fixed name to getHelper. closeAll closes and forgets every cached helper, so the next
 * accessor call fetches it again.
 */
package com.pelsatra.reader.database;

import android.database.sqlite.SQLiteOpenHelper;

import com.pelsatra.reader.common.GlobalApp;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库操作类管理
 */
public class DatabaseManager {

    /**
     * Only non-null helpers are stored, so a name that matches no branch in getHelper is looked up
     * again on every call.
     */
    private static Map<String, SQLiteOpenHelper> helperCache = new HashMap<>();

    /**
     * The unchecked cast takes T from the caller's return type, so each name must stay paired with
     * the accessor that expects the helper it builds. An unknown name yields null.
     */
    private static <T extends SQLiteOpenHelper> T getHelper(String name) {
        SQLiteOpenHelper helper = helperCache.get(name);
        if (helper == null) {
            if ("shelf".equals(name)) {
                helper = BookDao.getInstance(GlobalApp.getContext());
            } else if ("record".equals(name)) {
                helper = RecordDatabase.getInstance(GlobalApp.getContext());
            } else if ("search".equals(name)) {
                helper = SearchDatabase.getInstance(GlobalApp.getContext());
            }
            if (helper != null) helperCache.put(name, helper);
        }
        return (T) helper;
    }

    // 书架的数据库
    public static BookDao getShelfDatabase() {
        return getHelper("shelf");
    }

    // 历史的数据库
    public static RecordDatabase getRecordDatabase() {
        return getHelper("record");
    }

    // 搜索关键字历史的数据库
    public static SearchDatabase getSearchDatabase() {
        return getHelper("search");
    }

    /**
     * 关闭数据库
     */
    public static void closeAll() {
        // A failure closing one helper is printed and the loop moves on to the rest, so the map is
        // always cleared afterwards.
        for (String key : helperCache.keySet()) {
            SQLiteOpenHelper helper = helperCache.get(key);
            if (helper != null) {
                try {
                    helper.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        helperCache.clear();
    }
}
