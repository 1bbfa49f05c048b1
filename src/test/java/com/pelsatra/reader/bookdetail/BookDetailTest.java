/*
 * Opens BookDetailActivity for books in the shared server's catalog by id, checks the page against
 * that data, and follows its buttons to other screens. openBook passes a Book holding only an id,
 * so the page has to load the rest from the server. open taps a view and returns whatever activity
 * settle has put on top by then. bookOf reads the Book back out of a reader's intent to check
 * which book and chapter were asked for.
 */
package com.pelsatra.reader.bookdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.R;
import com.pelsatra.reader.bookshelf.service.BookShelfRepository;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.read.ReadActivity;
import com.pelsatra.reader.view.Find;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

/** A book's page: what the server says of it, its recommendations, shelf, reading and its catalog. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class BookDetailTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    private final AppRunner runner = new AppRunner();

    private Activity openBook(int id) throws Exception {
        Book book = new Book();
        book.id = id;
        return runner.start(BookDetailActivity.createIntent(RuntimeEnvironment.getApplication(), book));
    }

    private Activity open(View v) throws Exception {
        Find.tap(v);
        runner.settle(2000);
        return runner.current();
    }

    private static Book bookOf(Activity reader) {
        // Book is a Parcelable of the app, so the extras need its class loader before
        // getParcelableExtra can rebuild it.
        reader.getIntent().setExtrasClassLoader(Book.class.getClassLoader());
        return reader.getIntent().getParcelableExtra("book");
    }

    @Test
    public void showsTheBookAndItsRecommendations() throws Exception {
        Activity detail = openBook(1004);
        View page = detail.getWindow().getDecorView();
        assertEquals("长安花事", ((android.widget.TextView) page.findViewById(R.id.title)).getText().toString());
        Find.text(page, "苏晚晴");
        Find.text(page, "古言");
        Find.text(page, "已完结");
        Find.text(page, "第四章 花开");
        Find.text(page, "开始阅读");
        Find.text(page, "加入书架");
        // whole-book download is for senior members only: a prompt, no download
        Find.tap(page.findViewById(R.id.downloadbook));
        runner.settle(500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Find.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("下载整本书为高级会员专享"));
        Find.text(page, "全本下载");
        // Dismissed so the prompt no longer sits over the page for the taps that follow.
        ShadowDialog.getLatestDialog().dismiss();
        // the same channel's books, this one left out
        assertEquals(3, Find.count(page.findViewById(R.id.recommendContainer)));
        // A recommendation opens that book's own detail page as a second BookDetailActivity on
        // top.
        Activity next = open(Find.text(page.findViewById(R.id.recommendContainer), "雨停在周五"));
        assertEquals(BookDetailActivity.class, next.getClass());
        Find.text(next.getWindow().getDecorView(), "林小满");
    }

    @Test
    public void addsToShelfReadsAndOpensTheCatalogAtAChapter() throws Exception {
        Book off = new Book();
        off.id = 1002;
        // Takes 1002 off the shelf first so the test starts with it absent, whatever ran before.
        BookShelfRepository.deleteBooks(new ArrayList<>(Collections.singletonList(off)));
        Activity detail = openBook(1002);
        View page = detail.getWindow().getDecorView();
        assertFalse(BookShelfRepository.isOnShelf(1002));
        Find.tap(page.findViewById(R.id.addShelf));
        runner.settle(1000);
        assertTrue(BookShelfRepository.isOnShelf(1002));
        Find.text(page, "已加入书架");
        // After adding, the button is turned off as well as relabelled, so a second add cannot be
        // tapped.
        assertFalse(page.findViewById(R.id.addShelf).isEnabled());

        Activity reader = open(page.findViewById(R.id.read));
        assertEquals(ReadActivity.class, reader.getClass());
        assertEquals(1002, bookOf(reader).id);

        Activity catalog = open(page.findViewById(R.id.catalog));
        assertEquals(CatalogActivity.class, catalog.getClass());
        View chapters = catalog.getWindow().getDecorView();
        // Four rows, one per chapter of book 1002 in the server's data.
        assertEquals(4, Find.count(chapters.findViewById(R.id.RecyclerView)));
        reader = open(Find.text(chapters, "第三章 入山"));
        assertEquals(ReadActivity.class, reader.getClass());
        // The third chapter gives lastOrder 2: chapter orders count from zero.
        assertEquals(2, bookOf(reader).lastOrder);
    }
}
