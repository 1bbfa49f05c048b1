/*
 * Keeps the bookshelf in one SQLite table with one row per book id. It is opened as a process-wide
 * singleton through DatabaseContext, so the file sits in the app's files/database folder. Writes
 * replace whole rows by id and reset synced to 0, and reads map each column back into a fresh
 * Book. A removed book keeps its row with del = 1: the on-shelf queries filter del = 0,
 * getShelfBooks returns every row for the push, and markSynced then sets synced = 1 and deletes
 * the del = 1 rows. The public table methods are synchronized. A database that cannot be opened
 * turns reads into empty results and writes into no-ops.
 */
package com.pelsatra.reader.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsatra.reader.entity.Book;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架
 * The shelf table. A removed book stays as a row with del = 1 until the next successful push
 * (markSynced), so the server learns about the removal; such rows count as not on the shelf.
 */
public class BookDao extends SQLiteOpenHelper {

    /**
     * Raising this runs onUpgrade, which does nothing here, so existing files keep their old
     * columns unless upgrade statements are added there.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The only table in the SHELF database file named in the constructor.
     */
    private static final String TABLE_NAME = "shelf";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_COVER = "cover";
    private static final String COLUMN_TITLE = "title";
    private static final String COLUMN_AUTHOR = "author";
    private static final String COLUMN_COUNTS = "counts";
    private static final String COLUMN_DESC = "description";
    private static final String COLUMN_UPDATE = "update_flag";
    /**
     * del is 0 for a book on the shelf and 1 for a removal not yet pushed. Each on-shelf query
     * filters on it.
     */
    private static final String COLUMN_DELETE = "del";
    private static final String COLUMN_ONLINE = "online";
    private static final String COLUMN_LAST_ID = "last_id";
    private static final String COLUMN_LAST_ORDER = "last_order";
    private static final String COLUMN_LAST_POS = "last_pos";
    /**
     * last_time orders both list queries, newest first.
     */
    private static final String COLUMN_LAST_TIME = "last_time";
    private static final String COLUMN_PARENT_SORTID = "parent_sortid";
    private static final String COLUMN_SORT = "sort";
    private static final String COLUMN_IS_FINISH = "is_finish";
    private static final String COLUMN_WORD_COUNT = "word_count";
    private static final String COLUMN_FROM = "from_type";
    private static final String COLUMN_REC_ID = "rec_id";
    private static final String COLUMN_REC_GROUP_ID = "rec_group_id";
    private static final String COLUMN_REC_ITEM_ID = "rec_item_id";
    /**
     * synced is 0 after any local write, because toValues sets it, and 1 after markSynced. The
     * column default of 0 also covers rows written without it.
     */
    private static final String COLUMN_SYNCED = "synced";

    private static volatile BookDao instance;

    /**
     * Double-checked lazy singleton. The volatile field lets the unlocked first check see a fully
     * built helper, and the lock ensures only one is created when two threads arrive together.
     * Only the context of the first call is used.
     */
    public static BookDao getInstance(Context context) {
        if (instance == null) {
            synchronized (BookDao.class) {
                if (instance == null) {
                    instance = new BookDao(new DatabaseContext(context));
                }
            }
        }
        return instance;
    }

