/*
 * Robolectric tests of the 发现 tab of MainActivity, run against the test server started once per
 * class. openFinderTab must run first in each test: it resets the account's channel choice, starts
 * the main screen, and stores the FinderFragment's root view and feed list in tab and feed, which
 * pull and open then use. Each action is followed by runner.settle so that server replies reach
 * the screen before rows or screens are checked.
 */
package com.pelsatra.reader.finder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.MainActivity;
import com.pelsatra.reader.R;
import com.pelsatra.reader.bookdetail.BookDetailActivity;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.read.ReadActivity;
import com.pelsatra.reader.search.SearchActivity;
import com.pelsatra.reader.view.Find;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The 发现 tab: the feed from the server, paged, filtered by channel, and what its rows open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class FinderTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    private final AppRunner runner = new AppRunner();
    private View tab;
    private RecyclerView feed;

    private void openFinderTab() throws Exception {
        // UserAccount is a singleton and other tests set preferSex to 1, so it is put back to 0
        // here; the expected counts of 8 and 10 hold only for that choice.
        UserAccount.getInstance().preferSex = 0;
        Activity main = runner.start(MainActivity.createIntent(RuntimeEnvironment.getApplication()));
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof FinderFragment) {
                tab = f.getView();
                feed = tab.findViewById(R.id.rv_finder);
                return;
            }
        }
        throw new AssertionError("no finder tab");
    }

    /**
     * Drags the refresh layout: in these tests a negative dy (upwards) loads the next page, and a
     * positive dy reloads the first one.
     */
    private void pull(int dy) throws Exception {
        Find.drag(tab.findViewById(R.id.RefreshLayout), dy);
        runner.settle(2000);
    }

    private Activity open(View v) throws Exception {
        Find.tap(v);
        runner.settle(2000);
        return runner.current();
    }

    @Test
    public void feedPagesRefreshesAndOpensBookOrChapter() throws Exception {
        openFinderTab();
        // page 1 of every channel: 2 pinned, 2 new, 4 of the list
        assertEquals(8, Find.count(feed));
        pull(-1500);
        assertEquals(10, Find.count(feed));
        // A downward drag replaces the list with page 1 again, so the 10 rows drop back to 8
        // rather than growing.
        pull(1500);
        assertEquals(8, Find.count(feed));

        // a row without a chapter opens the book's page, one with a chapter opens the reader there
        assertEquals(BookDetailActivity.class, open(Find.text(tab, "一百年前失踪的飞船，在渡口七号的雷达上亮了起来。")).getClass());
        // The return value is unused, so the call serves only to check that the opened detail
        // screen shows the book's title.
        Find.text(runner.current().getWindow().getDecorView(), "星河渡口");
        assertEquals(ReadActivity.class, open(Find.text(tab, "每个下雨的周五，书店打烊前都会来一位借伞的客人。")).getClass());

        assertEquals(SearchActivity.class, open(tab.findViewById(R.id.search)).getClass());
    }

    @Test
    public void channelChoiceFiltersTheFeedAndIsSaved() throws Exception {
        openFinderTab();
        Find.tap(tab.findViewById(R.id.choose));
        // The channel chooser opens as a popup window, which is reached through Robolectric's
        // shadow of the application rather than through the tab's views.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Find.tap(popup.findViewById(R.id.tv_boy));
        runner.settle(2000);

        Find.text(tab, "男频");
        // boys' channel: 1 pinned, 1 new, 3 of the list
        assertEquals(5, Find.count(feed));
        assertEquals(1, UserAccount.getInstance().preferSex);
    }

    @Test
    public void aChannelChosenElsewhereReloadsTheFeedFromItsFirstPage() throws Exception {
        openFinderTab();
        runner.tap("RadioButtonFind");
        pull(-1500);
        assertEquals(10, Find.count(feed));
        // The choice is changed on the shared account while the shelf tab is about to show.
        // Returning to 发现 must reload page 1 of the boys' channel, so the 10 rows become 5 rather
        // than staying or growing.
        UserAccount.getInstance().preferSex = 1;
        runner.tap("RadioButtonShelf");
        runner.tap("RadioButtonFind");
        runner.settle(2000);
        Find.text(tab, "男频");
        assertEquals(5, Find.count(feed));
    }
}
