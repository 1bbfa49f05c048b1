package com.pelsatra.reader.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenbetec.ad.AdStatsReporter;
import com.pelsatra.reader.AppRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.Server;
import server.Store;

/** The account: a guest (device) login against the server, then a refresh of the user's profile. */
@RunWith(RobolectricTestRunner.class)
public class UserAccountTest {
    static Server server;

    @BeforeClass
    public static void server() {
        server = AppRunner.startServer();
    }

    /** Logs out and signs in again as the device's guest, as the splash does; answers the account. */
    static UserAccount guestLogin(AppRunner runner) throws Exception {
        UserAccount account = UserAccount.getInstance();
        account.relogin();
        runner.settle(2000);
        return account;
    }

    @Test
    public void guestLoginStoresTheServersAccountAndRefreshReadsTheProfileAgain() throws Exception {
        AppRunner runner = new AppRunner();
        UserAccount account = guestLogin(runner);
        assertFalse(UserAccount.isLoggedOut());
        Store.User user = server.store().user(account.uid);
        assertEquals(user.nickname, account.nickname);
        assertTrue(UserAccount.isCuidEmpty());
        assertFalse(AdStatsReporter.isAdSuppressed());
        // what the next start reads: last_uid, and that uid's file with its token and profile
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("user_info_" + account.uid, Context.MODE_PRIVATE);
        assertEquals(account.token, prefs.getString("user_token", null));
        assertEquals(user.nickname, prefs.getString("KEY_NICKNAME", null));

        // the same device signs in to the same account
        int uid = account.uid;
        guestLogin(runner);
        assertEquals(uid, account.uid);

        user.nickname = "新名字";
        user.money = 88;
        UserAccount.refreshUserInfo();
        runner.settle(1500);
        assertEquals("新名字", account.nickname);
        assertEquals(88, account.money);
        assertEquals("新名字", prefs.getString("KEY_NICKNAME", null));
    }
}
