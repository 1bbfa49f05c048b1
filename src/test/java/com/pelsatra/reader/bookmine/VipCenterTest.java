/*
 * Checks the VIP center screen against the test server for a guest, a signed-in non-member and a
 * member. Tests pick an account with Accounts, open the screen through openVipCenter, and read or
 * change that account's server record through me(). Changes made to the record before the screen
 * opens are what the screen then shows. Payments never complete here, so the tests check the
 * failure toast, the unpaid orders in the purchase record and the confirm dialog instead.
 */
package com.pelsatra.reader.bookmine;

import static com.pelsatra.reader.user.Accounts.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.R;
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

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import server.Store;

/** The VIP center: plans from the server, orders that stay unpaid, the purchase record, a member's state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class VipCenterTest {

    @BeforeClass
    public static void server() {
        AppRunner.startServer();
    }

    private final AppRunner runner = new AppRunner();

    @After
    public void leave() {
        Accounts.leave();
    }

    private Activity openVipCenter() throws Exception {
        return runner.start(VipCenterActivity.createIntent(RuntimeEnvironment.getApplication()));
    }

    private static String texts(Activity a) {
        return Find.texts(a.getWindow().getDecorView()).toString();
    }

    /**
     * Looks up the server record by the cuid UserAccount holds at call time, so it only finds the
     * test's account after the test has signed in.
     */
    private static Store.User me() {
        return AppRunner.startServer().store().cloudByCuid(UserAccount.getInstance().cuid);
    }

    @Test
    public void guestSeesPlansAndIsSentToSignInToBuy() throws Exception {
        Accounts.guest(runner);
        Activity vip = openVipCenter();
        String page = texts(vip);
        // The guest view shows the not-signed-in and no-membership labels but still lists the
        // plans, three rows in the recycler.
        assertTrue(page, page.contains("未登录") && page.contains("尚未开通会员") && page.contains("年度高级会员"));
        assertEquals(3, Find.count((RecyclerView) vip.findViewById(R.id.recyclerView)));
        runner.tap("btn_now_open");
        assertEquals(PhoneWxActivity.class, runner.current().getClass());
    }

    @Test
    public void ordersStayUnpaidAndShowInThePurchaseRecord() throws Exception {
        Accounts.signedIn(runner, "13800000031");
        Activity vip = openVipCenter();
        assertTrue(texts(vip).contains("138****0031"));
        // Alipay is chosen first; its attempt ends in the failure toast checked below.
        runner.tap("rl_ali_pay");
        runner.tap("btn_now_open");
        assertEquals("充值失败!!!", toast());
        // WeChat pay: the order is made, but no WeChat app takes it
        runner.tap("rl_wx_pay");
        runner.tap("btn_now_open");
        assertFalse(me().isVip());
        // ten newer coin orders stay out of the record and do not push the VIP orders off its first page
        for (int i = 0; i < 10; i++) {
            // Orders made directly in the server store for this account, without the app, all
            // naming WeChat pay as the method.
            AppRunner.startServer().store().newOrder(me(), "coin", "600书币", "6", 21, 0, 0, "微信支付");
        }

        runner.tap("tv_buy_record");
        Activity record = runner.current();
        assertEquals(RechargeRecordActivity.class, record.getClass());
        String rows = texts(record);
        // Exactly two failed-purchase rows: the Alipay and the WeChat VIP orders made above, both
        // unpaid.
        assertEquals(2, Collections.frequency(Find.texts(record.getWindow().getDecorView()), "购买失败"));
        assertTrue(rows, rows.contains("支付方式：微信支付") && rows.contains("支付方式：支付宝") && rows.contains("连续包月"));
    }

    @Test
    public void memberSeesLevelAndEndAndIsAskedBeforeMixingLevels() throws Exception {
        Accounts.signedIn(runner, "13800000032");
        me().memberLevel = 1;
        // Level 1 ending 30 days from now in Unix seconds: 30 * 86400 = 2,592,000 seconds added to
        // the current time.
        me().vipEnd = (int) (System.currentTimeMillis() / 1000) + 30 * 86400;
        Activity vip = openVipCenter();
        // vipEnd is in seconds, so it is multiplied by 1000L for Date; the long literal keeps the
        // product from overflowing int. The format matches the date the screen prints before its
        // expiry word.
        String end = new SimpleDateFormat("yyyy-MM-dd").format(new Date(me().vipEnd * 1000L));
        String page = texts(vip);
        assertTrue(page, page.contains("普通会员") && page.contains("已激活普通会员") && page.contains(end + "到期"));

        RecyclerView plans = vip.findViewById(R.id.recyclerView);
        // The plan at position 2 is one whose purchase, while a level-1 membership is active,
        // brings up the dialog whose text is looked up next.
        Find.tap(plans.findViewHolderForAdapterPosition(2).itemView);
        runner.tap("btn_now_open");
        Find.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "普通会员和高级会员同时开通后，先激活高级会员并消耗时长，高级会员到期后，再激活普通会员并消耗时长确定开通吗？");
    }
}
