/*
 * Checks the popups and checks that MainActivity makes on its own when opened, against the
 * loopback server shared by all classes, whose store each test edits before opening the screen. A
 * test signs in through Accounts as a guest or by a mobile number, then opens MainActivity by its
 * own intent rather than through the launcher. Dialogs are read from ShadowDialog's record of
 * every dialog shown. Once-per-day and once-per-period rules are checked by opening the screen a
 * second time and counting the matching dialogs again.
 */
package com.pelsatra.reader;

import static com.pelsatra.reader.user.Accounts.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.pelsatra.reader.bookdetail.BookDetailActivity;
import com.pelsatra.reader.bookmine.MineFragment;
import com.pelsatra.reader.bookmine.PhoneWxActivity;
import com.pelsatra.reader.bookmine.VipCenterActivity;
import com.pelsatra.reader.db.DatabaseHelper;
import com.pelsatra.reader.entity.LaunchDialog;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.user.Accounts;
import com.pelsatra.reader.view.Find;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** The main screen's own jobs: launch popup, membership-end popup, update offer, a sign-in on another device. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class MainActivityTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    /**
     * JUnit makes a new instance per test, so screens holds only this test's activities.
     */
    private final AppRunner runner = new AppRunner();

    @After
    public void leave() {
        Accounts.leave();
    }

    private Activity openMain() throws Exception {
        return runner.start(MainActivity.createIntent(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void launchPopupShowsTheServersBookOncePerDay() throws Exception {
        Accounts.guest(runner);
        // nothing shown on this device yet
        DatabaseHelper.getInstance().getDao(LaunchDialog.class).deleteBuilder().delete();
        openMain();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // Tapping the popup's image opens the book the server's launch entry names; the title
        // check below tells which book it was.
        Find.tap(popup.findViewById(R.id.LaunchImage));
        runner.settle(1000);
        assertEquals(BookDetailActivity.class, runner.current().getClass());
        Find.text(runner.current().getWindow().getDecorView(), "长安花事");

        // getShownDialogs keeps every dialog shown so far, so an unchanged count after the second
        // open means no popup came back that day.
        int shown = ShadowDialog.getShownDialogs().size();
        openMain();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** The dialogs shown so far with this text. */
    private static List<Dialog> dialogsWith(String text) {
        // Matches on any text in the dialog's view tree, so popups can be told apart whatever
        // order they appear in.
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (Find.texts(d.getWindow().getDecorView()).contains(text)) {
                found.add(d);
            }
        }
        return found;
    }

    @Test
    public void membershipEndingSoonIsAnnouncedOnceADay() throws Exception {
        Accounts.signedIn(runner, "13800000072");
        AppRunner.startServer().store().cloudByCuid(UserAccount.getInstance().cuid).memberLevel = 1;
        // The end is two days ahead in Unix seconds: 2 * 86400 = 172800 added to now.
        AppRunner.startServer().store().cloudByCuid(UserAccount.getInstance().cuid).vipEnd = (int) (System.currentTimeMillis() / 1000) + 2 * 86400;
        openMain();
        String ending = "您的会员即将到期，续费后可继续享受免广告阅读等会员特权";
        // get(0) throws when no shown dialog has this text, which fails the test if the popup
        // never appeared.
        Dialog popup = dialogsWith(ending).get(0);
        assertTrue(popup.isShowing());
        Find.tap(popup.findViewById(R.id.DialogConfirm));
        runner.settle(1000);
        // settle has started what the confirm asked for, so the membership center is now on top.
        assertEquals(VipCenterActivity.class, runner.current().getClass());

        openMain();
        // Still one matching dialog after the second open: the popup is not repeated the same day.
        assertEquals(1, dialogsWith(ending).size());
    }

    @Test
    public void aNewerVersionOnTheServerIsOfferedOnceInItsDays() throws Exception {
        JsonObject version = AppRunner.startServer().store().plans.getAsJsonObject("version");
        // The server is shared by all classes in this JVM, so finally puts the copied fields back;
        // a lingering 1.7.0 would offer the update in their runs too.
        JsonObject before = version.deepCopy();
        try {
            version.addProperty("version", "1.7.0");
            version.addProperty("is_upgrade", 1);
            version.addProperty("link", AppRunner.startServer().url() + "/apk/reader-1.7.0.apk");
            Accounts.guest(runner);
            openMain();
            assertTrue(dialogsWith("发现新版本 V1.7.0").get(0).isShowing());
            // the next start within the server's 3 days offers it no more
            openMain();
            // One matching dialog after two opens: the offer is not repeated within its period.
            assertEquals(1, dialogsWith("发现新版本 V1.7.0").size());
        } finally {
            for (String key : before.keySet()) {
                version.add(key, before.get(key));
            }
        }
    }

    /** Signs the account with this mobile in as another device would. */
    private static void signInElsewhere(String mobile) throws Exception {
        // Posts the same two form calls an SMS login makes, send code then mobile login, under a
        // different deviceid, so the server sees a second device sign in with this mobile. smsCode
        // can only answer after send_sms has run, which fixes the order of the two calls.
        OkHttpClient http = new OkHttpClient();
        String url = AppRunner.startServer().url();
        // The JSON is built by hand; a digit-only mobile needs no escaping.
        String data = "{\"mobile\":\"" + mobile + "\"}";
        http.newCall(new Request.Builder().url(url + "/cloud/common/send_sms")
                .post(new FormBody.Builder().add("deviceid", "another-phone").add("data", data).build()).build()).execute().close();
        data = "{\"mobile\":\"" + mobile + "\",\"verify\":\"" + AppRunner.startServer().smsCode(mobile) + "\"}";
        http.newCall(new Request.Builder().url(url + "/cloud/login/mobile_login")
                .post(new FormBody.Builder().add("deviceid", "another-phone").add("data", data).build()).build()).execute().close();
    }

    @Test
    public void signInOnAnotherDeviceAsksForANewLogin() throws Exception {
        Accounts.signedIn(runner, "13800000071");
        FragmentActivity main = (FragmentActivity) openMain();
        runner.tap("RadioButtonMine");
        signInElsewhere("13800000071");

        // the main screen comes back to the front: the tab asks for the profile again
        for (org.robolectric.android.controller.ActivityController<? extends Activity> c : runner.screens) {
            // Pausing and resuming only the main screen's controller acts out its return to the
            // front, which makes the 我的 tab ask the server for the profile again.
            if (c.get() == main) {
                c.pause().resume();
            }
        }
        runner.settle(1000);
        assertEquals("您的账号已在其他设备登录，请重新登录", toast());
        // The app then shows its message and opens PhoneWxActivity, the login choice.
        assertEquals(PhoneWxActivity.class, runner.current().getClass());
        // The tab behind the login choice has fallen back to the signed-out look.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                assertTrue(Find.texts(f.getView()).contains("点击登录"));
            }
        }
        // this login choice leads back to the main screen
        runner.current().onBackPressed();
        runner.settle(1000);
        assertEquals(MainActivity.class, runner.current().getClass());
    }
}
