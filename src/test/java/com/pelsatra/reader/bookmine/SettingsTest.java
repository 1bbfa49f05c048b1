/*
 * Drives three settings screens of the 我的 tab under Robolectric against a local test server: the
 * update-reminder list, the display screen, and the more-settings screen with its about-us pages.
 * Each test first sets an account through Accounts, either signed in by phone number or as a
 * guest. It then starts a screen with AppRunner, taps views by their id names, and lets queued
 * work run with settle. Only then does it check toasts, widget state or the activity now on top.
 * The @After hook calls Accounts.leave, so each test starts from the account it sets up itself.
 */
package com.pelsatra.reader.bookmine;

import static com.pelsatra.reader.user.Accounts.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.google.gson.JsonObject;
import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.R;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.read.view.ReadSettings;
import com.pelsatra.reader.user.Accounts;
import com.pelsatra.reader.user.PrivatePolicyActivity;
import com.pelsatra.reader.user.ServiceTermsActivity;
import com.pelsatra.reader.user.UpdateInfoActivity;
import com.pelsatra.reader.view.Find;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings rows of the 我的 tab: update reminders, display, more settings and about us. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class SettingsTest {

    /**
     * Runs once before the tests, so the screens have a server to answer their requests.
     */
    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    private final AppRunner runner = new AppRunner();

    @After
    public void leave() {
        Accounts.leave();
    }

    /**
     * Joins every text Find collects under the window's decor view into one string. This lets a
     * test check several labels with contains and print the whole screen as the assertion message
     * when a check fails.
     */
    private static String texts(Activity a) {
        return Find.texts(a.getWindow().getDecorView()).toString();
    }

    /**
     * Answers the URL last loaded by the first WebView under the activity's window, as
     * Robolectric's shadow records it.
     */
    private static String page(Activity a) {
        return shadowOf(Find.all(a.getWindow().getDecorView(), WebView.class).get(0)).getLastLoadedUrl();
    }

    @Test
    public void updateRemindersListTheShelfAndSwitchPerBook() throws Exception {
        Accounts.signedIn(runner, "13800000051");
        // Puts books 1001 and 1004 on the signed-in account's server shelf before the screen
        // opens, so the list it fetches holds exactly these two rows.
        AppRunner.startServer().store().cloudByCuid(UserAccount.getInstance().cuid).shelf.put(1001, new JsonObject());
        AppRunner.startServer().store().cloudByCuid(UserAccount.getInstance().cuid).shelf.put(1004, new JsonObject());
        Activity remind = runner.start(BookUpdateRemindActivity.createIntent(RuntimeEnvironment.getApplication()));
        RecyclerView list = remind.findViewById(R.id.RecyclerView);
        assertEquals(2, Find.count(list));
        assertTrue(texts(remind), texts(remind).contains("星河渡口") && texts(remind).contains("长安花事"));
        CheckBox first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox);
        // A shelf book starts with reminders on, so the first click turns them off.
        assertTrue(first.isChecked());

        first.performClick();
        // Lets the request to the server finish before the toast is read.
        runner.settle(1000);
        assertEquals("已关闭", toast());
        // the server keeps the choice: the list shows it when opened again
        remind = runner.start(BookUpdateRemindActivity.createIntent(RuntimeEnvironment.getApplication()));
        list = remind.findViewById(R.id.RecyclerView);
        // Only the first book was switched: position 0 is now off, while position 1 keeps its
        // reminder on.
        assertEquals(false, ((CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkBox)).isChecked());
        assertEquals(true, ((CheckBox) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkBox)).isChecked());
    }

    @Test
    public void displayNightModeAndCloseAdsForAGuest() throws Exception {
        Accounts.guest(runner);
        // The current mode is read instead of assumed, so the check holds either way: the first
        // tap must change it and the second must bring it back.
        boolean night = ReadSettings.isNightMode();
        Activity display = runner.start(DisplaySettingActivity.createIntent(RuntimeEnvironment.getApplication()));
        runner.tap("checkBox");
        assertNotEquals(night, ReadSettings.isNightMode());
        assertEquals(ReadSettings.isNightMode(), ((CheckBox) display.findViewById(R.id.checkBox)).isChecked());
        runner.tap("checkBox");
        assertEquals(night, ReadSettings.isNightMode());

        // A guest tapping the close-ads row lands on PhoneWxActivity, the same screen the VIP
        // center sends a guest to when buying.
        runner.tap("rl_close_ad");
        assertEquals(PhoneWxActivity.class, runner.current().getClass());
    }

    @Test
    public void moreSettingsCleanCacheAboutUsAndProfile() throws Exception {
        Accounts.signedIn(runner, "13800000052");
        Activity more = runner.start(MoreSettingActivity.newIntent(RuntimeEnvironment.getApplication()));
        assertTrue(texts(more).contains("更多设置"));
        runner.tap("rl_clean_disk");
        assertEquals("清理完成！", toast());

        // About us opens on top of more settings, so runner.current() is that page when its
        // version text is read.
        runner.tap("rl_about_us");
        assertTrue(texts(runner.current()).contains("版本1.6.2"));
        runner.tap("service_terms");
        assertEquals(ServiceTermsActivity.class, runner.current().getClass());
        assertTrue(page(runner.current()).startsWith(AppRunner.startServer().url() + "/sc/system/fuwuinfo?"));
        // Finishing the terms page brings the about-us page back, so its privacy row can be tapped
        // next.
        runner.current().finish();
        runner.tap("service_priate");
        assertEquals(PrivatePolicyActivity.class, runner.current().getClass());
        assertTrue(page(runner.current()).startsWith(AppRunner.startServer().url() + "/sc/system/privacy?"));

        // More settings is started again because the about-us and policy pages are now stacked
        // above it.
        runner.start(MoreSettingActivity.newIntent(RuntimeEnvironment.getApplication()));
        runner.tap("rl_revise_user");
        assertEquals(UpdateInfoActivity.class, runner.current().getClass());
    }
}
