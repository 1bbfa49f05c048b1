/*
 * Checks the two rolling widgets on the main screen against the server's data. On the shelf tab
 * the ticker shows one row at a time and moves to the next every 5 s, wrapping after the third.
 * Tapping a row opens that book's detail. On the store tab the banner steps one page every 3 s,
 * still rolls after a short drag that snaps back, and its second banner opens a server page in the
 * web screen. currentPage finds the laid-out child of the banner's current item by its position,
 * and shownRow waits for the ticker to come to rest on a row.
 */
package com.pelsatra.reader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.MainActivity;
import com.pelsatra.reader.R;
import com.pelsatra.reader.WebActivity;
import com.pelsatra.reader.bookdetail.BookDetailActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The rolling widgets: the shelf's recommendation ticker and the store's banner, each opening what it shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class AutoRollTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    private final AppRunner runner = new AppRunner();

    /** The page view of a pager's current item (pages are laid out one pager width apart). */
    private static View currentPage(ViewPager pager) {
        // Pages sit one content width plus the page margin apart. With padding 0, a width of 1000,
        // a margin of 20 and item 2, left = 0 + 2 × 1020 = 2040.
        int left = pager.getPaddingLeft() + pager.getCurrentItem() * (pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight() + pager.getPageMargin());
        for (int i = 0; i < pager.getChildCount(); i++) {
            // A child is the current page only if its left edge lies exactly at that offset.
            if (pager.getChildAt(i).getLeft() == left) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("current page not laid out");
    }

    /** The title of the ticker's row on screen, once a roll in progress has ended. */
    private String shownRow(AutoRollRecyclerView ticker) throws Exception {
        // The ticker wraps a RecyclerView; the first visible one is taken as its list.
        RecyclerView list = Find.all(ticker, RecyclerView.class).get(0);
        // Polls up to 20 times, 100 ms apart, so the roll has up to 2 s to end.
        for (int tries = 0; tries < 20; tries++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                // A row at top 0 with the list idle is fully shown; while the list is mid-roll,
                // two rows are partly visible and neither counts.
                if (list.getChildAt(i).getTop() == 0 && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                    return Find.texts(list.getChildAt(i)).get(0);
                }
            }
            runner.settle(100);
        }
        throw new AssertionError("no row shown");
    }

    @Test
    public void tickerAndBannerRollAndOpenTheirItems() throws Exception {
        Activity main = runner.start(MainActivity.createIntent(RuntimeEnvironment.getApplication()));
        runner.tap("RadioButtonShelf");
        AutoRollRecyclerView ticker = main.findViewById(R.id.autoRollRecyclerView);
        // one row at a time, the next one every 5 s, round and round
        List<String> rows = Arrays.asList("剑起青萍：铁匠之子的剑道之路", "雨停在周五：借伞的客人是谁", "星河渡口");
        String shown = shownRow(ticker);
        runner.settle(5000);
        // The next row wraps around: after the third row (index 2), (2 + 1) % 3 gives the first.
        assertEquals(rows.get((rows.indexOf(shown) + 1) % 3), shownRow(ticker));
        // Waits for the second row, so the tap below hits a known book.
        while (!shownRow(ticker).equals(rows.get(1))) {
            runner.settle(5000);
        }
        Find.tap(Find.text(ticker, rows.get(1)));
        runner.settle(2000);
        assertEquals(BookDetailActivity.class, runner.current().getClass());
        Find.text(runner.current().getWindow().getDecorView(), "林小满");

        Find.tap(main.findViewById(R.id.RadioButtonStore));
        runner.settle(1000);
        // Takes the ViewPager inside the first banner widget on the store page.
        ViewPager banner = Find.all(main.getWindow().getDecorView(), AutoRollViewPager2.class).get(0).findViewById(R.id.ViewPager);
        int first = banner.getCurrentItem();
        runner.settle(3000);
        // One roll after 3 s moves the banner exactly one item forward.
        assertEquals(first + 1, banner.getCurrentItem());
        // a short, slow drag just after a roll lets the banner snap back; it rolls on from there
        int rolled = banner.getCurrentItem();
        // Waits for the next roll, so that the drag below starts just after one.
        while (banner.getCurrentItem() == rolled) {
            runner.settle(100);
        }
        runner.frames(main);
        int atRest = banner.getCurrentItem();
        long t = SystemClock.uptimeMillis();
        float x = banner.getWidth() / 2f;
        float y = banner.getHeight() / 2f;
        // Ten moves of 4 px, 50 ms apart, then release after 600 ms: only 40 px, and slow, so the
        // pager returns to the page it was on instead of turning.
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            banner.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x - i * 4, y, 0));
        }
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x - 40, y, 0));
        runner.frames(main);
        runner.settle(3000);
        // The roll goes on from the page where the banner came to rest, one item further after 3
        // s.
        assertEquals(atRest + 1, banner.getCurrentItem());
        // the second banner is a web page of the server
        while (banner.getCurrentItem() % 3 != 1) {
            runner.settle(3000);
        }
        Find.tap(currentPage(banner));
        runner.settle(2000);
        assertEquals(WebActivity.class, runner.current().getClass());
        WebView web = runner.current().findViewById(R.id.WebView);
        // Only the prefix is compared, as the web screen may add parameters to the server's topic
        // address.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(AppRunner.startServer().url() + "/sc/topic/summer"));
    }
}
