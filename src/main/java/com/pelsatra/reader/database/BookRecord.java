package com.pelsatra.reader.database;

/**
 * Per-book directory bookkeeping: the server's directory update time (seconds; -1 = not known
 * yet), when the app last compared it (milliseconds) and the book's parent category. Kept by
 * BookRecordDao.
 */
public class BookRecord {

    private String bookId;
    private long update_time;
    private long last_sync_time;
    private int parent_sortid;

    public BookRecord() {
    }

    public static BookRecord create(String bookId, long updateTime, int parentSortId) {
        BookRecord record = new BookRecord();
        record.bookId = bookId;
        record.update_time = updateTime;
        record.parent_sortid = parentSortId;
        return record;
    }

    public String getBookId() {
        return bookId;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public long getLast_sync_time() {
        return last_sync_time;
    }

    public void setLast_sync_time(long last_sync_time) {
        this.last_sync_time = last_sync_time;
    }

    public int getParent_sortid() {
        return parent_sortid;
    }

    public void setParent_sortid(int parent_sortid) {
        this.parent_sortid = parent_sortid;
    }
}
