/*
 * Robolectric tests of ReadActivity, driven through the Reader helper against the test server
 * started once per class. page(a) gives the shown page as the chapter title, a bar, then the text,
 * so startsWith checks the chapter and contains checks the server's text; loader(a) gives the
 * chapter index and load state. closeScreens closes every screen after each test so that the next
 * test opens fresh. Tests that change the display settings or the server's chapter map put them
 * back in finally blocks.
 */
package com.pelsatra.reader.read;

import static com.pelsatra.reader.read.Reader.loader;
import static com.pelsatra.reader.read.Reader.page;
import static com.pelsatra.reader.read.Reader.shownDialog;
import static com.pelsatra.reader.read.Reader.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.R;
import com.pelsatra.reader.bookshelf.service.BookShelfDao;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.read.view.ReadSettings;
import com.pelsatra.reader.util.PreferenceUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Map;

import server.Server;
import server.Store;

/** The reader screen: open a book, turn pages, catalog, settings, progress, a book the server does not know. */
@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {

    static Server server;
    final Reader reader = new Reader();

    @BeforeClass
    public static void server() {
        server = AppRunner.startServer();
    }

    @After
    public void closeScreens() throws Exception {
        reader.closeAll();
    }

    @Test
    public void opensABareBookAtItsFirstChapterWithTheServersText() throws Exception {
        ReadActivity a = reader.open(1001, 0);
        assertTrue(loader(a).isLoaded());
        assertEquals(0, loader(a).getChapterIndex());
        assertTrue(page(a), page(a).startsWith("第一章 值班夜|"));
        assertTrue(page(a), page(a).contains("渡口七号悬在木星轨道外侧，像一枚被遗忘的纽扣。"));
        // A tap in the middle opens the menu; its title comes from the details fetched for the bare book.
        reader.tapPage(a, 0.5f, 0.5f);
        assertEquals(View.VISIBLE, a.findViewById(R.id.SettingsMenu).getVisibility());
        assertEquals("星河渡口", text(a, R.id.txt_menu_title));
    }

    @Test
    public void pagesTurnForwardAndBackAcrossTheChapterBoundary() throws Exception {
        ReadActivity a = reader.open(1001, 0);
        // Taps at 90% of the width turn forward and taps at 10% turn back. One forward tap from
        // the first page reaches chapter index 1, and one back tap returns to index 0.
        reader.tapPage(a, 0.9f, 0.8f);
        assertEquals(1, loader(a).getChapterIndex());
        assertTrue(page(a), page(a).startsWith("第二章 旧频道|") && page(a).contains("信号来自一个早已停用的频道"));
        reader.tapPage(a, 0.1f, 0.8f);
        assertEquals(0, loader(a).getChapterIndex());
        assertTrue(page(a), page(a).startsWith("第一章 值班夜|"));
        // The volume-down key turns forward too.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        reader.runner.settle(1000);
        assertEquals(1, loader(a).getChapterIndex());
    }

    @Test
    public void catalogDrawerListsTheChaptersAndJumpsToTheOneTapped() throws Exception {
        ReadActivity a = reader.open(1001, 0);
        reader.tapPage(a, 0.5f, 0.5f);
        reader.runner.tap("navCatalog");
        // Called before isDrawerOpen and again after the click, giving the drawer frames in which
        // to open and then close.
        reader.runner.frames(a);
        DrawerLayout drawer = a.findViewById(R.id.DrawLayout);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        assertEquals("更新至:4章", text(a, R.id.catelog_title));
        RecyclerView list = a.findViewById(R.id.RecyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        // Position 2 is the third chapter; its view holder exists only because all four rows are
        // laid out in the drawer.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        reader.runner.frames(a);
        reader.waitForText(a);
        // Jumping to the third chapter can bring up the chapter-start ad page, so it is passed
        // before the text and index are checked.
        reader.passAdPage(a);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertEquals(2, loader(a).getChapterIndex());
        assertTrue(page(a), page(a).startsWith("第三章 回声|"));
    }

    @Test
    public void displaySettingsAreStoredAndShownOnTheNextOpen() throws Exception {
        // The starting text size is kept so that the finally block can shrink it back one step at
        // a time. Night mode, background and flip mode are reset there too, because ReadSettings
        // holds them in static state.
        int size = ReadSettings.textSize;
        try {
            ReadActivity a = reader.open(1001, 0);
            reader.tapPage(a, 0.5f, 0.5f);
            reader.runner.tap("navSettings");
            reader.runner.tap("navLarger");
            assertEquals(String.valueOf(size + 1), text(a, R.id.navFontSize));
            reader.runner.tap("navBgColor2");
            reader.runner.tap("navFlipMode");
            reader.runner.tap("navNightMode");
            // With night mode on, the button's label reads 日间模式, the mode it would switch to;
            // turning night mode off restores 夜间模式.
            assertEquals("日间模式", text(a, R.id.navNightMode));
            assertTrue(page(a), page(a).startsWith("第一章 值班夜|"));

            PreferenceUtil prefs = PreferenceUtil.getInstance();
            assertEquals(size + 1, prefs.getInt("KEY_TEXT_SIZE"));
            assertEquals(2, prefs.getInt("KEY_BACKGROUND"));
            assertEquals(1, prefs.getInt("KEY_FLIP_MODE"));
            assertTrue(prefs.getBoolean("KEY_NIGHT_MODE"));

            a.finish();
            ReadActivity b = reader.open(1001, 0);
            reader.tapPage(b, 0.5f, 0.5f);
            assertEquals(String.valueOf(size + 1), text(b, R.id.navFontSize));
            assertEquals("平滑翻页", text(b, R.id.navFlipMode));
            assertEquals("日间模式", text(b, R.id.navNightMode));
            assertTrue(((CompoundButton) b.findViewById(R.id.navBgColor4)).isChecked());
            reader.runner.tap("navNightMode");
            assertFalse(prefs.getBoolean("KEY_NIGHT_MODE"));
            assertEquals("夜间模式", text(b, R.id.navNightMode));
        } finally {
            ReadSettings.setNightMode(false);
            ReadSettings.setBackground(0);
            ReadSettings.setFlipMode(0);
            while (ReadSettings.textSize > size) ReadSettings.decreaseTextSize();
        }
    }

    @Test
    public void progressIsSavedOnLeavingAndTheBookReopensThere() throws Exception {
        ReadActivity a = reader.open(1002, 0);
        reader.tapPage(a, 0.5f, 0.5f);
        reader.tap(a, "navNext");
        reader.tapPage(a, 0.5f, 0.5f);
        reader.tap(a, "navNext");
        assertEquals(2, loader(a).getChapterIndex());
        // Pausing the top screen triggers the progress save; settle lets the save finish before
        // BookShelfDao is read.
        reader.runner.screens.get(reader.runner.screens.size() - 1).pause();
        reader.runner.settle(500);

        Book history = BookShelfDao.getBook(1002);
        assertNotNull(history);
        // lastId follows the server's chapter ids, which are the book id times 100 plus the
        // chapter's position counted from 1: 1002 × 100 + 3 = 100203 for index 2.
        assertEquals(2, history.lastOrder);
        assertEquals(100203, history.lastId);
        ReadActivity again = reader.open(history);
        assertEquals(2, loader(again).getChapterIndex());
        assertTrue(page(again), page(again).startsWith("第三章 入山|"));
    }

    @Test
    public void aBookTheServerDoesNotKnowShowsTheReloadPage() throws Exception {
        // Book 9999 is unknown to the server, so the directory fetch fails and the page shows
        // 获取目录失败 in place of a chapter title.
        ReadActivity a = reader.open(9999, 0);
        assertTrue(page(a), page(a).startsWith("获取目录失败|"));
        reader.runner.frames(a);
        // buttonRect is copied into a new RectF; a non-empty rect means the reload button was
        // drawn once frames ran.
        RectF reload = new RectF(loader(a).buttonRect);
        assertFalse(reload.isEmpty());
        View pv = a.findViewById(R.id.PageView);
        // A down and an up at the button's centre make one tap. The retry fails the same way and
        // brings up no dialog.
        Reader.touch(pv, MotionEvent.ACTION_DOWN, reload.centerX(), reload.centerY());
        Reader.touch(pv, MotionEvent.ACTION_UP, reload.centerX(), reload.centerY());
        reader.runner.settle(1000);
        assertTrue(page(a), page(a).startsWith("获取目录失败|"));
        assertNull(shownDialog());
    }

    @Test
    public void aChapterTheServerRefusesShowsTheReloadPage() throws Exception {
        // Store keeps chapters in a private chapterById map, reached here by reflection. Removing
        // 100402, the second chapter of book 1004, makes the server refuse it until finally puts
        // it back for later tests.
        Field field = Store.class.getDeclaredField("chapterById");
        field.setAccessible(true);
        Map<?, ?> chapters = (Map<?, ?>) field.get(server.store());
        Object refused = chapters.remove(100402);
        try {
            ReadActivity a = reader.open(1004, 1);
            // The title still comes from the directory, while the missing text leaves the reload
            // button in its place.
            assertTrue(page(a), page(a).startsWith("第二章 御花园|"));
            reader.runner.frames(a);
            assertFalse(new RectF(loader(a).buttonRect).isEmpty());
        } finally {
            ((Map<Object, Object>) chapters).put(100402, refused);
        }
    }
}
