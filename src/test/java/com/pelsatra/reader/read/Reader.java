package com.pelsatra.reader.read;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.read.bean.Page;
import com.pelsatra.reader.read.bean.PageLine;
import com.pelsatra.reader.read.page.PageLoader;
import com.pelsatra.reader.read.view.PageView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** Drives the reader as a user does (on top of AppRunner) and reads what the screen shows. */
class Reader {
    final AppRunner runner = new AppRunner();

    /** Ends the screens this test started, as Android ends finished activities (their ads give their plans back). */
    void closeAll() throws Exception {
        for (int i = runner.screens.size() - 1; i >= 0; i--) {
            if (!runner.screens.get(i).get().isDestroyed()) runner.screens.get(i).close();
        }
        runner.settle(100);
    }

    /** Opens the book as the shelf, history and store do: ReadActivity.createIntent with the book. */
    ReadActivity open(int bookId, int lastOrder) throws Exception {
        Book b = new Book();
        b.id = bookId;
        b.lastOrder = lastOrder;
        return open(b);
    }

    ReadActivity open(Book b) throws Exception {
        ReadActivity a = (ReadActivity) runner.start(ReadActivity.createIntent(RuntimeEnvironment.getApplication(), b));
        View guide = a.findViewById(R.id.ReadGuide);
        if (guide != null) touch(guide, MotionEvent.ACTION_DOWN, 5, 5);
        waitForText(a);
        passAdPage(a);
        return a;
    }

    /** Lets the app work (up to 10 s of app time) until the page shows chapter text, as a user waits for it. */
    void waitForText(Activity a) throws Exception {
        for (int i = 0; i < 100; i++) {
            PageLoader loader = loader(a);
            if (loader.isLoaded() && loader.getCurPage() != null && !loader.getCurPage().lines.isEmpty()) {
                runner.settle(200);
                return;
            }
            runner.settle(100);
        }
    }

    /** Taps the view with this id name (AppRunner.tap), then waits for the page text. */
    void tap(Activity a, String idName) throws Exception {
        runner.tap(idName);
        waitForText(a);
        passAdPage(a);
    }

    static PageLoader loader(Activity a) {
        return ((PageView) a.findViewById(R.id.PageView)).getPageLoader();
    }

    /** The text laid out on the current page: title lines, a bar, then the content lines. */
    static String page(Activity a) {
        Page p = loader(a).getCurPage();
        StringBuilder sb = new StringBuilder();
        for (PageLine l : p.titleLines) sb.append(l.text);
        sb.append('|');
        for (PageLine l : p.lines) sb.append(l.text);
        return sb.toString();
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger tap on the page at (fx, fy) of its size: right side next, left side back, middle menu. */
    void tapPage(Activity a, float fx, float fy) throws Exception {
        flip(a, fx, fy);
        passAdPage(a);
    }

    /** The same tap, leaving an ad page that comes up in place. */
    void flip(Activity a, float fx, float fy) throws Exception {
        View pv = a.findViewById(R.id.PageView);
        touch(pv, MotionEvent.ACTION_DOWN, pv.getWidth() * fx, pv.getHeight() * fy);
        touch(pv, MotionEvent.ACTION_UP, pv.getWidth() * fx, pv.getHeight() * fy);
        runner.settle(500);
        waitForText(a);
    }

    /** The chapter-start ad page lies over the text between chapters; its "next" goes on reading. */
    void passAdPage(Activity a) throws Exception {
        View ad = a.findViewById(R.id.read_chapter_start_ad_pageview);
        if (ad != null && ad.getVisibility() == View.VISIBLE) {
            a.findViewById(R.id.chapter_start_ad_next).performClick();
            runner.settle(300);
            assertEquals(View.GONE, ad.getVisibility());
        }
    }

    /** A view of a popup window (the recommend popup) over the activity, or null when none shows. */
    static View popupView(Activity a, int id) {
        ShadowWindowManagerImpl wm = Shadow.extract(a.getWindowManager());
        for (View root : wm.getViews()) {
            View v = root.findViewById(id);
            if (v != null) return v;
        }
        return null;
    }

    /** Waits (up to 5 s of app time) for the recommend popup; its list, or null when it did not come. */
    android.support.v7.widget.RecyclerView waitForPopup(Activity a) throws Exception {
        for (int i = 0; i < 50 && popupView(a, R.id.rv_shield) == null; i++) runner.settle(100);
        runner.settle(200);
        return (android.support.v7.widget.RecyclerView) popupView(a, R.id.rv_shield);
    }

    /** As after the recommend popup was shown a moment ago: it is not due again for a while. */
    static void popupJustShown() {
        ShieldBookPrefs.setShieldSpaceMinutes("5");
    }

    void pressBack(Activity a) throws Exception {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        runner.settle(300);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }
}
