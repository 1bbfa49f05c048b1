/*
 * Downloads book 1003 through OfflineDownloadManager and checks the queue state, the codes posted
 * on the default EventBus, the decoded chapter text and the shelf. It also checks that a second
 * request finds nothing left to fetch. Events collects the codes; it is registered before the task
 * and unregistered in finally, so later tests in the process do not feed it.
 */
package com.pelsatra.reader.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.bookshelf.service.BookShelfRepository;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.UserAccount;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Offline download of a book: its directory from the server, every chapter decoded into the chapter store. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDownloadManagerTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /** The download codes the screens listen for. */
    public static class Events {
        final List<Integer> codes = new ArrayList<>();

        @Subscribe
        public void on(Message m) {
            // Only Message.what values from 2147483610 to 2147483614 inclusive are kept; any other
            // message on the bus is ignored.
            if (m.what >= 2147483610 && m.what <= 2147483614) codes.add(m.what);
        }
    }

    @Test
    public void downloadSavesEveryChapterAsTextAndPutsTheBookOnTheShelf() throws Exception {
        AppRunner runner = new AppRunner();
        UserAccount.getInstance().relogin();
        runner.settle(1500);
        // The book's stored chapters and the shelf are cleared first, so the first download has
        // all three chapters to fetch and the shelf check reflects this download.
        ChapterStorage.clearBook("1003");
        BookShelfRepository.clearShelf();
        Events events = new Events();
        EventBus.getDefault().register(events);
        try {
            Book book = new Book();
            book.id = 1003;
            book.title = "城南旧事务所";
            OfflineDownloadManager.getInstance().addTask(book, null);
            // Pending is already true before any settle, so addTask queues the task at once; it
            // turns false once the download ends.
            assertTrue(OfflineDownloadManager.getInstance().isPending("1003"));
            runner.settle(3000);
            assertFalse(OfflineDownloadManager.getInstance().isPending("1003"));
            assertEquals(2147483611, (int) events.codes.get(0));
            assertEquals(2147483612, (int) events.codes.get(events.codes.size() - 1));

            String first = ChapterStorage.read("1003", "100301");
            // decoded, one indented paragraph a line
            assertTrue(first, first.startsWith("\u3000\u3000事务所的招牌是周既明自己写的"));
            assertTrue(first, first.contains("\n\u3000\u3000"));
            assertTrue(first.endsWith("\n"));
            // Chapter ids are built as "10030" + i, which gives 100301 to 100303.
            for (int i = 1; i <= 3; i++) {
                assertTrue("chapter " + i, ChapterStorage.contains("1003", "10030" + i));
            }
            assertTrue(BookShelfRepository.isOnShelf(1003));

            // again: nothing left to fetch
            events.codes.clear();
            OfflineDownloadManager.getInstance().addTask(book, null);
            runner.settle(1500);
            assertEquals(2147483610, (int) events.codes.get(events.codes.size() - 1));
        } finally {
            EventBus.getDefault().unregister(events);
        }
    }
}
