package com.pelsatra.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;

import server.Server;

/**
 * Drives the app as Android would inside Robolectric: the server replacement on loopback, the hosts pointed
 * at it, the permissions a user grants, activities started as the app starts them, taps on views by id name.
 */
public class AppRunner {
    static Server server;
    /** RxJava tasks running now: the app's network calls run on RxJava's io scheduler. */
    static final AtomicInteger RUNNING = new AtomicInteger();

    /** Starts the server replacement once per test JVM and points the app's hosts at it. */
    public static synchronized Server startServer() {
        if (server == null) {
            server = Server.start();
            System.setProperty("api.host", server.url());
            System.setProperty("log.host", server.url());
            System.setProperty("app.host", server.url());
            RxJavaPlugins.setScheduleHandler(r -> () -> {
                RUNNING.incrementAndGet();
                try {
                    r.run();
                } finally {
                    RUNNING.decrementAndGet();
                }
            });
        }
        return server;
    }

    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    final Application app = RuntimeEnvironment.getApplication();

    public void grant(String... permissions) {
        shadowOf(app).grantPermissions(permissions);
    }

    /** Starts an activity through the given intent, then follows what it starts. */
    public Activity start(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        System.out.println("screen: " + cls.getSimpleName());
        settle(2000);
        return current();
    }

    /** The launcher intent of the manifest. */
    public Intent launcherIntent() {
        Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        return app.getPackageManager().queryIntentActivities(i, 0).isEmpty() ? null
                : i.setClassName(app, app.getPackageManager().queryIntentActivities(i, 0).get(0).activityInfo.name);
    }

    /**
     * Runs the main looper (and its delayed messages) for ms of app time; the app's clock stands still while
     * background work runs, so a slow machine sees the same order of events as a fast one.
     */
    public void settle(long ms) throws Exception {
        long deadline = System.currentTimeMillis() + ms + 20000;
        for (long t = 0; t < ms || RUNNING.get() > 0 && System.currentTimeMillis() < deadline; ) {
            if (RUNNING.get() > 0 && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
                t += 100;
            }
            follow();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts each activity the app asked for since the last call. */
    void follow() throws Exception {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null || !next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("outside intent: " + next);
                continue;
            }
            start(next);
        }
    }

    /** Draws the window a few times as the screen would, so view animations (a drawer's slide, a pager's scroll) end. */
    public void frames(Activity a) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            root.draw(new Canvas(bmp));
            settle(50);
        }
    }

    /** The top activity that is still running. */
    public Activity current() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity a = screens.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** Taps the view with this id name in the top dialog or activity, as a finger would. */
    public void tap(String idName) throws Exception {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        View v = null;
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) v = d.getWindow().getDecorView().findViewById(id);
        if (v == null && current() != null) v = current().findViewById(id);
        if (v == null) throw new IllegalStateException("no view '" + idName + "' on " + current());
        System.out.println("tap: " + idName);
        v.performClick();
        settle(2000);
    }

    /** Saves a PNG of the top activity's window, and one of a dialog over it, under target/screens/. */
    public File snapshot(String name) throws Exception {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.getWindow() != null) save(d.getWindow().getDecorView(), name + "-dialog");
        return save(current().getWindow().getDecorView(), name);
    }

    File save(View root, String name) throws Exception {
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, w, h);
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + f);
        return f;
    }
}
