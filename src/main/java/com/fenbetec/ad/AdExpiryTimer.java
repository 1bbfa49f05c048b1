/*
 * Polls the user's VIP end times on the main thread every five seconds while either VIP is near
 * its end or a check is forced. scheduleExpiryCheck always cancels any pending poll first, so at
 * most one task is queued on the shared handler. Once both end times have passed, the task clears
 * and saves readVipEnd, stops polling and posts a Message on the default EventBus. Until then it
 * re-posts itself.
 */
package com.fenbetec.ad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.UiThread;

import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.util.TimeUtil;

import org.greenrobot.eventbus.EventBus;

public class AdExpiryTimer {

    /**
     * Delay in milliseconds between two polls.
     */
    private static final long CHECK_INTERVAL_MS = 5000;

    /**
     * One handler for posting and removing, because removeCallbacks only removes what the same
     * handler posted.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Schedule a task to check user's VIP expiration status.
     */
    @UiThread
    public static void scheduleExpiryCheck() {
        AdExpiryTimer.scheduleExpiryCheck(false);
    }

    /**
     * Schedule a task to check user's VIP expiration status.
     * @param force always check even if VIP not in a week's timeout
     */
    @UiThread
    public static void scheduleExpiryCheck(boolean force) {
        // Removes a task that is still queued, so calling this twice does not start two polling
        // loops.
        AdExpiryTimer.cancelExpiryCheck();

        long serverNow = GlobalApp.getApp().getServerTime();
        // vipEnd is measured against server time but readVipEnd against local time, so each
        // timeout is taken from its own clock.
        long serverExpiryTimeout = GlobalApp.getUserAccount().vipEnd - serverNow;
        long readExpiryTimeout = GlobalApp.getUserAccount().readVipEnd - TimeUtil.now();

        // 7 * 24 * 60 * 60 = 604800, which is one week when the times are in seconds. The server
        // timeout must be strictly positive, but the read timeout may be exactly 0. For example, a
        // read timeout of 0 still starts polling, while a server timeout of 0 does not.
        boolean shouldCheck = force ||
                (serverExpiryTimeout > 0 && serverExpiryTimeout <= 7 * 24 * 60 * 60)
                || (readExpiryTimeout >= 0 && readExpiryTimeout <= 7 * 24 * 60 * 60);


        if (shouldCheck) {
            handler.postDelayed(expiryCheckTask, CHECK_INTERVAL_MS);
        }
    }

    public static void cancelExpiryCheck() {
        handler.removeCallbacks(expiryCheckTask);
    }

    private static final Runnable expiryCheckTask = new Runnable() {
        @Override
        public void run() {
            long serverNow = GlobalApp.getApp().getServerTime();
            // Expired only when both end times have passed; if either one is still in the future,
            // the task polls again.
            if (GlobalApp.getUserAccount().vipEnd <= serverNow
                    && GlobalApp.getUserAccount().readVipEnd <= TimeUtil.now()) {
                //过期了
                UserAccount userAccount = GlobalApp.getUserAccount();
                if (userAccount != null && userAccount.readVipEnd <= TimeUtil.now()) {
                    // Clears the local read VIP end time and persists the account, so a restart
                    // does not see the old value.
                    userAccount.readVipEnd = 0;
                    UserAccount.saveUserInfo();
                }
                //终止
                handler.removeCallbacks(expiryCheckTask);

                Message message = Message.obtain();
                message.what = 2147483633;
                EventBus.getDefault().post(message);
            } else {
                // Re-posts itself, so polling continues until expiry or cancelExpiryCheck.
                handler.postDelayed(expiryCheckTask, CHECK_INTERVAL_MS);
            }
        }
    };
}
