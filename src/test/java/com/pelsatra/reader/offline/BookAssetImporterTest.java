/*
 * Checks that a shelf pull with the import flag set brings in the bundled book 1006. Afterwards
 * the flag is cleared, the book is shelved, its chapters and directory are stored, its record
 * carries the expected update time, and the server's shelf holds it. The shelf and the book's
 * chapters are cleared first, so each result comes from this pull.
 */
package com.pelsatra.reader.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.bookshelf.ShelfSyncManager;
import com.pelsatra.reader.bookshelf.service.BookShelfRepository;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.util.SyncFlag;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

/** The first shelf sync imports the bundled book (assets/book/1006): on the shelf, readable from storage, pushed to the server. */
@RunWith(RobolectricTestRunner.class)
public class BookAssetImporterTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @Test
    public void firstShelfSyncImportsTheBundledBookForOfflineReading() throws Exception {
        AppRunner runner = new AppRunner();
        UserAccount.getInstance().relogin();
        runner.settle(1500);
        BookShelfRepository.clearShelf();
        ChapterStorage.clearBook("1006");
        // The flag is set before the pull and must read false after it, which shows that the
        // import consumed it.
        SyncFlag.getInstance().setNeedsImport(true);

        ShelfSyncManager.pullShelf();
        runner.settle(2000);

        assertFalse(SyncFlag.getInstance().needsImport());
        assertTrue(BookShelfRepository.isOnShelf(1006));
        String first = ChapterStorage.read("1006", "100601");
        assertTrue(first, first.startsWith("\u3000\u3000Ada Penrose arrived at Gull Rock"));
        assertTrue(ChapterStorage.contains("1006", "100603"));
        // The directory file holds one serialized ChapterDirectory; index 2 of its data is the
        // third chapter, whose title is checked.
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(ChapterStorage.getDirectoryPath("1006")))) {
            ChapterDirectory dir = (ChapterDirectory) in.readObject();
            assertTrue(dir.isFullDirLoaded());
            assertEquals("Chapter 3 The Last Entry", dir.getData().get(2).title);
        }
        assertEquals(1700500000L, GlobalApp.getInstance().getBookRecordDao().get("1006").getUpdate_time());
        // an import pushes the shelf
        assertTrue(AppRunner.startServer().store().user(UserAccount.getInstance().uid).shelf.containsKey(1006));
    }
}
