/*
 * Tests the store tab of MainActivity and the screens it opens, against page data the test server
 * holds in its store. openStoreTab keeps the tab's view and its RecyclerView in fields that the
 * other helpers read, so each test calls it first. pull drags a refresh layout and settles for two
 * seconds: a negative distance loads the next page, and a positive one refreshes back to page 1.
 * Row counts from Find.count are the main check, alongside labels found with Find.text and screens
 * reached with open. Two tests change server data and restore it in finally blocks, so later tests
 * see the original.
 */
package com.pelsatra.reader.bookstore;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.MainActivity;
import com.pelsatra.reader.R;
import com.pelsatra.reader.bookdetail.BookDetailActivity;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.finder.FinderDetailActivity;
import com.pelsatra.reader.rank.RankActivity;
import com.pelsatra.reader.rank.SortActivity;
import com.pelsatra.reader.rank.SortListActivity;
import com.pelsatra.reader.search.SearchActivity;
import com.pelsatra.reader.view.Find;

import org.greenrobot.eventbus.EventBus;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import server.Store;

/** The store tab (sections laid out from the server's answer) and the screens its entries open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class BookStoreTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    private final AppRunner runner = new AppRunner();
    private View tab;
    private RecyclerView list;

    /**
     * Starts the main activity, switches to the store tab, and keeps that fragment's view and list
     * for the other helpers.
     */
    private void openStoreTab() throws Exception {
        Activity main = runner.start(MainActivity.createIntent(RuntimeEnvironment.getApplication()));
        runner.tap("RadioButtonStore");
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof HotBookStoreFragment) {
                tab = f.getView();
                list = tab.findViewById(R.id.RecyclerView);
                return;
            }
        }
        throw new AssertionError("no store tab");
    }

    private void pull(int dy) throws Exception {
        pull(tab, dy);
    }

    /**
     * Takes a root so the same drag works on the store tab and on screens opened from it, such as
     * the boys' screen.
     */
    private void pull(View root, int dy) throws Exception {
        Find.drag(root.findViewById(R.id.RefreshLayout), dy);
        runner.settle(2000);
    }

    /** The rows after page 1, page 2, a refresh the server refuses, and one more load-more. */
    private String loadRefusedRefreshLoad(View root, JsonObject pages, String pageId) throws Exception {
        // Counts are read after each step and joined with spaces. For the store tab, "10 18 18 20"
        // means page 1, page 2, unchanged after the refused refresh, then page 3.
        RecyclerView rows = root.findViewById(R.id.RecyclerView);
        String counts = "" + Find.count(rows);
        pull(root, -1500);
        counts += " " + Find.count(rows);
        // Removing the page list under pageId makes the refresh fail. finally puts it back even if
        // the pull throws, so the last load-more and later tests see the pages again.
        JsonElement kept = pages.remove(pageId);
        try {
            pull(root, 1500);
            counts += " " + Find.count(rows);
        } finally {
            pages.add(pageId, kept);
        }
        pull(root, -1500);
        return counts + " " + Find.count(rows);
    }

    /** Taps the view and answers the screen it opened. */
    private Activity open(View v) throws Exception {
        // Settles two seconds after the tap so the new screen is started before runner.current()
        // reads it.
        Find.tap(v);
        runner.settle(2000);
        return runner.current();
    }

    private View screen(Activity a) {
        return a.getWindow().getDecorView();
    }

    @Test
    public void storeTabLaysOutPagesRefreshesAndFollowsTheChannel() throws Exception {
        openStoreTab();
        // page 1: search row + banner, navigator, 4x2 grid, ad + divider, horizontal row, 2 linear rows + divider
        assertEquals(10, Find.count(list));
        Find.text(tab, "主编力荐");
        Find.text(tab, "人气新书");
        Find.text(tab, "星河渡口");

        pull(-1500);
        // page 2, the last: 1+4 block, 2x2 picture grid, 3 more linear rows
        assertEquals(18, Find.count(list));
        Find.text(tab, "完本佳作");
        pull(-1500);
        // A load-more past the last page adds nothing.
        assertEquals(18, Find.count(list));

        // the reader's channel changed while the tab was hidden: page 1 again, in place of the old pages
        UserAccount.getInstance().preferSex = UserAccount.getInstance().preferSex == 2 ? 1 : 2;
        runner.tap("RadioButtonFind");
        runner.tap("RadioButtonStore");
        assertEquals(10, Find.count(list));

        pull(-1500);
        pull(1500);
        // After page 2 and a refresh, the list is back to page 1's 10 rows.
        assertEquals(10, Find.count(list));
    }

    @Test
    public void aRefusedRefreshKeepsThePagesShownAndLoadsOnAfterThem() throws Exception {
        // Reflection reaches Store's storeData field, the page JSON the test then edits;
        // setAccessible is needed because the field is not accessible otherwise.
        Field field = Store.class.getDeclaredField("storeData");
        field.setAccessible(true);
        JsonObject pages = ((JsonObject) field.get(AppRunner.startServer().store())).getAsJsonObject("pages");
        // Page lists are keyed by strings: "1" for the store tab and "2" for the boys' screen,
        // matching the pageId each check below passes.
        JsonArray store = pages.getAsJsonArray("1"), boys = pages.getAsJsonArray("2");
        // a third store page and two more boys' pages, one of them only an ad row
        JsonArray adPage = new JsonArray();
        // Row 3 of store page 1 becomes the ad-only page. The same JsonArray is added to both
        // channels.
        adPage.add(store.get(0).getAsJsonArray().get(3));
        store.add(adPage);
        boys.add(store.get(1));
        boys.add(adPage);
        try {
            openStoreTab();
            // page 3 comes after pages 1 and 2: its ad row takes the second ad slot
            assertEquals("10 18 18 20", loadRefusedRefreshLoad(tab, pages, "1"));
            Activity hot = open(Find.text(tab, "男生"));
            // The boys' screen starts at 6 rows and follows the same pattern: load, refused
            // refresh, load.
            assertEquals("6 14 14 16", loadRefusedRefreshLoad(screen(hot), pages, "2"));
        } finally {
            // Entries are removed from the end first so each index still points at an added entry:
            // store index 2, then boys 2 and 1.
            store.remove(2);
            boys.remove(2);
            boys.remove(1);
        }
    }

    @Test
    public void adFreeAccountLosesTheAdSectionsAndGetsThemBack() throws Exception {
        UserAccount.getInstance().login(true);
        runner.settle(1000);
        openStoreTab();
        assertEquals(10, Find.count(list));
        Store store = AppRunner.startServer().store();
        // An account without a cuid is found by uid, otherwise by cuid.
        Store.User me = UserAccount.isCuidEmpty() ? store.user(UserAccount.getInstance().uid) : store.cloudByCuid(UserAccount.getInstance().cuid);
        try {
            me.memberLevel = 1;
            // One day of membership from now, in Unix seconds.
            me.vipEnd = (int) (System.currentTimeMillis() / 1000) + 86400;
            UserAccount.refreshUserInfo();
            runner.settle(1000);
            // ad-free granted, as the purchase screens announce it: the store comes again without its ad row
            EventBus.getDefault().post(Message.obtain(null, 2147483634));
            runner.settle(2000);
            // Two fewer rows: 10 with the ad sections, 8 without.
            assertEquals(8, Find.count(list));
        } finally {
            // Reset in finally so a failed assertion does not leave later tests with a member
            // account.
            me.memberLevel = 0;
            me.vipEnd = 0;
            UserAccount.refreshUserInfo();
            runner.settle(1000);
        }
        // ad-free time over, as the expiry timer announces it
        EventBus.getDefault().post(Message.obtain(null, 2147483633));
        runner.settle(2000);
        // Back to page 1's 10 rows once the ad sections return.
        assertEquals(10, Find.count(list));
    }

    @Test
    public void storeEntriesOpenTheirScreens() throws Exception {
        openStoreTab();
        assertEquals(SearchActivity.class, open(Find.text(tab, "搜索书名/作者")).getClass());

        Activity boys = open(Find.text(tab, "男生"));
        assertEquals(HotBoyActivity.class, boys.getClass());
        Find.text(screen(boys), "男生精选");
        Find.text(screen(boys), "热血必读");
        Find.text(screen(boys), "口碑之作");
        Activity girls = open(Find.text(tab, "女生"));
        assertEquals(HotGirlActivity.class, girls.getClass());
        Find.text(screen(girls), "甜宠推荐");
        assertEquals(RankActivity.class, open(Find.text(tab, "排行")).getClass());
        assertEquals(SortActivity.class, open(Find.text(tab, "分类")).getClass());

        // "更多" of the first grid: every book of that section, once each
        Activity more = open(Find.text(tab, "更多"));
        assertEquals(MoreOfRecommendActivity.class, more.getClass());
        Find.text(screen(more), "主编力荐");
        assertEquals(6, Find.count(screen(more).findViewById(R.id.RecyclerView)));

        assertEquals(BookDetailActivity.class, open(Find.text(tab, "剑起青萍")).getClass());
    }

    @Test
    public void pictureGridOpensTopicBookListTopicListAndCategory() throws Exception {
        openStoreTab();
        pull(-1500);
        // the picture grid of page 2 holds positions 11..14: topic, book list, topic list, category
        assertEquals(FinderDetailActivity.class, open(list.findViewHolderForAdapterPosition(11).itemView).getClass());
        Find.text(screen(runner.current()), "星空书单");

        Activity books = open(list.findViewHolderForAdapterPosition(12).itemView);
        assertEquals(BookListActivity.class, books.getClass());
        Find.text(screen(books), "完本书单");
        assertEquals(3, Find.count(screen(books).findViewById(R.id.RecyclerView)));

        Activity topics = open(list.findViewHolderForAdapterPosition(13).itemView);
        assertEquals(TopicListActivity.class, topics.getClass());
        Find.text(screen(topics), "古风花信");
        assertEquals(2, Find.count(screen(topics).findViewById(R.id.RecyclerView)));
        assertEquals(FinderDetailActivity.class, open(Find.text(screen(topics), "古风花信")).getClass());
        Find.text(screen(runner.current()), "花信书单");

        assertEquals(SortListActivity.class, open(list.findViewHolderForAdapterPosition(14).itemView).getClass());
        Find.text(screen(runner.current()), "剑起青萍");
    }
}
