/*
 * Opens the debug screen for a guest, checks the uid it shows, taps its VIP switch and export
 * button by name, and reads the toasts that follow.
 */
package com.pelsatra.reader;

import static com.pelsatra.reader.user.Accounts.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.user.Accounts;
import com.pelsatra.reader.view.Find;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The hidden debug screen: it shows the account, its VIP switch only asks the server, it exports the databases. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class AppInfoActivityTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    private final AppRunner runner = new AppRunner();

    @Test
    public void vipSwitchLeavesVipToTheServerAndDatabasesExport() throws Exception {
        // Signs a guest in so the screen has a uid to show.
        Accounts.guest(runner);
        Activity info = runner.start(AppInfoActivity.newIntent(RuntimeEnvironment.getApplication()));
        assertTrue(Find.texts(info.getWindow().getDecorView()).toString().contains("uid：" + UserAccount.getInstance().uid));
        runner.tap("openVip");
        assertEquals("会员状态以服务器为准，已重新获取", toast());
        // The switch only fetches the account again, so a guest stays non-VIP, both in the flag
        // and on the screen.
        assertFalse(UserAccount.isVip());
        assertTrue(Find.texts(info.getWindow().getDecorView()).toString().contains("会员：否"));

        runner.tap("exportDB");
        // The export toast must count six databases, and the toast itself is the failure message.
        assertTrue(toast(), toast().startsWith("已导出 6 个数据库到 "));
    }
}
