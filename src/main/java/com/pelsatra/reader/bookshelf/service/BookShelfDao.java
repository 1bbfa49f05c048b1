/*
 * Static pass-throughs to the record database from DatabaseManager, fetched anew on every call.
 * They save, list and clear books, and look up books by id, including the last one read. The shelf
 * itself lives in the separate database that BookShelfRepository uses.
 */
package com.pelsatra.reader.bookshelf.service;

import com.pelsatra.reader.database.DatabaseManager;
import com.pelsatra.reader.entity.Book;

import java.util.List;

public class BookShelfDao {
    public static void saveBook(Book book) {
        DatabaseManager.getRecordDatabase().saveBook(book);
    }

    public static void saveBooks(List<Book> books) {
        DatabaseManager.getRecordDatabase().saveBooks(books);
    }

    public static void clear() {
        DatabaseManager.getRecordDatabase().clearRecords();
    }

    public static List<Book> getAll() {
        return DatabaseManager.getRecordDatabase().getRecentBooks();
    }

    public static Book getLastRead() {
        return DatabaseManager.getRecordDatabase().getLastBook();
    }

    public static Book getBook(int bookId) {
        return DatabaseManager.getRecordDatabase().getBook(bookId);
    }

    public static boolean hasBook(int bookId) {
        return DatabaseManager.getRecordDatabase().hasBook(bookId);
    }
}
