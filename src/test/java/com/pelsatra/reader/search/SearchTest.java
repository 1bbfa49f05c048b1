/*
 * Exercises SearchActivity against the test server. The hot-word test runs a search from a hot
 * word, opens the ranking screen and finds the word again in history. The type-ahead test shows
 * that a typed author link searches in place, a category link opens SortListActivity and a book
 * link opens BookDetailActivity. The result-row test adds a book to the shelf and opens the
 * catalog and the reader from that row. The tall qualifier gives room for long lists to be laid
 * out, which the row counts rely on. openSearch keeps the current search screen's decor view in
 * screen, and type, open and results all act on it.
 */
package com.pelsatra.reader.search;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.R;
import com.pelsatra.reader.bookdetail.BookDetailActivity;
import com.pelsatra.reader.bookdetail.CatalogActivity;
import com.pelsatra.reader.bookshelf.service.BookShelfRepository;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.rank.RankListActivity;
import com.pelsatra.reader.rank.SortListActivity;
import com.pelsatra.reader.read.ReadActivity;
import com.pelsatra.reader.view.Find;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

/** 搜索: hot words and the ranking top, type-ahead links of each kind, results and their actions, history. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class SearchTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    private final AppRunner runner = new AppRunner();
    /**
     * Replaced by every openSearch call, so lookups after a reopen go to the new screen.
     */
    private View screen;

    private void openSearch() throws Exception {
        // The decor view lets lookups reach any view in the window, not just the content layout.
        screen = runner.start(SearchActivity.createIntent(RuntimeEnvironment.getApplication())).getWindow().getDecorView();
    }

    private void type(String text) throws Exception {
        ((EditText) screen.findViewById(R.id.EditText)).setText(text);
        // The 1 s settle gives the type-ahead links time to arrive from the server before they are
        // read.
        runner.settle(1000);
    }

    private Activity open(View v) throws Exception {
        Find.tap(v);
        // Waits 2 s for the tapped view to start the next screen and let it load, then returns
        // whatever is on top.
        runner.settle(2000);
        return runner.current();
    }

    private RecyclerView results() {
        return screen.findViewById(R.id.searchResultRecyclerView);
    }

    @Test
    public void hotWordsRankingAndHistory() throws Exception {
        // The counts asserted below are checked with this preference value set before the screen
        // opens.
        UserAccount.getInstance().preferSex = 1;
        openSearch();
        View hot = screen.findViewById(R.id.hotSearchFlow);
        assertEquals(8, Find.texts(hot).size());
        assertEquals(4, Find.count(screen.findViewById(R.id.searchSortListView)));

        // Tapping a hot word runs a search for it, and the results list fills in place.
        Find.tap(Find.text(hot, "长安"));
        runner.settle(1000);
        assertEquals(1, Find.count(results()));
        Find.text(results(), "长安花事");

        // searchSortMore leaves the search screen for RankListActivity.
        Activity ranking = open(screen.findViewById(R.id.searchSortMore));
        assertEquals(RankListActivity.class, ranking.getClass());
        Find.text(ranking.getWindow().getDecorView(), "收藏飙升榜");
        assertEquals(4, Find.count(ranking.findViewById(R.id.RecyclerView)));

        // the word searched is in the history the next time, and searches again from there
        openSearch();
        Find.tap(Find.text(screen.findViewById(R.id.searchHistoryFlow), "长安"));
        runner.settle(1000);
        Find.text(results(), "长安花事");
    }

    @Test
    public void typedTextShowsBookAuthorAndCategoryLinks() throws Exception {
        openSearch();
        RecyclerView links = screen.findViewById(R.id.editLinkView);
        type("沈");
        // Each link reads as its text followed by its kind; an author link shows 作者.
        assertEquals("[沈远舟, 作者]", Find.texts(links).toString());
        // Unlike the category and book links below, an author link searches in place rather than
        // opening another screen.
        Find.tap(Find.text(links, "沈远舟"));
        runner.settle(1000);
        assertEquals(1, Find.count(results()));
        Find.text(results(), "星河渡口");

        type("玄幻");
        assertEquals("[玄幻, 分类]", Find.texts(links).toString());
        Activity category = open(Find.text(links, "玄幻"));
        assertEquals(SortListActivity.class, category.getClass());
        Find.text(category.getWindow().getDecorView(), "剑起青萍");

        type("剑起");
        assertEquals("[剑起青萍]", Find.texts(links).toString());
        Activity detail = open(Find.text(links, "剑起青萍"));
        assertEquals(BookDetailActivity.class, detail.getClass());
        Find.text(detail.getWindow().getDecorView(), "陆沉");
    }

    @Test
    public void resultRowAddsToShelfOpensCatalogAndReads() throws Exception {
        // 1005 is removed from the shelf first, so the add-to-shelf action starts from off the
        // shelf.
        Book off = new Book();
        off.id = 1005;
        BookShelfRepository.deleteBooks(new ArrayList<>(Collections.singletonList(off)));
        openSearch();
        type("周五");
        // Runs the search with the search button rather than through a link.
        Find.tap(screen.findViewById(R.id.search));
        runner.settle(1000);
        assertEquals(1, Find.count(results()));

        Find.tap(Find.text(results(), "加入书架"));
        runner.settle(1000);
        // The row's button text changes to 已加入书架 once the book is shelved.
        Find.text(results(), "已加入书架");
        assertEquals(true, BookShelfRepository.isOnShelf(1005));

        assertEquals(CatalogActivity.class, open(Find.text(results(), "目录")).getClass());
        // runner.current() is still the catalog screen just opened.
        Find.text(runner.current().getWindow().getDecorView(), "第一章 借伞");
        // navRead is looked up inside the results list, so it is the read button of the first
        // matching row.
        assertEquals(ReadActivity.class, open(results().findViewById(R.id.navRead)).getClass());
    }
}
