/*
 * Checks the recommend popup in two ways. The first test clears the shelf of three books and opens
 * chapter index 2, where no popup shows. It moves to index 3 and finds three rows there, unticks
 * the first and collects the rest. It then leaves the chapter and comes back, expecting no popup
 * while the interval runs. The second test opens at index 3 and taps a row, which must load that
 * book at its first chapter. Before each test the per-user prefs are cleared, so the popup is due
 * again. grid and rowTitle read the popup from the window manager's views.
 */
package com.pelsatra.reader.read;

import static com.pelsatra.reader.read.Reader.loader;
import static com.pelsatra.reader.read.Reader.page;
import static com.pelsatra.reader.read.Reader.popupView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.R;
import com.pelsatra.reader.bookshelf.service.BookShelfRepository;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.UserAccount;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The recommend popup the reader shows from the 4th chapter on (server config no_show 3, pop_time, bt_time). */
@RunWith(RobolectricTestRunner.class)
public class ShieldBookPopTest {

    final Reader reader = new Reader();

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @After
    public void closeScreens() throws Exception {
        reader.closeAll();
    }

    /**
     * commit() writes the removal synchronously, so the prefs are cleared before the reader opens.
     */
    @Before
    public void aReaderThePopupWasNotShownToYet() {
        // The popup's next-show time and daily count are kept per user.
        UserAccount.getInstance().prefs.edit().remove("shield_book_space").remove("shield_book_counts").commit();
    }

    /**
     * Returns null when the popup is not showing, because popupView searches every window root and
     * finds no rv_shield.
     */
    static RecyclerView grid(ReadActivity a) {
        return (RecyclerView) popupView(a, R.id.rv_shield);
    }

    static String rowTitle(RecyclerView grid, int pos) {
        // Works only for rows that are laid out; findViewHolderForAdapterPosition gives no holder
        // for a row that is not.
        return ((TextView) grid.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void collectShelvesTheTickedBooksAndThePopupWaitsItsInterval() throws Exception {
        List<Book> books = new ArrayList<>();
        for (int id : new int[]{1001, 1004, 1005}) {
            Book b = new Book();
            b.id = id;
            books.add(b);
        }
        // All three books start off the shelf, so the isOnShelf checks below show only what
        // collecting did. Book 1001 must stay off because it gets unticked.
        BookShelfRepository.deleteBooks(books);

        ReadActivity a = reader.open(1001, 2);
        // Index 2 is the 3rd chapter, before the chapter the popup starts at.
        assertNull(grid(a));
        reader.tapPage(a, 0.5f, 0.5f);
        // navNext moves to index 3, the 4th chapter, where the popup is due.
        reader.tap(a, "navNext");
        assertEquals(3, loader(a).getChapterIndex());
        RecyclerView grid = reader.waitForPopup(a);
        assertNotNull(grid);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("星河渡口", rowTitle(grid, 0));
        assertEquals("长安花事", rowTitle(grid, 1));
        assertEquals("雨停在周五", rowTitle(grid, 2));

        // Untick the first book, then collect the others.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.CheckBox).performClick();
        popupView(a, R.id.rv_collect_shield).performClick();
        // Polls at most 50 × 100 ms = 5 s of app time and stops early once both books are on the
        // shelf.
        for (int i = 0; i < 50 && !(BookShelfRepository.isOnShelf(1004) && BookShelfRepository.isOnShelf(1005)); i++) {
            reader.runner.settle(100);
        }
        assertNull(grid(a));
        // 1001 was the unticked row, so collecting left it off the shelf.
        assertFalse(BookShelfRepository.isOnShelf(1001));
        assertTrue(BookShelfRepository.isOnShelf(1004));
        assertTrue(BookShelfRepository.isOnShelf(1005));

        // Not again before its interval is over.
        reader.tapPage(a, 0.5f, 0.5f);
        reader.tap(a, "navPre");
        reader.tapPage(a, 0.5f, 0.5f);
        reader.tap(a, "navNext");
        assertEquals(3, loader(a).getChapterIndex());
        // waitForPopup waits up to 5 s and returns null when the popup never appeared.
        assertNull(reader.waitForPopup(a));
    }

    @Test
    public void aBookTappedInThePopupOpensInTheReader() throws Exception {
        // The @Before cleared the interval, so the popup comes up just from opening at index 3.
        ReadActivity a = reader.open(1001, 3);
        RecyclerView grid = reader.waitForPopup(a);
        assertNotNull(grid);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The tapped book opens at its first chapter, so this polls for index 0 for at most 5 s of
        // app time.
        for (int i = 0; i < 50 && loader(a).getChapterIndex() != 0; i++) reader.runner.settle(100);
        reader.waitForText(a);
        reader.passAdPage(a);
        assertNull(grid(a));
        assertEquals(0, loader(a).getChapterIndex());
        // page(a) joins the title lines, a bar and the content. startsWith checks the whole title
        // ending at the bar, and the full page text is the failure message.
        assertTrue(page(a), page(a).startsWith("第一章 花匠的女儿|"));
    }
}
