/*
 * Keeps the search keyword history in a local SQLite table keyed by the keyword text, with a time
 * and a type for each entry. One instance is opened in getInstance. Every public method first gets
 * the writable database through openDatabase, returns early if that fails, and runs its SQL under
 * a lock on the instance. Saving a keyword again replaces its row, so each keyword appears once
 * and its latest time decides its place in getRecentWords.
 */
package com.pelsatra.reader.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsatra.reader.entity.SearchWord;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索关键字历史
 */
public class SearchDatabase extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 2;

    private static final String TABLE_NAME = "search";

    /**
     * Primary key, so insert or replace in saveWord keeps exactly one row per keyword and
     * overwrites its time and type.
     */
    private static final String COLUMN_KEY = "_key";
    private static final String COLUMN_TIME = "_time";
    private static final String COLUMN_TYPE = "_type";

    private static volatile SearchDatabase instance;

    /**
     * Opens the database before publishing the instance, so schema creation or upgrade is done
     * before any other thread can use it. An open failure is only printed.
     */
    public static SearchDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (SearchDatabase.class) {
                if (instance == null) {
                    SearchDatabase database = new SearchDatabase(new DatabaseContext(context));
                    database.openDatabase();
                    instance = database;
                }
            }
        }
        return instance;
    }

    private SearchDatabase(Context context) {
        super(context, "SEARCH", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + COLUMN_KEY + " VARCHAR PRIMARY KEY NOT NULL,"
                    + COLUMN_TIME + " INTEGER,"
                    + COLUMN_TYPE + " INTEGER)";
            db.execSQL(sql);
        } catch (Exception e) {
            e.fillInStackTrace().printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Applies one step per version. Example: upgrading a version 1 file to 2 gives nextVersion
        // 2, runs the ALTER that adds _type with default 0, sets oldVersion to 2 and stops. A
        // failed step is printed and ends the loop, so later steps are skipped. A version with no
        // case just advances.
        while (oldVersion < newVersion) {
            int nextVersion = oldVersion + 1;
            try {
                switch (nextVersion) {
                    case 2:
                        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_TYPE + " INTEGER DEFAULT 0");
                        break;
                }
                oldVersion = nextVersion;
            } catch (Exception e) {
                e.fillInStackTrace().printStackTrace();
                break;
            }
        }
    }

    public void saveWord(SearchWord word) {
        SQLiteDatabase db = openDatabase();
        if (db == null) return;
        synchronized (this) {
            try {
                String sql = "insert or replace into " + TABLE_NAME + "(" + COLUMN_KEY + "," + COLUMN_TIME + "," + COLUMN_TYPE + ") values(?,?,?)";
                db.execSQL(sql, new Object[]{word.keyword, word.time, word.type});
            } catch (Exception e) {
                e.fillInStackTrace().printStackTrace();
            }
        }
    }

    /**
     * Returns up to 30 keywords, most recent _time first. It gives an empty list if the database
     * cannot be opened, and the words read so far if reading fails.
     */
    public List<SearchWord> getRecentWords() {
        SQLiteDatabase db = openDatabase();
        if (db == null) return new ArrayList<>();
        synchronized (this) {
            List<SearchWord> words = new ArrayList<>();
            Cursor cursor = null;
            try {
                String sql = "select * from " + TABLE_NAME + " order by " + COLUMN_TIME + " desc limit 30";
                cursor = db.rawQuery(sql, null);
                while (cursor != null && cursor.moveToNext()) {
                    SearchWord word = new SearchWord();
                    word.keyword = cursor.getString(cursor.getColumnIndex(COLUMN_KEY));
                    word.time = cursor.getInt(cursor.getColumnIndex(COLUMN_TIME));
                    word.type = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
                    words.add(word);
                }
            } catch (Exception e) {
                e.fillInStackTrace().printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
            return words;
        }
    }

    /**
     * Deletes all keywords. Only SQLException is caught, so other runtime exceptions reach the
     * caller.
     */
    public void clearWords() {
        SQLiteDatabase db = openDatabase();
        if (db == null) return;
        synchronized (this) {
            try {
                String sql = "delete from " + TABLE_NAME;
                db.execSQL(sql);
            } catch (SQLException e) {
                e.fillInStackTrace().printStackTrace();
            }
        }
    }

    /**
     * Returns null instead of throwing when the file cannot be opened or upgraded, and every
     * caller checks for null.
     */
    private SQLiteDatabase openDatabase() {
        try {
            return getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
