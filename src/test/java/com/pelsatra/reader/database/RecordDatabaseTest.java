/*
 * Checks RecordDatabase and SearchDatabase as DatabaseManager hands them out. Each test clears its
 * store first, so data from earlier runs does not count. Books are built with book, whose lastId
 * is derived from the id, and are read back by id. ids turns a result list into a list of ids, so
 * assertions compare order as well as content.
 */
package com.pelsatra.reader.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.SearchWord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Reading history and search words as the local databases keep them. */
@RunWith(RobolectricTestRunner.class)
public class RecordDatabaseTest {

    /**
     * lastId is id * 100 + 1, so book 1 gets 101, the value the batch-save check reads back.
     */
    static Book book(int id, int lastDate, int lastPos) {
        Book b = new Book();
        b.id = id;
        b.title = "书" + id;
        b.lastDate = lastDate;
        b.lastPos = lastPos;
        b.lastId = id * 100 + 1;
        return b;
    }

    @Test
    public void historyIsNewestFirstAndABatchSaveKeepsTheReadingPosition() {
        RecordDatabase db = DatabaseManager.getRecordDatabase();
        // Cleared first so only the books saved below count.
        db.clearRecords();
        db.saveBook(book(1, 100, 35));
        db.saveBook(book(2, 300, 0));
        db.saveBook(book(3, 200, 0));
        // Ordered by lastDate, newest first: 300, 200, 100 gives books 2, 3, 1.
        assertEquals(Arrays.asList(2, 3, 1), ids(db.getRecentBooks()));
        assertEquals(2, db.getLastBook().id);

        // the server's history (no position) keeps the position read on this device
        db.saveBooks(Arrays.asList(book(1, 400, 0), book(4, 50, 7)));
        Book one = db.getBook(1);
        assertEquals(35, one.lastPos);
        assertEquals(101, one.lastId);
        assertEquals(1, db.getLastBook().id);
        assertEquals(7, db.getBook(4).lastPos);
        // a single save is what the reader writes: its position wins
        db.saveBook(book(1, 500, 0));
        assertEquals(0, db.getBook(1).lastPos);

        assertTrue(db.hasBook(4));
        db.clearRecords();
        assertFalse(db.hasBook(4));
        assertNull(db.getLastBook());
        assertTrue(db.getRecentBooks().isEmpty());
    }

    static SearchWord word(String keyword, int time) {
        SearchWord w = new SearchWord();
        w.keyword = keyword;
        w.time = time;
        return w;
    }

    @Test
    public void searchWordsAreNewestFirstOnceEachAtMostThirty() {
        SearchDatabase db = DatabaseManager.getSearchDatabase();
        db.clearWords();
        db.saveWord(word("剑", 1));
        db.saveWord(word("星河", 2));
        // Saving 剑 again replaces its entry instead of adding one, so two words remain, with 剑 at
        // time 3 first.
        db.saveWord(word("剑", 3));
        List<SearchWord> words = db.getRecentWords();
        assertEquals(2, words.size());
        assertEquals("剑", words.get(0).keyword);
        assertEquals("星河", words.get(1).keyword);
        // Forty more words with times 10 to 49. Only the newest thirty stay, headed by w39 at time
        // 49.
        for (int i = 0; i < 40; i++) {
            db.saveWord(word("w" + i, 10 + i));
        }
        words = db.getRecentWords();
        assertEquals(30, words.size());
        assertEquals("w39", words.get(0).keyword);
        db.clearWords();
        assertTrue(db.getRecentWords().isEmpty());
    }

    static List<Integer> ids(List<Book> books) {
        // Keeps the list's order, so comparisons of ids also check order.
        Integer[] out = new Integer[books.size()];
        for (int i = 0; i < out.length; i++) out[i] = books.get(i).id;
        return Arrays.asList(out);
    }
}
