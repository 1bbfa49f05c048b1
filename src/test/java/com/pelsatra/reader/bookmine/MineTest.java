/*
 * Covers the 我的 tab of MainActivity for a guest and for signed-in users, each test starting from
 * an Accounts sign-in and ending with Accounts.leave. mineTab taps the tab and keeps
 * MineFragment's view in tab. mine() brings the main screen back to the front by pausing and
 * resuming its controller, then reads that view again once the screens above have closed. me()
 * looks up the server's record for the current cuid, so assertions compare what the app shows with
 * what the server stored. NewWeekApp seeds stored reading minutes before the app starts.
 */
package com.pelsatra.reader.bookmine;

import static com.pelsatra.reader.user.Accounts.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.fenbetec.ad.AdManager;
import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.MainActivity;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.read.ReadActivity;
import com.pelsatra.reader.user.Accounts;
import com.pelsatra.reader.user.LoginActivity;
import com.pelsatra.reader.user.PreferSexActivity;
import com.pelsatra.reader.util.PreferenceUtil;
import com.pelsatra.reader.view.Find;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.Store;

/** The 我的 tab: a guest's look and sign-in, the profile from the server, WeChat binding, preference, log out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class MineTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    private final AppRunner runner = new AppRunner();
    /**
     * Both are set by mineTab and read later by mine(), so mineTab has to run first.
     */
    private Activity main;
    private View tab;

    @After
    public void leave() {
        Accounts.leave();
    }

    /** Taps the 我的 tab of the main screen on top. */
    private void mineTab() throws Exception {
        // Taken before the tap because the tap's settle may start other activities on top.
        main = runner.current();
        runner.tap("RadioButtonMine");
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                tab = f.getView();
                return;
            }
        }
        throw new AssertionError("no mine tab");
    }

    private void openMineTab() throws Exception {
        runner.start(MainActivity.createIntent(RuntimeEnvironment.getApplication()));
        mineTab();
    }

    /** Back on the main screen after the screens above it closed: the tab resumes. */
    private String mine() throws Exception {
        for (ActivityController<? extends Activity> c : runner.screens) {
            if (c.get() == main) {
                // Pause then resume, without stop, acts out a return to the front; the controller
                // is matched by identity since screens can hold several MainActivity instances.
                c.pause().resume();
            }
        }
        runner.settle(1000);
        return Find.texts(tab).toString();
    }

    private Store.User me() {
        // Keyed by the app's current cuid, so after a switch of account it returns the new one.
        return AppRunner.startServer().store().cloudByCuid(UserAccount.getInstance().cuid);
    }

    @Test
    public void guestSeesSignedOutLookAndSignsInBySmsCode() throws Exception {
        Accounts.guest(runner);
        // the ad strategies, as a later launch's splash fetches them
        AdManager.getInstance(RuntimeEnvironment.getApplication());
        openMineTab();
        String guest = Find.texts(tab).toString();
        assertTrue(guest, guest.contains("点击登录") && !guest.contains("退出登录"));
        // null means no toast so far: the guest look appeared without any notice.
        assertEquals(null, toast());
        assertEquals(MainActivity.class, runner.current().getClass());
        runner.tap("rl_version_check");
        assertEquals("已是最新版本！", toast());
        // 看视频免广告: once the reward video is loaded it plays, and a rewarded video grants its minutes
        for (int i = 0; i < 20 && !((MainActivity) main).isRewardVideoReady(); i++) {
            runner.settle(500);
        }
        TTRewardVideoAd.rewardNextShow();
        runner.tap("rl_out_ad");
        Find.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "已获得免广告30分钟福利!");
        runner.tap("IKnow");

        // rows for accounts only send a guest to the login choice
        runner.tap("rl_book_coin");
        assertEquals(PhoneWxActivity.class, runner.current().getClass());
        runner.tap("rl_phone");
        Activity login = runner.current();
        assertEquals(LoginActivity.class, login.getClass());
        Accounts.signIn(runner, login, "13800000011");
        assertEquals("登录成功！", toast());
        // The login screen finishes after success, which leaves the main screen under it.
        assertTrue(login.isFinishing());

        String profile = mine();
        // The tab shows the masked mobile and the full one together.
        assertTrue(profile, profile.contains("138****0011") && profile.contains("13800000011") && profile.contains("退出登录"));
        assertEquals("13800000011", me().mobile);
    }

    @Test
    public void signedInUserSetsPreferenceBindsWeChatAndLogsOut() throws Exception {
        Accounts.signedIn(runner, "13800000012");
        openMineTab();
        runner.tap("rl_read_like");
        assertEquals(PreferSexActivity.class, runner.current().getClass());
        // Picks the value not already stored so the server's change proves the tap worked: a
        // stored 1 gives 2, anything else gives 1.
        int sex = me().preferSex == 1 ? 2 : 1;
        runner.tap(sex == 1 ? "boy" : "girl");
        assertEquals(sex, me().preferSex);
        runner.tap("btn_to_read");
        // btn_to_read goes back to the main screen; mineTab picks up the new top activity and its
        // fragment.
        mineTab();

        runner.tap("rl_binding_wx");
        assertEquals("绑定成功！", toast());
        assertTrue(me().bindWx);
        // The bind row's text disappears once the binding is made.
        assertFalse(mine().contains("绑定微信号"));

        runner.tap("btn_out_login");
        assertEquals("退出成功！", toast());
        assertTrue(UserAccount.isCuidEmpty());
        String out = Find.texts(tab).toString();
        assertTrue(out, out.contains("点击登录") && !out.contains("退出登录"));
    }

    @Test
    public void bindingAWeChatOfAnotherAccountOffersToSignInAsIt() throws Exception {
        // the WeChat of this device signs in first (its own account), then an SMS account tries to bind it
        Accounts.guest(runner);
        Activity choice = runner.start(PhoneWxActivity.createIntent(RuntimeEnvironment.getApplication(), true));
        runner.tap("rl_wx");
        assertEquals("登录成功！", toast());
        assertTrue(choice.isFinishing());
        // The account that sign-in created, kept to compare with after the switch below.
        Store.User weChat = me();
        assertTrue(weChat.bindWx);

        // A fresh login screen signs in by SMS, so a second account becomes the current one.
        Accounts.signIn(runner, runner.start(LoginActivity.createIntent(RuntimeEnvironment.getApplication())), "13800000013");
        openMineTab();
        runner.tap("rl_binding_wx");
        Find.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "该微信已被其他账号绑定，如需换绑请先登录原账号进行换绑操作");
        runner.tap("DialogConfirm");
        // Confirming signs in as the account that holds the binding, which replaces the current
        // cuid with its own.
        assertEquals(weChat.cuid, UserAccount.getInstance().cuid);
        assertTrue(mine().contains(weChat.nickname));
    }

    /** The app as it starts in a new week: last week's minutes are still stored. */
    public static class NewWeekApp extends GlobalApp {
        @Override
        public void onCreate() {
            // Written before super.onCreate so the app starts with stored minutes under week 0,
            // which no Calendar week of year (1 to 53) matches.
            getSharedPreferences("reader_prefs", MODE_PRIVATE).edit().putInt("WEEK_OF_YEAR", 0).putInt("WEEK_READ_TIMES", 3000).commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = NewWeekApp.class)
    public void aNewWeekCountsTheReadingMinutesFromZero() throws Exception {
        Accounts.guest(runner);
        openMineTab();
        // The tab shows 0, not the stored 3000: a start in another week resets the count.
        assertEquals("0", ((TextView) tab.findViewById(R.id.tv_read_time)).getText().toString());

        // the date changes into a new week while a book is read
        PreferenceUtil.getInstance().putInt("WEEK_OF_YEAR", 0);
        // The same stale values are stored again, now while the app is already running.
        PreferenceUtil.getInstance().putInt("WEEK_READ_TIMES", 3000);
        Book book = new Book();
        book.id = 1001;
        runner.start(ReadActivity.createIntent(RuntimeEnvironment.getApplication(), book));
        // The platform's day-change broadcast reaches the open reader, which starts the week's
        // minutes again from 0.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
        runner.settle(500);
        assertEquals(0, PreferenceUtil.getInstance().getInt("WEEK_READ_TIMES"));
    }
}
