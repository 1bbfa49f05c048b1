/*
 * Checks the coin recharge and ad-free screens with a signed-in account whose server record the
 * tests change directly. Both screens list the plans the server offers. A payment that is never
 * completed leaves the balance and membership as they were. The second test then grants membership
 * on the server and waits for the ad-free screen's own check to notice it.
 */
package com.pelsatra.reader.user;

import static com.pelsatra.reader.user.Accounts.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.R;
import com.pelsatra.reader.bookmine.RechargeRecordActivity;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.view.Find;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.Store;

/** Coin recharge and ad-free plans: what the server offers, payments that stay unpaid, the ad-free check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class RechargeTest {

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
     * Joins every shown text of the screen into one string, so a single contains() can look for a
     * value anywhere on the page.
     */
    private static String texts(Activity a) {
        return Find.texts(a.getWindow().getDecorView()).toString();
    }

    private static Store.User me() {
        return AppRunner.startServer().store().cloudByCuid(UserAccount.getInstance().cuid);
    }

    @Test
    public void coinRechargeShowsPlansAndBalanceAndStaysUnpaid() throws Exception {
        Accounts.signedIn(runner, "13800000041");
        // Set on the server before the screen opens, so the balance the page shows must come from
        // the server.
        me().money = 120;
        Activity coins = runner.start(CoinRechargeActivity.newIntent(RuntimeEnvironment.getApplication()));
        String page = texts(coins);
        assertTrue(page, page.contains("120") && page.contains("3000书币") && page.contains("30元"));
        // Three plans: the adapter's item count, not the rows laid out.
        assertEquals(3, Find.count((RecyclerView) coins.findViewById(R.id.RecyclerView)));

        runner.tap("Ali");
        // The Ali payment is refused, and the screen reports a failure.
        assertEquals("充值失败!!!", toast());
        // WeChat pay: the order is made, but no WeChat app takes it
        runner.tap("Wx");
        // The balance is still the 120 set above, so neither payment added coins.
        assertEquals(120, me().money);
        assertFalse(coins.isFinishing());
    }

    @Test
    public void adFreePlansStayUnpaidUntilTheServerOpensThem() throws Exception {
        Accounts.signedIn(runner, "13800000042");
        Activity noAd = runner.start(NoAdReadActivity.createIntent(RuntimeEnvironment.getApplication()));
        assertEquals(3, Find.count((RecyclerView) noAd.findViewById(R.id.RecyclerView)));
        assertTrue(texts(noAd).contains("50元") && texts(noAd).contains("免广告1天"));
        runner.tap("Ali");
        assertEquals("开通失败!!!", toast());
        assertFalse(UserAccount.isVip());

        // paid elsewhere: the screen's check of the account finds it open
        me().memberLevel = 1;
        // Membership ends one day after now: Unix seconds plus 86400.
        me().vipEnd = (int) (System.currentTimeMillis() / 1000) + 86400;
        // Waits 11 s so that the screen's periodic check of the account runs at least once and
        // sees the new membership.
        runner.settle(11000);
        assertEquals("已开通免广告特权!!!", toast());
        assertTrue(UserAccount.isVip());
        // the purchase record names the order as the screen names its plan
        assertTrue(texts(runner.start(RechargeRecordActivity.createIntent(RuntimeEnvironment.getApplication()))).contains("免广告1天"));
    }
}
