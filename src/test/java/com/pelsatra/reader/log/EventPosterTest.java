/*
 * Checks that a batch of ten shelf events, sent to a log host that never answers, is posted and is
 * not posted again until another event arrives. The host is a local socket whose accept loop
 * counts connections. The static logApi field and the log.host system property are pointed at it
 * and put back in the finally block.
 */
package com.pelsatra.reader.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.entity.UserAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

/** Shelf events: stored, and posted to the log host once a batch of ten is stored. */
@RunWith(RobolectricTestRunner.class)
public class EventPosterTest {

    @Test
    public void aBatchTheLogHostDropsWaitsForTheNextEvent() throws Exception {
        AppRunner runner = new AppRunner();
        AppRunner.startServer();
        UserAccount.getInstance().relogin();
        runner.settle(2000);
        EventPoster.getInstance().init();
        // a log host that takes each connection and closes it unanswered
        ServerSocket host = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        AtomicInteger posts = new AtomicInteger();
        new Thread(() -> {
            while (true) {
                try {
                    host.accept().close();
                    posts.incrementAndGet();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        Field api = EventPoster.class.getDeclaredField("logApi");
        api.setAccessible(true);
        String logHost = System.getProperty("log.host");
        // logApi is cleared before log.host changes and again afterwards, so no client built for
        // one host is kept for the other.
        api.set(null, null);
        System.setProperty("log.host", "http://" + host.getInetAddress().getHostAddress() + ":" + host.getLocalPort());
        try {
            for (int i = 0; i < 10; i++) {
                EventPoster.save(new ShelfEvents("98", "1-" + i));
            }
            runner.settle(2000);
            // The count after the first wait must be above zero and must equal the count after a
            // second wait: one failed batch, and no retries.
            int failed = posts.get();
            runner.settle(2000);
            assertTrue(failed > 0);
            assertEquals("no post again until a new event comes", failed, posts.get());
        } finally {
            host.close();
            api.set(null, null);
            System.setProperty("log.host", logHost);
        }
    }
}
