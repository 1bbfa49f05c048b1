package com.pelsatra.reader.common;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;

import com.pelsatra.reader.SplashActivity;
import com.pelsatra.reader.WeekStatistics;
import com.pelsatra.reader.bookmine.PhoneWxActivity;
import com.pelsatra.reader.database.BookRecordDao;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.util.ActivityUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * The Application. Holds the app context for the static helpers, the shared OkHttp client, the
 * server clock (taken from the Date header of the server's answers), the book record DAO and the
 * debug / statistics switches of the debug screen. When the app comes back to the foreground after
 * a while in the background, the splash screen is shown again in its hot-launch form (splash ad
 * only). The week's reading minutes start again from 0 in a new week: checked at the start, and
 * the date change is told on the bus (2147483629) to the reader, which checks it.
 */
public class GlobalApp extends Application {

    /** Debug build behaviour: extra toasts and ad logs. Switched on the debug screen. */
    public static boolean isDebug = false;
    /** Detailed ad strategy logs. Switched on the debug screen. */
    public static boolean isDebugLog = false;
    /** Whether ad statistics are recorded. Switched on the debug screen. */
    public static boolean isStatEnabled = true;

    /** Time in the background after which coming back shows the hot-launch splash. */
    private static final long HOT_LAUNCH_INTERVAL_MS = 60 * 1000L;

    private static GlobalApp instance;
    private static OkHttpClient httpClient;
    /** Server time minus device time, in seconds. */
    private static volatile long serverTimeOffset;

    private BookRecordDao bookRecordDao;

    private int startedActivities;
    private long backgroundSince;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ActivityUtil.register(this);
        registerActivityLifecycleCallbacks(new ForegroundWatcher());
        WeekStatistics.resetWeekReadTimesIfChanged();
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                EventBus.getDefault().post(Message.obtain(null, 2147483629));
            }
        }, new IntentFilter(Intent.ACTION_DATE_CHANGED));
    }

    public static GlobalApp getInstance() {
        return instance;
    }

    public static GlobalApp getApp() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    /** The signed-in account. */
    public static UserAccount getUserAccount() {
        return UserAccount.getInstance();
    }

    /** The OkHttp client shared by the API, log uploads and image uploads. */
    public static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .addNetworkInterceptor(new ServerDateInterceptor())
                    .build();
        }
        return httpClient;
    }

    /** Current server time in seconds. */
    public long getServerTime() {
        return System.currentTimeMillis() / 1000 + serverTimeOffset;
    }

    public synchronized BookRecordDao getBookRecordDao() {
        if (bookRecordDao == null) {
            bookRecordDao = BookRecordDao.getInstance(this);
        }
        return bookRecordDao;
    }

    /** Fetches the account balance again (after a purchase in a web page). */
    public void refreshBalance() {
        UserAccount.getInstance().refreshFinance();
    }

    /** Opens the sign-in choice screen (phone or WeChat). */
    public void toLogin(boolean isNormalLogin) {
        startActivity(PhoneWxActivity.createIntent(this, isNormalLogin));
    }

    /** Keeps the offset between the server's clock (Date header) and the device's clock. */
    private static class ServerDateInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response response = chain.proceed(chain.request());
            Date date = response.headers().getDate("Date");
            if (date != null) {
                serverTimeOffset = (date.getTime() - System.currentTimeMillis()) / 1000;
            }
            return response;
        }
    }

    /** Counts the started activities to see the app leave and come back to the foreground. */
    private class ForegroundWatcher implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            startedActivities++;
            if (startedActivities == 1 && backgroundSince > 0) {
                long away = SystemClock.elapsedRealtime() - backgroundSince;
                backgroundSince = 0;
                if (away >= HOT_LAUNCH_INTERVAL_MS && !(activity instanceof SplashActivity)) {
                    activity.startActivity(SplashActivity.newHotLaunchIntent(activity));
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            startedActivities--;
            if (startedActivities <= 0) {
                startedActivities = 0;
                if (!activity.isChangingConfigurations()) {
                    backgroundSince = SystemClock.elapsedRealtime();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
