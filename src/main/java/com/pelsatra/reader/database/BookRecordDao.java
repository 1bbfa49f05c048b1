/*
 * Persists BookRecord values in a separate book_record.db, one row per book_id, through a lazily
 * created singleton bound to the application context. get reads the three stored columns back into
 * a record, and save inserts or replaces by key; both are synchronized on the instance. An upgrade
 * drops and recreates the table, so stored records are lost whenever DB_VERSION rises.
 */
package com.pelsatra.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores one BookRecord per book id (directory update time, last sync time, parent sort id) in
 * its own small database; reached through GlobalApp.getInstance().getBookRecordDao().
 */
public class BookRecordDao extends SQLiteOpenHelper {

    /**
     * Opened with a plain application context instead of DatabaseContext, so this file lives in
     * the platform's default databases folder, apart from the others.
     */
    private static final String DB_NAME = "book_record.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "book_record";

    private static volatile BookRecordDao instance;

    private BookRecordDao(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static BookRecordDao getInstance(Context context) {
        if (instance == null) {
            synchronized (BookRecordDao.class) {
                if (instance == null) {
                    // Uses the application context, so the long-lived singleton keeps no activity.
                    instance = new BookRecordDao(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (book_id TEXT PRIMARY KEY, update_time INTEGER,"
                + " last_sync_time INTEGER, parent_sortid INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops instead of migrating: all records are lost on a version bump and come back only
        // through later saves.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** The record of the book, or null when none was saved. */
    public synchronized BookRecord get(String bookId) {
        if (bookId == null) {
            return null;
        }
        // The column order here fixes the indexes read below: 0 is update_time, 1 is
        // last_sync_time and 2 is parent_sortid.
        Cursor cursor = getReadableDatabase().query(TABLE,
                new String[]{"update_time", "last_sync_time", "parent_sortid"},
                "book_id = ?", new String[]{bookId}, null, null, null);
        try {
            // No row for the id gives null; the finally still closes the cursor.
            if (!cursor.moveToFirst()) {
                return null;
            }
            BookRecord record = BookRecord.create(bookId, cursor.getLong(0), cursor.getInt(2));
            record.setLast_sync_time(cursor.getLong(1));
            return record;
        } finally {
            cursor.close();
        }
    }

    /** Inserts or replaces the record of its book. */
    public synchronized void save(BookRecord record) {
        // Without a book id there is no key, so the record is skipped silently.
        if (record == null || record.getBookId() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("book_id", record.getBookId());
        values.put("update_time", record.getUpdate_time());
        values.put("last_sync_time", record.getLast_sync_time());
        values.put("parent_sortid", record.getParent_sortid());
        // Replacing on the book_id key overwrites all four columns of an existing record.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
