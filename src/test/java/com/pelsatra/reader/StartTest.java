/*
 * Follows the app from the launcher through the splash as a new user would, then checks a return
 * to the foreground after time away and a refused permission request. The first test edits the
 * server's record for this device before the start and checks that the app picked up those values.
 * Screens are reached by tapping views by id name through AppRunner, whose settle runs the app's
 * delays and starts each activity asked for. tab() reads whichever fragment is visible after a
 * radio button tap.
 */
package com.pelsatra.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.library.hipermission.PermissionActivity;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.guide.WelcomeGuideActivity;
import com.pelsatra.reader.user.Accounts;
import com.pelsatra.reader.user.PreferSexActivity;
import com.pelsatra.reader.util.AppStateUtil;
import com.pelsatra.reader.view.Find;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import server.Store;

/** The start as Launch drives it: the splash's permission gate, guide, reading preference, the four tabs, a return. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class StartTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    private final AppRunner runner = new AppRunner();

    /** The texts shown by the tab page the radio button opens. */
    private String tab(String radio) throws Exception {
        runner.tap(radio);
        FragmentActivity main = (FragmentActivity) runner.current();
        // The shown page is the fragment with its user-visible hint set and a view made; pages
        // built but not shown are skipped.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint() && f.getView() != null) {
                return Find.texts(f.getView()).toString();
            }
        }
        // Reached when no fragment is visible, such as for a radio id that opens no page.
        throw new AssertionError("no page for " + radio);
    }

    @Test
    public void firstLaunchGuideAndPreferenceThenTabsAndLaterLaunchGoesStraightToMain() throws Exception {
        // a fresh install: the account singleton Robolectric keeps between tests holds no one yet
        UserAccount.getInstance().cuid = "";
        // 0 is neither value the boy and girl buttons store (1 and 2), so no preference is held
        // yet.
        UserAccount.getInstance().preferSex = 0;
        UserAccount.getInstance().logout();
        runner.grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the server gives this device's new account ad-free days and an ad-free reading end
        Store.User fresh = AppRunner.server.store().deviceUser(AppStateUtil.getDeviceId(), 0);
        fresh.freeDays = 7;
        // Seven days ahead in Unix seconds: 7 * 86400 = 604800 added to now.
        fresh.readVipEnd = (int) (System.currentTimeMillis() / 1000) + 7 * 86400;
        runner.start(runner.launcherIntent());
        runner.settle(6000);
        assertEquals(WelcomeGuideActivity.class, runner.current().getClass());
        // the splash signed the device in as a guest on the server
        assertTrue(UserAccount.getInstance().uid > 0);
        assertTrue(UserAccount.isCuidEmpty());
        assertEquals(fresh.readVipEnd, UserAccount.getInstance().readVipEnd);

        runner.tap("GuideSkip");
        assertEquals(PreferSexActivity.class, runner.current().getClass());
        runner.tap("girl");
        // The girl button stores 2 in the server's record for this uid.
        assertEquals(2, AppRunner.server.store().user(UserAccount.getInstance().uid).preferSex);
        runner.tap("btn_to_read");
        assertEquals(MainActivity.class, runner.current().getClass());
        // The welcome popup states the seven freeDays set above.
        Find.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "新用户专享：送您7天免广告阅读特权，快去书城挑选好书吧！");

        // Each call taps another radio, so the four pages are checked in turn against texts from
        // the server's store.
        assertTrue(tab("RadioButtonShelf").contains("雨停在周五：借伞的客人是谁"));
        assertTrue(tab("RadioButtonFind").contains("女频"));
        assertTrue(tab("RadioButtonStore").contains("主编力荐"));
        // a guest's 我的 tab: signed-out look, no "signed in elsewhere" detour to the login choice
        String mine = tab("RadioButtonMine");
        assertTrue(mine, mine.contains("点击登录") && !mine.contains("退出登录"));
        assertEquals(MainActivity.class, runner.current().getClass());

        // A second runner acts as a later launch: with the guide done and a preference stored, the
        // splash goes straight to MainActivity, so screens holds two entries.
        AppRunner later = new AppRunner();
        later.start(later.launcherIntent());
        later.settle(6000);
        assertEquals(2, later.screens.size());
        assertEquals(MainActivity.class, later.current().getClass());
    }

    @Test
    public void comingBackAfterAMinuteAwayShowsTheSplashOnly() throws Exception {
        runner.grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        runner.start(MainActivity.createIntent(RuntimeEnvironment.getApplication()));
        // The only entry: MainActivity started directly, without the splash.
        ActivityController<? extends Activity> main = runner.screens.get(0);
        main.pause().stop();
        // 30 s of looper time away stays under a minute, so resuming starts nothing and screens
        // keeps one entry.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        main.restart().resume();
        runner.settle(1000);
        assertEquals(1, runner.screens.size());

        main.pause().stop();
        // 70 s away passes the minute: resuming starts SplashActivity, which finishes itself, and
        // current() skips it for MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(70, TimeUnit.SECONDS);
        main.restart().resume();
        runner.settle(6000);
        assertEquals(SplashActivity.class, runner.screens.get(1).get().getClass());
        assertTrue(runner.screens.get(1).get().isFinishing());
        assertEquals(2, runner.screens.size());
        assertEquals(MainActivity.class, runner.current().getClass());
    }

    @Test
    public void deniedPermissionClosesTheSplash() throws Exception {
        // No permissions are granted here, so the splash leads to PermissionActivity, which
        // current() returns.
        Activity splash = runner.start(runner.launcherIntent());
        Activity ask = runner.current();
        assertEquals(PermissionActivity.class, ask.getClass());
        ShadowActivity.PermissionsRequest asked = shadowOf(ask).getLastRequestedPermission();
        // Answers the last request with a denial for each of two permissions, as if the user
        // refused both.
        ask.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        runner.settle(2500);
        assertEquals("权限被拒绝，无法开启应用！", Accounts.toast());
        assertTrue(splash.isFinishing());
        // Only the splash and the permission screen were ever started.
        assertEquals(2, runner.screens.size());
    }
}
