/*
 * Stores reading history in a local SQLite table, one row per book keyed by its id, mirroring the
 * Book fields of the same names (lastDate goes into last_time). One instance, opened once in
 * getInstance, serves all callers. Every public method first gets the writable database through
 * openDatabase and returns early with null, false or an empty list if that fails, then runs its
 * SQL under a lock on the instance. Writes use insert or replace, so saving a book again
 * overwrites its row. Reads order by last_time to give the most recently read books first.
 */
package com.pelsatra.reader.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsatra.reader.entity.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史
 */
public class RecordDatabase extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper compares this with the version stored in the file. A file still at version
     * 1 goes through onUpgrade, which adds the is_finish column.
     */
    private static final int DATABASE_VERSION = 2;

    private static final String TABLE_NAME = "record";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_COVER = "cover";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_AUTHOR = "author";
    private static final String COLUMN_COUNTS = "counts";
    private static final String COLUMN_LAST_ID = "last_id";
    private static final String COLUMN_LAST_ORDER = "last_order";
    private static final String COLUMN_LAST_POS = "last_pos";
    private static final String COLUMN_LAST_TIME = "last_time";
    private static final String COLUMN_IS_FINISH = "is_finish";

    /**
     * Volatile, so the double-checked read in getInstance sees a fully constructed helper that has
     * already been opened.
     */
    private static volatile RecordDatabase instance;

    /**
     * The database is opened before the field is assigned, so onCreate or onUpgrade has run by the
     * time another thread can see the instance. If opening fails, the error is only printed and
     * the instance is still published, and later calls retry the open through openDatabase. The
     * context matters only on the first call.
     */
    public static RecordDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (RecordDatabase.class) {
                if (instance == null) {
                    RecordDatabase database = new RecordDatabase(new DatabaseContext(context));
                    database.openDatabase();
                    instance = database;
                }
            }
        }
        return instance;
    }

    private RecordDatabase(Context context) {
        super(context, "RECORD", null, DATABASE_VERSION);
    }

    /**
     * Runs only when the file has no schema yet. IF NOT EXISTS keeps it harmless if the table is
     * already there. A failure is printed rather than thrown, which leaves the table missing, so
     * later statements on it throw.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                    + COLUMN_ID + " integer PRIMARY KEY NOT NULL,"
                    + COLUMN_COVER + " varchar,"
                    + COLUMN_TITLE + " varchar,"
                    + COLUMN_AUTHOR + " varchar,"
                    + COLUMN_COUNTS + " integer,"
                    + COLUMN_LAST_ID + " integer,"
                    + COLUMN_LAST_ORDER + " integer,"
                    + COLUMN_LAST_POS + " integer,"
                    + COLUMN_LAST_TIME + " integer,"
                    + COLUMN_IS_FINISH + " integer)";
            db.execSQL(sql);
        } catch (Exception e) {
            e.fillInStackTrace().printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a file at version 1 needs work. The column is appended with default 0, so existing
        // rows read is_finish as 0. Any other old version passes through unchanged.
        if (oldVersion == 1) {
            try {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD " + COLUMN_IS_FINISH + " INTEGER DEFAULT 0");
            } catch (Exception e) {
                e.fillInStackTrace().printStackTrace();
            }
        }
    }

    /**
     * Writes one row, replacing any existing row with the same _id in full, so every column takes
     * its value from the given book. Errors are printed, not thrown.
     */
    public void saveBook(Book book) {
        SQLiteDatabase db = openDatabase();
        if (db == null) return;
        // The lock on this instance serialises the statements of this helper across threads. The
        // open call above stays outside it.
        synchronized (this) {
            try {
                String sql = "insert or replace into " + TABLE_NAME + "(" + COLUMN_ID + ","
                        + COLUMN_COVER + "," + COLUMN_TITLE + ","
                        + COLUMN_AUTHOR + "," + COLUMN_COUNTS + ","
                        + COLUMN_LAST_ID + "," + COLUMN_LAST_ORDER + "," + COLUMN_LAST_POS + "," + COLUMN_LAST_TIME + "," + COLUMN_IS_FINISH + ")"
                        + " values(?,?,?,?,?,?,?,?,?,?)";

                // Values follow the column list above one for one.
                db.execSQL(sql, new Object[]{book.id, book.cover, book.title, book.author, book.counts,
                        book.lastId, book.lastOrder, book.lastPos, book.lastDate, book.isfinish});
            } catch (Exception e) {
                e.fillInStackTrace().printStackTrace();
            }
        }
    }

    /**
     * Writes many books in one transaction. Before each write it reads the stored last_pos for
     * that id and copies it into the book, so an existing row keeps its position while its other
     * columns are replaced. The caller's Book objects are changed in place. Example: book 7
     * arrives with lastPos 0 while row 7 holds 1200, so the row is rewritten with 1200 and
     * book.lastPos becomes 1200.
     */
    public void saveBooks(List<Book> books) {
        SQLiteDatabase db = openDatabase();
        if (db == null) return;
        synchronized (this) {
            try {
                String sql = "insert or replace into " + TABLE_NAME + "(" + COLUMN_ID + ","
                        + COLUMN_COVER + "," + COLUMN_TITLE + ","
                        + COLUMN_AUTHOR + "," + COLUMN_COUNTS + ","
                        + COLUMN_LAST_ID + "," + COLUMN_LAST_ORDER + "," + COLUMN_LAST_POS + "," + COLUMN_LAST_TIME + "," + COLUMN_IS_FINISH + ")"
                        + " values(?,?,?,?,?,?,?,?,?,?)";

                // If any insert throws, setTransactionSuccessful is skipped and endTransaction
                // rolls back every row of this batch. The exception then leaves the method, since
                // the outer try has no catch.
                db.beginTransaction();
                for (Book book : books) {
                    Cursor cursor = null;
                    try {
                        cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + COLUMN_ID + " = ?", new String[]{String.valueOf(book.id)});
                        if (cursor != null) {
                            if (cursor.moveToNext()) {
                                book.lastPos = cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_POS));
                            }
                        }
                    } catch (Exception e) {
                        // A failed lookup is only printed, and the book is then written with its
                        // own lastPos.
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    db.execSQL(sql, new Object[]{book.id, book.cover, book.title, book.author, book.counts,
                            book.lastId, book.lastOrder, book.lastPos, book.lastDate, book.isfinish});
                }
                db.setTransactionSuccessful();
            } finally {
                if (db != null) {
                    try {
                        db.endTransaction();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns up to 50 rows, newest last_time first. An empty list comes back when the database
     * cannot be opened or the table is empty. If reading fails partway, the rows mapped so far are
     * returned.
     */
    public List<Book> getRecentBooks() {
        SQLiteDatabase db = openDatabase();
        if (db == null) return new ArrayList<>();
        synchronized (this) {
            List<Book> books = new ArrayList<>();
            Cursor cursor = null;
            try {
                String sql = "select * from " + TABLE_NAME + " order by " + COLUMN_LAST_TIME + " desc limit 50";
                cursor = db.rawQuery(sql, null);
                while (cursor != null && cursor.moveToNext()) {
                    Book book = new Book();

                    book.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                    book.cover = cursor.getString(cursor.getColumnIndex(COLUMN_COVER));
                    book.title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
                    book.author = cursor.getString(cursor.getColumnIndex(COLUMN_AUTHOR));
                    book.counts = cursor.getInt(cursor.getColumnIndex(COLUMN_COUNTS));
                    book.lastId = cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_ID));
                    book.lastOrder = cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_ORDER));
                    book.lastPos = cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_POS));
                    book.lastDate = cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_TIME));
                    book.isfinish = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_FINISH));

                    books.add(book);
                }
            } catch (Exception e) {
                e.fillInStackTrace().printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
            return books;
        }
    }

    /**
     * Same ordering as getRecentBooks with limit 1, giving the book with the largest last_time.
     * Returns null when the table is empty, the database cannot be opened or the read fails.
     */
    public Book getLastBook() {
        SQLiteDatabase db = openDatabase();
        if (db == null) return null;
        synchronized (this) {
            Cursor cursor = null;
            Book book = null;
            try {
                String sql = "select * from " + TABLE_NAME + " order by " + COLUMN_LAST_TIME + " desc limit 1";
                cursor = db.rawQuery(sql, null);
                if (cursor != null && cursor.moveToNext()) {
                    book = new Book();

                    book.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                    book.cover = cursor.getString(cursor.getColumnIndex(COLUMN_COVER));
                    book.title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
                    book.author = cursor.getString(cursor.getColumnIndex(COLUMN_AUTHOR));
                    book.counts = cursor.getInt(cursor.getColumnIndex(COLUMN_COUNTS));
                    book.lastId = cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_ID));
                    book.lastOrder = cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_ORDER));
                    book.lastPos = cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_POS));
                    book.lastDate = cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_TIME));
                    book.isfinish = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_FINISH));
                }
            } catch (Exception e) {
                e.fillInStackTrace().printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
            return book;
        }
    }

    /**
     * Returns null when no row has this _id, when the database cannot be opened or when the read
     * fails.
     */
    public Book getBook(int id) {
        SQLiteDatabase db = openDatabase();
        if (db == null) return null;
        String sql = "select * from " + TABLE_NAME + " where " + COLUMN_ID + " = " + id;
        synchronized (this) {
            Cursor cursor = null;
            Book book = null;
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor != null && cursor.moveToNext()) {
                    book = new Book();

                    book.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                    book.cover = cursor.getString(cursor.getColumnIndex(COLUMN_COVER));
                    book.title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
                    book.author = cursor.getString(cursor.getColumnIndex(COLUMN_AUTHOR));
                    book.counts = cursor.getInt(cursor.getColumnIndex(COLUMN_COUNTS));
                    book.lastId = cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_ID));
                    book.lastOrder = cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_ORDER));
                    book.lastPos = cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_POS));
                    book.lastDate = cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_TIME));
                    book.isfinish = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_FINISH));
                }
            } catch (Exception e) {
                e.fillInStackTrace().printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
            return book;
        }
    }

    /**
     * Deletes every history row. Only SQLException is caught, so other runtime exceptions reach
     * the caller.
     */
    public void clearRecords() {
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
     * True only if a row with this _id exists. Errors and an unopenable database both give false,
     * so false does not prove the book is absent.
     */
    public boolean hasBook(int id) {
        SQLiteDatabase db = openDatabase();
        if (db == null) return false;
        String sql = "select * from " + TABLE_NAME + " where " + COLUMN_ID + " = " + id;
        synchronized (this) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(sql, null);
                if (cursor != null) {
                    if (cursor.moveToNext()) return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) cursor.close();
            }
            return false;
        }
    }

    /**
     * getWritableDatabase opens or creates the file on first use, running onCreate or onUpgrade,
     * and returns the open connection afterwards. Any failure becomes null, which every caller
     * checks before touching the database.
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
