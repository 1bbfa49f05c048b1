/*
 * Opens book 1001 at chapter index 3 through Reader and taps the page's right side to turn past
 * the end. It then checks the title, text and recommend list that ReadEndActivity shows, and that
 * its right title icon starts MainActivity. The server starts once for the class, and closeScreens
 * ends every screen a test opened.
 */
package com.pelsatra.reader.read;

import static com.pelsatra.reader.read.Reader.loader;
import static com.pelsatra.reader.read.Reader.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.MainActivity;
import com.pelsatra.reader.R;
import com.pelsatra.reader.view.TitleBar;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The end of a book: turning past its last page opens the end screen with similar books. */
@RunWith(RobolectricTestRunner.class)
public class ReadEndActivityTest {

    final Reader reader = new Reader();

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    @After
    public void closeScreens() throws Exception {
        reader.closeAll();
    }

    @Test
    public void turningPastTheLastPageOpensTheEndScreenWithSimilarBooks() throws Exception {
        // Keeps the recommend popup from coming up over the page the tap below must reach. Opening
        // at this chapter would otherwise show it.
        Reader.popupJustShown();
        ReadActivity a = reader.open(1001, 3);
        assertEquals(3, loader(a).getChapterIndex());
        // A tap at 0.9 × width and 0.8 × height lands on the right side, which turns forward.
        reader.tapPage(a, 0.9f, 0.8f);

        Activity end = reader.runner.current();
        // The activity's own string is the failure message, so a failed check names what opened
        // instead.
        assertTrue(String.valueOf(end), end instanceof ReadEndActivity);
        TitleBar bar = end.findViewById(R.id.BaseTitleBar);
        assertEquals("星河渡口", bar.getMiddleTextView().getText().toString());
        assertEquals("完结撒花", text(end, R.id.textView));
        RecyclerView list = end.findViewById(R.id.recommendContainer);
        // The null check comes first so that a missing adapter fails the assertion rather than
        // throwing; a count above zero means similar books came back.
        assertTrue(list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        // The title bar's right icon goes home.
        bar.getRightImageView().performClick();
        // The click only asks Android to start an activity; the check reads that intent's
        // component class and nothing else.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
