/*
 * Opens a server topic page in the web screen, checks the page's content by fetching its address,
 * and takes the object the screen registered for scripts as "JsAndroid". It then calls that object
 * as the page's script would, with Base64-encoded JSON arguments. After each call it waits and
 * checks which screen the app opened and with what data.
 */
package com.pelsatra.reader.view.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.R;
import com.pelsatra.reader.WebActivity;
import com.pelsatra.reader.bookdetail.BookDetailActivity;
import com.pelsatra.reader.bookmine.VipCenterActivity;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.read.ReadActivity;
import com.pelsatra.reader.view.Find;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** A web page of the server in the app's web screen, and what the page's script asks of the app through "JsAndroid". */
@RunWith(RobolectricTestRunner.class)
public class JsAndroidBridgeTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    private final AppRunner runner = new AppRunner();
    /**
     * Set only after the page has loaded, from the web view's registered interface.
     */
    private JsAndroidBridge js;

    /**
     * Encodes the JSON as UTF-8 and then Base64. DEFAULT flags wrap lines with newlines, so the
     * bridge must decode text that contains line breaks.
     */
    private static String arg(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
    }

    /**
     * Runs one bridge call, gives the app 2 s to open its screen, and returns whichever screen is
     * on top.
     */
    private Activity after(Runnable call) throws Exception {
        call.run();
        runner.settle(2000);
        return runner.current();
    }

    private static Book bookOf(Activity a) {
        // The extra holds a Book parcelable, which can only be unparcelled with the app's class
        // loader set on the intent.
        a.getIntent().setExtrasClassLoader(Book.class.getClassLoader());
        return a.getIntent().getParcelableExtra("book");
    }

    @Test
    public void pageLoadsAndItsScriptOpensBooksReaderPagesAndMembership() throws Exception {
        String host = AppRunner.startServer().url();
        Intent page = WebActivity.createIntent(RuntimeEnvironment.getApplication(), host, "/sc/topic/summer",
                true, false, false, 0, "", "", "", "");
        WebView web = runner.start(page).findViewById(R.id.WebView);
        String url = shadowOf(web).getLastLoadedUrl();
        // Reads the loaded address straight from the server, checking that it serves the topic
        // page.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("夏日书单"));
        }
        js = (JsAndroidBridge) shadowOf(web).getJavascriptInterface("JsAndroid");

        // A readflag of 0 opens the book's detail screen.
        Activity detail = after(() -> js.getArticleInfo(arg("{\"wid\":1003,\"rec_id\":\"7\",\"readflag\":0}")));
        assertEquals(BookDetailActivity.class, detail.getClass());
        Find.text(detail.getWindow().getDecorView(), "许知行");
        // read straight away, at the chapter the page names (1-based)
        Activity reader = after(() -> js.getArticleInfo(arg("{\"wid\":1003,\"readflag\":1,\"cid_index\":3}")));
        assertEquals(ReadActivity.class, reader.getClass());
        assertEquals(1003, bookOf(reader).id);
        // The page gives chapters from 1 and the book's lastOrder counts from 0, so cid_index 3
        // becomes lastOrder 2.
        assertEquals(2, bookOf(reader).lastOrder);

        // The address is built from "ht" (the host) and "path" and shown in a new web screen.
        Activity other = after(() -> js.getPageUrl(arg("{\"ht\":\"" + host + "\",\"path\":\"/sc/system/privacy\"}")));
        assertEquals(WebActivity.class, other.getClass());
        assertTrue(shadowOf((WebView) other.findViewById(R.id.WebView)).getLastLoadedUrl().startsWith(host + "/sc/system/privacy"));
        // An argument with only "recharge" set to 2 opens the membership screen.
        assertEquals(VipCenterActivity.class, after(() -> js.getPageUrl(arg("{\"recharge\":2}"))).getClass());
    }
}
