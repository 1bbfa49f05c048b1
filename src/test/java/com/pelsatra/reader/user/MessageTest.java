/*
 * Opens the message centre as a guest, checks that the server's three messages are listed, and
 * taps one. It then follows the tap to the detail screen and checks that the detail screen's web
 * view loads the server page for that message.
 */
package com.pelsatra.reader.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.R;
import com.pelsatra.reader.view.Find;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** 消息中心: the server's messages, newest first, each opening its page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class MessageTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    private final AppRunner runner = new AppRunner();

    @Test
    public void messagesListAndOpenTheirPage() throws Exception {
        Accounts.guest(runner);
        Activity messages = runner.start(MessageActivity.createIntent(RuntimeEnvironment.getApplication()));
        RecyclerView list = messages.findViewById(R.id.RecyclerView);
        // Counts the adapter's items, not only the rows laid out, so all three server messages
        // must be there.
        assertEquals(3, Find.count(list));
        Find.tap(Find.text(messages.getWindow().getDecorView(), "会员特权升级：开通会员即可免广告阅读、全本下载。"));
        // Gives the tap time to start the detail screen before the current activity is read.
        runner.settle(1000);
        Activity detail = runner.current();
        assertEquals(MessageDetailActivity.class, detail.getClass());
        String url = shadowOf(Find.all(detail.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl();
        // The tapped message has id 3 on the server. Only the prefix is compared, because the
        // loaded address carries a query string after "?".
        assertTrue(url, url.startsWith(AppRunner.startServer().url() + "/sc/message/detail/id/3?"));
    }
}
