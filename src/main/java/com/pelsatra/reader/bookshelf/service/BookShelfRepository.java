/*
 * Static operations on the shelf database from DatabaseManager: synchronous reads, bulk saves,
 * clearing, adding and soft deletion. Two callback-style calls run through ApiClient.create and
 * report a Boolean to a ShelfChangeListener. addBook and addBookToShelf both normalise a book's
 * source fields before saving. addBookToShelf also records the add and asks ShelfSyncManager to
 * push the shelf.
 */
package com.pelsatra.reader.bookshelf.service;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.os.Message;

import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.bookshelf.BookshelfTag;
import com.pelsatra.reader.bookshelf.ShelfChangeListener;
import com.pelsatra.reader.bookshelf.ShelfSyncManager;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.common.observer.ApiObserver;
import com.pelsatra.reader.database.DatabaseManager;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.util.PreferenceUtil;
import com.pelsatra.reader.util.TimeUtil;
import com.pelsatra.reader.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BookShelfRepository {

    public static Book getBook(int bookId) {
        return DatabaseManager.getShelfDatabase().getBook(bookId);
    }

    public static boolean isOnShelf(int bookId) {
        return DatabaseManager.getShelfDatabase().hasBook(bookId);
    }

    public static List<Book> getShelfBooks() {
        return DatabaseManager.getShelfDatabase().getShelfBooks();
    }

    public static List<Book> getRecentBooks() {
        return DatabaseManager.getShelfDatabase().getRecentBooks();
    }

    public static void clearShelf() {
        DatabaseManager.getShelfDatabase().clearShelf();
    }

    /**
     * The books on the shelf as shown, newest first (books deleted from the shelf are left out).
     */
    public static List<Book> getAll() {
        return getRecentBooks();
    }

    /**
     * Empties the shelf table; saveAll then writes the shelf back.
     */
    public static void deleteAll() {
        clearShelf();
    }

    /**
     * Saves the Book entries of a shelf list; other entries (the ad cell) are not books and are
     * skipped.
     */
    public static void saveAll(List<BookshelfTag> shelf) {
        List<Book> books = new ArrayList<>();
        if (shelf != null) {
            for (BookshelfTag tag : shelf) {
                if (tag instanceof Book) {
                    books.add((Book) tag);
                }
            }
        }
        // A null shelf, or one holding only the ad cell, gives an empty list, which saveBooks
        // skips; for example, [Book A, ad cell, Book B] saves A and B.
        saveBooks(books);
    }

    public static void clearHistory() {
        DatabaseManager.getShelfDatabase().clearHistory();
    }

    public static void saveBooks(List<Book> books) {
        // Null or empty input returns before the database is touched.
        if (books == null || books.isEmpty()) {
            return;
        }
        DatabaseManager.getShelfDatabase().saveBooks(books);
    }

    public static void addBook(Book book) {
        // Only sources 3, 4 and 5 are kept; any other value is replaced by 3 and the three
        // recommendation ids are blanked. For example, a book with from 1 is saved with from 3 and
        // recId "".
        if (book.from != 3 && book.from != 5 && book.from != 4) {
            book.from = 3;
            book.recItemId = "";
            book.recId = "";
            book.recGroupId = "";
        }
        DatabaseManager.getShelfDatabase().saveBook(book);
    }

    public static void deleteBooks(List<Book> books) {
        // Deletion sets a flag rather than removing rows: each book gets delete = 1 and is saved
        // back, which also changes the caller's objects. A null list throws on size().
        for (int i = 0; i < books.size(); i++) {
            books.get(i).delete = 1;
        }
        DatabaseManager.getShelfDatabase().saveBooks(books);
    }

    public static void addBookToShelf(final Book book, final ShelfChangeListener listener) {
        ApiClient.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // The clone, not the caller's book, is normalised and saved, so the caller's from
                // and recommendation ids stay as they were; a null clone reports false.
                Book clone = book.clone();
                if (clone == null) {
                    emitter.onNext(false);
                    return;
                }
                if (book.from != 3 && book.from != 5 && book.from != 4) {
                    clone.from = 3;
                    clone.recId = "";
                    clone.recItemId = "";
                    clone.recGroupId = "";
                }
                DatabaseManager.getShelfDatabase().saveBook(clone);

                // After the save, the current time is stored under SHELF_TIME and a Message with a
                // fixed what code is posted on the default EventBus. An analytics event and a log
                // item then record the book, and the shelf is pushed for sync before true is
                // emitted.
                PreferenceUtil.getInstance().put("SHELF_TIME", TimeUtil.now());
                Message message = Message.obtain();
                message.what = 2147483643;
                EventBus.getDefault().post(message);

                MobclickAgent.onEvent(GlobalApp.getContext(), "umevt_add_shelf", book.id + "");
                LogService.enqueue(LogItem.onAddBook2Shelf(book));
                ShelfSyncManager.pushShelf();
                emitter.onNext(true);
            }
        }).subscribe(new ApiObserver() {
            @Override
            public void onNext(Object value) {
                showResult((Boolean) value);
            }

            public void showResult(Boolean result) {
                // Both outcomes show a toast, and then the listener, if set, gets the same result.
                if (result) {
                    ToastUtil.show(ToastUtil.TYPE_SUCCESS, "加入书架成功！");
                } else {
                    ToastUtil.show(ToastUtil.TYPE_SUCCESS, "加入书架失败！");
                }
                if (listener != null) {
                    listener.onChanged(result);
                }
            }
        });
    }

    public static void isOnShelfAsync(final int bookId, final ShelfChangeListener listener) {
        ApiClient.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // Wraps the synchronous isOnShelf, so callers get the answer through the listener.
                emitter.onNext(isOnShelf(bookId));
            }
        }).subscribe(new ApiObserver() {
            @Override
            public void onNext(Object value) {
                showResult((Boolean) value);
            }

            public void showResult(Boolean result) {
                if (listener != null) {
                    listener.onChanged(result);
                }
            }
        });
    }
}
