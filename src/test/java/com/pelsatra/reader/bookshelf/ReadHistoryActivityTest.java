/*
 * Checks the reading-history screen against the test server. call posts a JSON body through
 * ApiClient and parses the reply. The test uses it both to record history for the logged-in
 * account and, afterwards, to ask the server for its history count. The screen is opened only
 * after two history entries exist. Clearing is then checked in three places: the list, the local
 * record database and the server.
 */
package com.pelsatra.reader.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.R;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.database.DatabaseManager;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.view.Find;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The reading history screen: the account's history from the server, and clearing it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class ReadHistoryActivityTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /** What the reader reports for a chapter read (the history the server keeps). */
    static JSONObject call(String path, int wid, int cid, int readtime) {
        JSONObject data = JsonUtil.newObject();
        JsonUtil.put(data, "wid", wid);
        JsonUtil.put(data, "cid", cid);
        JsonUtil.put(data, "readtime", readtime);
        return JsonUtil.parse(ApiClient.getInstance().post(path, ApiClient.buildParams(path, ApiClient.encode(data))).blockingFirst());
    }

    @Test
    public void historyListsTheBooksReadNewestFirstAndClearEmptiesIt() throws Exception {
        AppRunner runner = new AppRunner();
        UserAccount.getInstance().relogin();
        runner.settle(1500);
        // Book 1004 is sent with readtime 1000 and 1001 with 2000; 1001, sent last, must head the
        // list.
        call("/index/user/add_history", 1004, 100402, 1000);
        call("/index/user/add_history", 1001, 100103, 2000);

        Activity screen = runner.start(ReadHistoryActivity.createIntent(RuntimeEnvironment.getApplication()));
        RecyclerView list = screen.findViewById(R.id.RecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // The first text of the first row is the newest book's title.
        assertEquals("星河渡口", Find.texts(list.getChildAt(0)).get(0));
        assertTrue(Find.texts(list.getChildAt(1)).contains("长安花事"));
        // kept on this device too, with the chapter reached
        assertEquals(100103, DatabaseManager.getRecordDatabase().getBook(1001).lastId);
        assertEquals(2, DatabaseManager.getRecordDatabase().getBook(1001).lastOrder);

        // The title bar's right text starts the clear, and DialogConfirm confirms it.
        runner.tap("TitleBarRightText");
        runner.tap("DialogConfirm");
        // only the empty-list row is left
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(Find.texts(list).contains("星河渡口"));
        assertTrue(DatabaseManager.getRecordDatabase().getRecentBooks().isEmpty());
        // Zeros let call serve as a plain query. ResultData.nums of 0 shows the server's history
        // was emptied too.
        JSONObject answer = call("/index/user/user_history", 0, 0, 0);
        assertEquals(0, JsonUtil.getInt(JsonUtil.getObject(answer, "ResultData"), "nums"));
    }
}
