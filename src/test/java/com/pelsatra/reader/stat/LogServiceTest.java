package com.pelsatra.reader.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.database.LogStore;
import com.pelsatra.reader.entity.UserAccount;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.Server;

/** Log items: stored, sent to the log host in batches of ten (or at once when forced), and dropped once sent. */
@RunWith(RobolectricTestRunner.class)
public class LogServiceTest {
    static Server server;

    @BeforeClass
    public static void server() {
        server = AppRunner.startServer();
    }

    /** The items of this event type: received by the log host, and still in the store. */
    static List<JsonObject> sent(String pft) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : server.logs()) {
            if (pft.equals(e.getAsJsonObject().get("pft").getAsString())) out.add(e.getAsJsonObject());
        }
        return out;
    }

    static int stored(String pft) {
        int n = 0;
        for (LogItem item : LogStore.getInstance().query(0)) {
            if (pft.equals(item.getPft())) n++;
        }
        return n;
    }

    static int distinct(List<JsonObject> items) {
        java.util.Set<String> pfps = new java.util.HashSet<>();
        for (JsonObject o : items) pfps.add(o.get("pfp").getAsString());
        return pfps.size();
    }

    @Test
    public void itemsAreUploadedByTenOrWhenForcedAndLeaveTheStore() throws Exception {
        AppRunner runner = new AppRunner();
        String pft = "99" + (System.nanoTime() % 100);
        // the guest login starts the service
        UserAccount.getInstance().relogin();
        runner.settle(2000);
        // the queue holds ten items at a time
        for (int i = 0; i < 12; i++) {
            LogService.enqueue(new LogItem(pft, "1-" + i));
            if (i == 5) runner.settle(500);
        }
        runner.settle(3000);
        // whole batches of ten went out; what is left is less than a batch
        List<JsonObject> got = sent(pft);
        assertTrue(got.size() >= 3);
        assertEquals(12, got.size() + stored(pft));
        assertTrue(LogStore.getInstance().query(0).size() < 10);
        assertEquals(String.valueOf(UserAccount.getInstance().uid), got.get(0).get("uid").getAsString());

        // a forced item sends everything stored
        LogService.recordNow(new LogItem(pft, "2-0"));
        runner.settle(2000);
        assertEquals(0, stored(pft));
        runner.settle(2000);
        got = sent(pft);
        assertEquals("each item is sent once", 13, got.size());
        assertEquals(13, distinct(got));
    }
}
