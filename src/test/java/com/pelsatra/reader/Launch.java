/*
 * Runs the app once from its launcher activity against the loopback server, then taps the views
 * named in the taps system property in order, saving a numbered PNG after the first screen and
 * after each tap. Permissions are granted first so the start does not stop at a permission
 * request.
 */
package com.pelsatra.reader;

import android.Manifest;
import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app as a user would, with Robolectric as the Android host.
 * mvn -q test -Dtest=Launch -Dtaps=id1,id2,...  (prints the screens reached, PNGs in target/screens/)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @BeforeClass
    public static void server() {
        // startServer hands back the server an earlier class started, so every class in the JVM
        // shares one set of hosts.
        AppRunner.startServer();
    }

    @Test
    public void run() throws Exception {
        AppRunner runner = new AppRunner();
        runner.grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        // Needs a launcher activity in the manifest, since launcherIntent returns null without
        // one.
        runner.start(runner.launcherIntent());
        // Gives the splash 6000 ms of app time for its delayed moves; settle starts each activity
        // asked for meanwhile.
        runner.settle(6000);
        int n = 0;
        for (int i = 0; i < runner.screens.size(); i++) {
            Activity a = runner.screens.get(i).get();
            System.out.println("reached: " + a.getClass().getSimpleName());
        }
        // n makes file names sort in the order taken: 0 for the first screen, then 1, 2 and so on,
        // one per tap.
        runner.snapshot((n++) + "-" + runner.current().getClass().getSimpleName());
        String taps = System.getProperty("taps", "");
        // With taps unset, split yields one empty string, which the trim check skips, so only
        // snapshot 0 is made.
        for (String id : taps.split(",")) {
            if (id.trim().isEmpty()) continue;
            runner.tap(id.trim());
            runner.snapshot((n++) + "-" + id.trim() + "-" + runner.current().getClass().getSimpleName());
        }
        System.out.println("now on: " + runner.current().getClass().getSimpleName());
    }
}
