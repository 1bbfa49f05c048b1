/*
 * Exercises the shelf tab of MainActivity: the shelf kept in BookShelfRepository, syncing with the
 * test server through ShelfSyncManager, the update flag on a cell, and deleting through the
 * long-press dialog. Before each test, shelfOfTwo logs in again, clears the local shelf, saves two
 * books and pushes them, so both sides start with the same pair. openShelf stores the fragment's
 * grid in a field that shelfTitles and cell read, so it must run before either of them. Later
 * steps reset the stored SHELF_TIME to 0 before calling pullShelf.
 */
package com.pelsatra.reader.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.MainActivity;
import com.pelsatra.reader.R;
import com.pelsatra.reader.bookshelf.service.BookShelfRepository;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.database.BookRecord;
import com.pelsatra.reader.offline.ChapterStorage;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.util.PreferenceUtil;
import com.pelsatra.reader.view.Find;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shelf tab: books of the local shelf, kept in step with the server, and removed through the manage dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class BookShelfFragmentTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    private final AppRunner runner = new AppRunner();
    /**
     * Set by openShelf and null until then; shelfTitles and cell read it.
     */
    private RecyclerView grid;

    /**
     * Builds a shelf book with the given id, title and lastDate. The from and counts fields are
     * fixed at 3 and 4 for every book built here.
     */
    static Book book(int id, String title, int lastDate) {
        Book b = new Book();
        b.id = id;
        b.title = title;
        b.lastDate = lastDate;
        b.from = 3;
        b.counts = 4;
        return b;
    }

    /** A guest whose shelf holds these books, here and on the server. */
    @Before
    public void shelfOfTwo() throws Exception {
        // Logs in again and waits for it to finish, so the shelf saved and pushed below belongs to
        // this session's account.
        UserAccount.getInstance().relogin();
        runner.settle(1500);
        BookShelfRepository.clearShelf();
        // Only 1002 carries a word count. The later pull then checks that a server copy lacking it
        // does not flag this unchanged book.
        Book counted = book(1002, "剑起青萍", 100);
        counted.wordCount = 52000;
        BookShelfRepository.saveBooks(Arrays.asList(book(1001, "星河渡口", 200), counted));
        // Pushed and settled so the server holds the same two books before any test pulls.
        ShelfSyncManager.pushShelf();
        runner.settle(1000);
    }

    private View openShelf() throws Exception {
        Activity main = runner.start(MainActivity.createIntent(RuntimeEnvironment.getApplication()));
        runner.tap("RadioButtonShelf");
        // Finds the shelf fragment among those the activity's fragment manager holds. The grid
        // goes into the field, and the refresh layout is returned for drags.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof BookShelfFragment) {
                grid = f.getView().findViewById(R.id.RecyclerView);
                return f.getView().findViewById(R.id.RefreshLayout);
            }
        }
        throw new AssertionError("no shelf tab");
    }

    /** The titles of the book cells of the grid, in order. */
    private List<String> shelfTitles() {
        List<String> out = new ArrayList<>();
        // Reads only the grid's current child views, skipping any child without a title view.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View title = grid.getChildAt(i).findViewById(R.id.title);
            if (title != null) out.addAll(Find.texts(title));
        }
        return out;
    }

    private List<Integer> localShelf() {
        List<Integer> ids = new ArrayList<>();
        for (Book b : BookShelfRepository.getAll()) ids.add(b.id);
        return ids;
    }

    /**
     * Returns the first cell whose texts include the title. Failing that, it throws with the
     * titles present, so the message shows what the grid held.
     */
    private View cell(String title) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Find.texts(grid.getChildAt(i)).contains(title)) return grid.getChildAt(i);
        }
        throw new AssertionError("no cell " + title + " among " + shelfTitles());
    }

    @Test
    public void shelfShowsTheLocalBooksFlagsUpdatedOnesOnPullAndIsRestoredFromTheServer() throws Exception {
        View refresh = openShelf();
        assertEquals(Arrays.asList("星河渡口", "剑起青萍"), shelfTitles());
        // the week's minutes show whole: their view is as tall as the glyphs
        TextView minutes = refresh.getRootView().findViewById(R.id.weekTimes);
        Paint.FontMetricsInt glyphs = minutes.getPaint().getFontMetricsInt();
        // Glyph height is descent minus ascent, since ascent is negative; for example, ascent -30
        // and descent 8 need a view at least 38 pixels tall.
        assertTrue(minutes.getHeight() >= glyphs.descent - glyphs.ascent);
        assertEquals(View.GONE, cell("星河渡口").findViewById(R.id.update).getVisibility());

        // the server's book changed since this device last saw it: a pull flags it and drops its stored chapters
        GlobalApp.getInstance().getBookRecordDao().save(BookRecord.create("1001", 1, -1));
        ChapterStorage.save("1001", "100101", "old text");
        // Dragging the refresh layout down 600 pixels starts the pull; settle lets the request
        // return before the cells are read.
        Find.drag(refresh, 600);
        runner.settle(2000);
        assertEquals(View.VISIBLE, cell("星河渡口").findViewById(R.id.update).getVisibility());
        assertEquals(View.GONE, cell("剑起青萍").findViewById(R.id.update).getVisibility());
        assertFalse(ChapterStorage.contains("1001", "100101"));

        // the shelf changed on another device: the server's copy, which has no word counts, flags no unchanged book
        PreferenceUtil.getInstance().putInt("SHELF_TIME", 0);
        ShelfSyncManager.pullShelf();
        runner.settle(2000);
        assertEquals(View.GONE, cell("剑起青萍").findViewById(R.id.update).getVisibility());

        // a new install of the same account: the pull brings the shelf back
        BookShelfRepository.clearShelf();
        PreferenceUtil.getInstance().putInt("SHELF_TIME", 0);
        ShelfSyncManager.pullShelf();
        runner.settle(2000);
        // containsAll rather than equals, so the order of the restored shelf does not matter.
        assertTrue(localShelf().containsAll(Arrays.asList(1001, 1002)));
        assertTrue(shelfTitles().containsAll(Arrays.asList("星河渡口", "剑起青萍")));
    }

    @Test
    public void longPressOpensTheManageDialogWhoseDeleteRemovesTheBookHereAndOnTheServer() throws Exception {
        openShelf();
        cell("星河渡口").performLongClick();
        runner.settle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.shelfManageList);
        // The manage list holds one row per shelf book, two here.
        assertEquals(2, list.getAdapter().getItemCount());
        Find.tap(Find.text(list, "星河渡口"));
        runner.tap("shelfManageDelete");
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("剑起青萍"), shelfTitles());
        assertEquals(Arrays.asList(1002), localShelf());

        // Clearing the local shelf and pulling again shows what the server kept: 1001 does not
        // come back, so the delete reached the server.
        BookShelfRepository.clearShelf();
        PreferenceUtil.getInstance().putInt("SHELF_TIME", 0);
        ShelfSyncManager.pullShelf();
        runner.settle(2000);
        assertTrue(localShelf().contains(1002));
        assertFalse(localShelf().contains(1001));
    }
}