    private BookDao(Context context) {
        // The name has no extension. DatabaseContext resolves it to files/database/SHELF.
        super(context, "SHELF", null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // IF NOT EXISTS lets this run over a file that already has the table. _id is the book id
        // itself, not an auto number, which makes CONFLICT_REPLACE update an existing book instead
        // of adding a second row.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                + COLUMN_ID + " integer PRIMARY KEY NOT NULL,"
                + COLUMN_COVER + " varchar,"
                + COLUMN_TITLE + " varchar,"
                + COLUMN_AUTHOR + " varchar,"
                + COLUMN_COUNTS + " integer,"
                + COLUMN_DESC + " varchar,"
                + COLUMN_UPDATE + " integer,"
                + COLUMN_DELETE + " integer,"
                + COLUMN_ONLINE + " integer,"
                + COLUMN_LAST_ID + " integer,"
                + COLUMN_LAST_ORDER + " integer,"
                + COLUMN_LAST_POS + " integer,"
                + COLUMN_LAST_TIME + " integer,"
                + COLUMN_PARENT_SORTID + " integer,"
                + COLUMN_SORT + " varchar,"
                + COLUMN_IS_FINISH + " integer,"
                + COLUMN_WORD_COUNT + " integer,"
                + COLUMN_FROM + " integer,"
                + COLUMN_REC_ID + " varchar,"
                + COLUMN_REC_GROUP_ID + " varchar,"
                + COLUMN_REC_ITEM_ID + " varchar,"
                + COLUMN_SYNCED + " integer DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The book if it is on the shelf, else null.
     */
    public synchronized Book getBook(int id) {
        // Rows with del = 1 are excluded, so a book pending removal reads as absent although its
        // row is still stored. The id is passed as a bound argument.
        List<Book> books = query(COLUMN_ID + " = ? AND " + COLUMN_DELETE + " = 0",
                new String[]{String.valueOf(id)}, null);
        // _id is the primary key, so at most one row can match.
        return books.isEmpty() ? null : books.get(0);
    }

    public synchronized boolean hasBook(int id) {
        return getBook(id) != null;
    }

    /**
     * Every row, removed ones included (they carry delete = 1), for the push to the server.
     */
    public synchronized List<Book> getShelfBooks() {
        // No filter: removed rows come back too, with delete = 1, ordered by last read time,
        // newest first.
        return query(null, null, COLUMN_LAST_TIME + " DESC");
    }

    /**
     * The books on the shelf, last read first.
     */
    public synchronized List<Book> getRecentBooks() {
        return query(COLUMN_DELETE + " = 0", null, COLUMN_LAST_TIME + " DESC");
    }

    public synchronized void clearShelf() {
        SQLiteDatabase db = openDatabase();
        if (db == null) return;
        // Drops every row, pending removals included, so those removals are no longer in what
        // getShelfBooks returns for a later push.
        db.delete(TABLE_NAME, null, null);
    }

    /**
     * Forgets the removed books.
     */
    public synchronized void clearHistory() {
        SQLiteDatabase db = openDatabase();
        if (db == null) return;
        // Deletes only rows marked removed; books still on the shelf stay.
        db.delete(TABLE_NAME, COLUMN_DELETE + " = 1", null);
    }

    public synchronized void saveBook(Book book) {
        SQLiteDatabase db = openDatabase();
        if (db == null || book == null) return;
        // Replaces on the _id key, so an existing row, even one marked removed, is overwritten
        // whole and synced goes back to 0. A null book or an unopenable database is ignored.
        db.insertWithOnConflict(TABLE_NAME, null, toValues(book), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Inserts or replaces every book in one transaction.
     */
    public synchronized void saveBooks(List<Book> books) {
        SQLiteDatabase db = openDatabase();
        if (db == null || books == null) return;
        // Either all books are written or, if any insert throws, none are: endTransaction without
        // setTransactionSuccessful rolls back. A null element throws in toValues and so rolls back
        // the whole batch. An empty list commits nothing.
        db.beginTransaction();
        try {
            for (Book book : books) {
                db.insertWithOnConflict(TABLE_NAME, null, toValues(book), SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * After a successful push: every row is now known to the server, and removed books can go.
     */
    public synchronized void markSynced() {
        SQLiteDatabase db = openDatabase();
        if (db == null) return;
        ContentValues values = new ContentValues();
        values.put(COLUMN_SYNCED, 1);
        // No where clause, so every row, removed ones included, is marked as pushed.
        db.update(TABLE_NAME, values, null, null);
        // Runs under the same instance lock as the update, since synchronized is reentrant, so no
        // other table method of this helper can run between marking and deleting.
        clearHistory();
    }

    private ContentValues toValues(Book book) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID, book.id);
        values.put(COLUMN_COVER, book.cover);
        values.put(COLUMN_TITLE, book.title);
        values.put(COLUMN_AUTHOR, book.author);
        values.put(COLUMN_COUNTS, book.counts);
        values.put(COLUMN_DESC, book.desc);
        values.put(COLUMN_UPDATE, book.update);
        values.put(COLUMN_DELETE, book.delete);
        values.put(COLUMN_ONLINE, book.online);
        values.put(COLUMN_LAST_ID, book.lastId);
        values.put(COLUMN_LAST_ORDER, book.lastOrder);
        values.put(COLUMN_LAST_POS, book.lastPos);
        values.put(COLUMN_LAST_TIME, book.lastDate);
        values.put(COLUMN_PARENT_SORTID, book.parent_sortid);
        values.put(COLUMN_SORT, book.sort);
        values.put(COLUMN_IS_FINISH, book.isfinish);
        values.put(COLUMN_WORD_COUNT, book.wordCount);
        values.put(COLUMN_FROM, book.from);
        values.put(COLUMN_REC_ID, book.recId);
        values.put(COLUMN_REC_GROUP_ID, book.recGroupId);
        values.put(COLUMN_REC_ITEM_ID, book.recItemId);
        // Every local write resets synced, so any row written after the last push counts as
        // unpushed until the next markSynced.
        values.put(COLUMN_SYNCED, 0);
        return values;
    }

    /**
     * The shared read path. selection and args go straight to SQLite, and a null orderBy leaves
     * the table's own order. An error while reading is printed and the rows read so far are
     * returned, so callers may get a partial list but no exception.
     */
    private List<Book> query(String selection, String[] args, String orderBy) {
        List<Book> books = new ArrayList<>();
        SQLiteDatabase db = openDatabase();
        if (db == null) return books;
        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_NAME, null, selection, args, null, null, orderBy);
            while (cursor.moveToNext()) {
                Book book = new Book();
                // Columns are looked up by name, so the order in the CREATE statement does not
                // matter. synced is stored but not copied into Book.
                book.id = cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                book.cover = cursor.getString(cursor.getColumnIndex(COLUMN_COVER));
                book.title = cursor.getString(cursor.getColumnIndex(COLUMN_TITLE));
                book.author = cursor.getString(cursor.getColumnIndex(COLUMN_AUTHOR));
                book.counts = cursor.getInt(cursor.getColumnIndex(COLUMN_COUNTS));
                book.desc = cursor.getString(cursor.getColumnIndex(COLUMN_DESC));
                book.update = cursor.getInt(cursor.getColumnIndex(COLUMN_UPDATE));
                book.delete = cursor.getInt(cursor.getColumnIndex(COLUMN_DELETE));
                book.online = cursor.getInt(cursor.getColumnIndex(COLUMN_ONLINE));
                book.lastId = cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_ID));
                book.lastOrder = cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_ORDER));
                book.lastPos = cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_POS));
                book.lastDate = cursor.getInt(cursor.getColumnIndex(COLUMN_LAST_TIME));
                book.parent_sortid = cursor.getInt(cursor.getColumnIndex(COLUMN_PARENT_SORTID));
                book.sort = cursor.getString(cursor.getColumnIndex(COLUMN_SORT));
                book.isfinish = cursor.getInt(cursor.getColumnIndex(COLUMN_IS_FINISH));
                book.wordCount = cursor.getInt(cursor.getColumnIndex(COLUMN_WORD_COUNT));
                book.from = cursor.getInt(cursor.getColumnIndex(COLUMN_FROM));
                book.recId = cursor.getString(cursor.getColumnIndex(COLUMN_REC_ID));
                book.recGroupId = cursor.getString(cursor.getColumnIndex(COLUMN_REC_GROUP_ID));
                book.recItemId = cursor.getString(cursor.getColumnIndex(COLUMN_REC_ITEM_ID));
                books.add(book);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in finally, so the cursor is closed on both the normal and the error path.
            if (cursor != null) cursor.close();
        }
        return books;
    }

    private SQLiteDatabase openDatabase() {
        try {
            // The first call creates the file and runs onCreate. A failure to open is printed and
            // gives null, which each caller checks before use.
            return getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
