/*
 * Runs the launch screen. startLaunch is called directly when no runtime permission is needed or
 * hasRequiredPermissions is true, and otherwise from the permission callback. It prepares
 * directories, may show a splash ad and arms a 5-second timeout. On a cold start it also sets up
 * the analytics, share and push SDKs and logs the user in or refreshes their data. Every exit goes
 * through navigateNext, which is reached from the handler timeout, the ad listener or onResume. It
 * opens the welcome guide, the sex-preference screen or MainActivity, and then finishes. A hot
 * launch, marked by the hot_launch extra, skips the SDK and login setup and just finishes. The
 * adPaused and adShowing flags are shared by the ad callbacks and the lifecycle methods, and they
 * decide when coming back to this screen ends it.
 */
package com.pelsatra.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobads.p;
import com.library.hipermission.c;
import com.library.hipermission.d;
import com.fenbetec.ad.AdData;
import com.fenbetec.ad.AdExpiryTimer;
import com.fenbetec.ad.AdLoadListener;
import com.fenbetec.ad.AdManager;
import com.fenbetec.ad.AdStatsReporter;
import com.fenbetec.ad.BYSplashADView;
import com.pelsatra.reader.bookshelf.ShelfSyncManager;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.guide.WelcomeGuideActivity;
import com.pelsatra.reader.jpush.JPushReceiver;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.user.PreferSexActivity;
import com.pelsatra.reader.util.system.SystemUtil;
import com.pelsatra.reader.util.ActivityUtil;
import com.pelsatra.reader.util.AppConfig;
import com.pelsatra.reader.util.CacheManager;
import com.pelsatra.reader.util.ChannelUtil;
import com.pelsatra.reader.util.FileUtil;
import com.pelsatra.reader.util.IntPreferenceHelper;
import com.pelsatra.reader.util.LogUtil;
import com.pelsatra.reader.util.PathUtil;
import com.pelsatra.reader.util.PreferenceUtil;
import com.pelsatra.reader.util.ScreenUtil;
import com.pelsatra.reader.util.ToastUtil;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatCrashReporter;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;

import java.io.File;

public class SplashActivity extends BaseActivity {

    @BindView(R.id.AdContainer)
    ViewGroup mAdContainer;

    private BYSplashADView adView;
    /**
     * Set true by startLaunch. While it is true, the back key is consumed, and a resume that
     * follows a stop ends the splash.
     */
    private boolean adShowing;
    private boolean adPaused = false;
    /**
     * Every message calls navigateNext, whatever its what value. The delayed finish posted on
     * permission denial also runs here, so clearing this queue cancels both.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            navigateNext();
        }
    };
    /**
     * Lets onResume call showAd just once.
     */
    private boolean firstResume = true;

    /**
     * Brings this screen back with hot_launch set, which makes startLaunch skip the SDK and login
     * setup and makes navigateNext finish without opening another screen. CLEAR_TOP removes any
     * activities above an existing instance in the task.
     */
    public static Intent newHotLaunchIntent(Context context) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("hot_launch", true);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    private void navigateNext() {
        // Clears the pending timeout first, so that it cannot trigger navigation a second time.
        handler.removeCallbacksAndMessages(null);
        if (isFinishing()) {
            return;
        }
        // Returns without finishing unless this splash is the top activity. A timeout or ad
        // callback that arrives while another screen is in front therefore leaves the splash in
        // place.
        if (TextUtils.isEmpty(ActivityUtil.getTopActivityName(GlobalApp.getContext())) || !ActivityUtil.getTopActivityName(GlobalApp.getContext()).contains("SplashActivity")) {
            return;
        }
        if(!getIntent().getBooleanExtra("hot_launch",false)) {
            // 判断是否需要显示欢迎页面
            if (AppConfig.getInstance().isFirstLaunch()) {
                startActivity(WelcomeGuideActivity.newIntent(mContext));
            } else {
                // MainActivity opens only when a last access date is stored and the user is either
                // logged out or has a preferSex above 0. For example, a logged-in user with
                // preferSex 0 goes to PreferSexActivity.
                String lastAccessDate = PreferenceUtil.getInstance().getString("LAST_ACCESS_DATE");
                if ((UserAccount.isLoggedOut() || UserAccount.getInstance().preferSex > 0) && !TextUtils.isEmpty(lastAccessDate)) {
                    startActivity(MainActivity.createIntent(mContext));
                } else {
                    startActivity(PreferSexActivity.newIntent(mContext, "FROM_WELCOME"));
                }
            }
            // Passing 0 for both animations removes the transition into the newly started screen.
            overridePendingTransition(0, 0);
        }
        // Also reached on a hot launch, where it is the only action and simply closes the splash.
        finish();
    }

    @Override
    public void initView() {
        showTitleBar(false);
        ScreenUtil.setSystemUiVisible(getWindow(), false);
        setStatusBarMode(false, false);


        findViewById(R.id.iv_shoufa).setVisibility(View.GONE);
        LogService.enqueue(new LogItem("1001", "1-50"));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            ScreenUtil.setSystemUiVisible(getWindow(), false);
        }
    }

    @Override
    public void initData() {
        // When this branch is taken, startLaunch is deferred to the callback's no-argument b().
        // Each permission that c.a reports false for is logged with its own code.
        if (SystemUtil.needsRuntimePermission() && !hasRequiredPermissions()) {
            requestRequiredPermissions();
            if (!c.a(mContext, "android.permission.READ_PHONE_STATE")) {
                LogService.enqueue(new LogItem("1001", "2-63"));
            }
            if (!c.a(mContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                LogService.enqueue(new LogItem("1001", "2-64"));
            }
        } else {
            startLaunch();
        }

        UserAccount user = UserAccount.getInstance();
        // Only a count of 9 or 10 is reduced by the stored rollback amount; for example, 10 with a
        // rollback of 3 becomes 7. Any other count is left unchanged.
        int countChapter = IntPreferenceHelper.getInt(user.prefs, "KEY_COUNT_CHAPTER");
        if (countChapter >= 9 && countChapter < 11) {
            countChapter -= IntPreferenceHelper.getInt(user.prefs, "KEY_ASTRICT_COUNT_ROLLBACK");
            IntPreferenceHelper.putInt(user.prefs, "KEY_COUNT_CHAPTER", countChapter);
        }
    }


    private boolean hasRequiredPermissions() {
        // True only when c.a returns true for both READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE.
        return c.a(mContext, "android.permission.READ_PHONE_STATE")
                && c.a(mContext, "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private void requestRequiredPermissions() {
        // b() continues into startLaunch. The two-argument a and b log the same per-permission
        // events and differ only in the did value, 2 versus 1. a() shows a toast and finishes the
        // screen after 2000 ms.
        d callback = new d() {
            @Override
            public void b() {
                startLaunch();
            }

            @Override
            public void a(String permission, int position) {
                super.a(permission, position);
                if (permission.equals("android.permission.READ_PHONE_STATE")) {
                    LogItem log1 = new LogItem("1001", "2-66");
                    log1.setDid("2");
                    LogService.enqueue(log1);
                }
                if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    LogItem log2 = new LogItem("1001", "2-67");
                    log2.setDid("2");
                    LogService.enqueue(log2);
                }

            }

            @Override
            public void b(String permission, int position) {
                super.b(permission, position);
                if (permission.equals("android.permission.READ_PHONE_STATE")) {
                    LogItem log1 = new LogItem("1001", "2-66");
                    log1.setDid("1");
                    LogService.enqueue(log1);
                }
                if (permission.equals("android.permission.WRITE_EXTERNAL_STORAGE")) {
                    LogItem log2 = new LogItem("1001", "2-67");
                    log2.setDid("1");
                    LogService.enqueue(log2);
                }
            }

            @Override
            public void a() {
                ToastUtil.show(ToastUtil.TYPE_INFO, "权限被拒绝，无法开启应用！");
                // Posted on the shared handler, so the queue clearing in navigateNext or onDestroy
                // drops this delayed finish.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        SplashActivity.this.finish();
                    }
                }, 2000);
            }
        };
        c.a(mContext).a(callback);
    }


    private void startLaunch() {
        PathUtil.initDirs();
        // Set before any ad decision, so the back key is consumed from here on even when no ad is
        // shown.
        adShowing = true;

        //获取上次访问的时间，以便判断是否出现广告
        final String lastAccessDate = PreferenceUtil.getInstance().getString("LAST_ACCESS_DATE");

        //如果用户访问记录为空，或者抑制广告生效中，则不出现开屏广告
        if (TextUtils.isEmpty(lastAccessDate) || AdStatsReporter.isAdSuppressed()) {
            // No ad view is created on this path, so only the timeout, or a resume after a stop,
            // can leave the screen.
            FileUtil.delete(new File(PathUtil.getSplashAdDir()));
        } else {
            //展示广告
            AdManager.getInstance(GlobalApp.getApp());
            // The first onAdFinished while adPaused is false cancels the timeout and sets the flag;
            // one arriving with the flag set navigates at once. After onAdReady no timeout is
            // left, so leaving then depends on onResume or onLoadFailed.
            adView = BYSplashADView.create(this, new AdLoadListener() {
                @Override
                public void onAdFinished() {
                    if (adPaused) {
                        handler.removeCallbacksAndMessages(null);
                        navigateNext();
                    } else {
                        handler.removeCallbacksAndMessages(null);
                        adPaused = true;
                    }
                }

                @Override
                public void onAdReady(AdData adData) {
                    LogUtil.log("UUID", "onAdLoaded .... adData:" + adData.toString());
                    handler.removeCallbacksAndMessages(null);
                }

                @Override
                public void onLoadFailed() {
                    handler.removeCallbacksAndMessages(null);
                    navigateNext();
                }
            });
            mAdContainer.addView(adView);
            adView.resumeAd();
        }

        // Arms the 5-second fallback. handleMessage does not read the 1001 code; any message leads
        // to navigateNext. The ad callbacks that clear the handler queue cancel this timeout.
        handler.sendEmptyMessageDelayed(1001, 5000);
        if(!getIntent().getBooleanExtra("hot_launch",false)) {
            // The remaining steps run only on a cold start; a hot launch relies on the timeout and
            // the ad alone.
            initSdks();

            boolean isForceLoginFlag = PreferenceUtil.getInstance().isForceLogin();
            // A set force-login flag logs the user out first, so the check below takes the login
            // path.
            if (isForceLoginFlag) {
                UserAccount.getInstance().logout();
            }
            LogUtil.log("UUID", "之前是否已经登陆: " + !UserAccount.isLoggedOut() + ", isForceLoginFlag: " + isForceLoginFlag);
            // Logged-out users get login(true). Logged-in users refresh their info, pull the
            // shelf, and update their push alias, tags and settings.
            if (UserAccount.isLoggedOut()) {
                UserAccount.getInstance().login(true);
            } else {
                UserAccount.refreshUserInfo();
                ShelfSyncManager.pullShelf();
                JPushReceiver.updateAlias();
                JPushReceiver.updateTags();
                JPushReceiver.updateSettings();
            }

            AdExpiryTimer.scheduleExpiryCheck();

            p.b(30);
        }
    }


    private void initSdks() {
        int versionCode = PreferenceUtil.getInstance().getInt("ver_code");
        // Clears the cache and stores the version code whenever the stored ver_code differs, so
        // this runs once per change.
        if (versionCode != AppInfo.VERSION_CODE) { // app升级初始化
            CacheManager.getInstance().clear();
            PreferenceUtil.getInstance().putInt("ver_code", AppInfo.VERSION_CODE);
        }

        com.umeng.analytics.MobclickAgent.setCatchUncaughtExceptions(false);
        com.umeng.analytics.MobclickAgent.setScenarioType(GlobalApp.getContext(), com.umeng.analytics.MobclickAgent.EScenarioType.E_UM_NORMAL);

        UMConfigure.setLogEnabled(false);
        UMConfigure.setEncryptEnabled(true);
        //应用注册
        UMConfigure.init(mContext, ChannelUtil.getAppKey(), ChannelUtil.getChannel(), 1, null);

        // An exception in the share setup is only logged, so push and stat initialisation below
        // still run.
        try {
            UMShareAPI.get(GlobalApp.getContext());
            //友盟打印日志开关
            Config.DEBUG = false;

            //微信平台
            PlatformConfig.setWeixin(AppInfo.WECHAT_APP_ID, AppInfo.WECHAT_APP_SECRET);

            UMShareConfig config = new UMShareConfig();
            config.isNeedAuthOnGetUserInfo(true);
            UMShareAPI.get(GlobalApp.getContext()).setShareConfig(config);
        } catch (Exception e) {
            LogUtil.error(e.getMessage());
        }
        //极光推送初始化
        JPushInterface.setDebugMode(false);
        JPushInterface.init(GlobalApp.getContext());

        //注册腾讯mta
        initTencentStat();

        com.baidu.mobads.b_2.a(true);
    }


    private void initTencentStat() {
        //渠道
        StatConfig.setInstallChannel(ChannelUtil.getChannel());
        //存储信息的缓存数量
        StatConfig.setNumEventsCachedInMemory(20);
        //数据同步时间为 30秒
        StatConfig.setFlushDBSpaceMS(30000);
        //是否启用调试模式
        StatConfig.setDebugEnable(false);
        //捕获错误信息
        StatConfig.setAutoExceptionCaught(true);

        //设置统计策略为定时发送
        StatConfig.setStatSendStrategy(StatReportStrategy.PERIOD);
        //发送周期为10分钟
        StatConfig.setSendPeriodMinutes(10);
        //开启智能上报
        StatConfig.setEnableSmartReporting(true);

        //开启crash上报
        StatCrashReporter crashReporter = StatCrashReporter.getStatCrashReporter(GlobalApp.getContext());
        crashReporter.setEnableInstantReporting(true);
        //开启Java层Crash上报
        crashReporter.setJavaCrashHandlerStatus(true);
        //开启JNI层Native Crash上报
        crashReporter.setJniNativeCrashStatus(true);
        //设置上下文
        StatService.setContext(GlobalApp.getContext());
        //监控activity的生命周期
        StatService.registerActivityLifecycleCallbacks(GlobalApp.getApp());
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the back key once startLaunch has set adShowing, so the user cannot leave the
        // splash this way.
        if (adShowing && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * onPause clears adPaused, while onStop and the end of every resume set it. So coming back
     * after being stopped, with adShowing set, ends the splash. After only a pause the splash
     * stays. Once the first resume has set the flag, a later onAdFinished navigates immediately.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // showAd runs only on the first resume that finds an ad view. Later resumes only call
        // resumeAd.
        if (adView != null) {
            adView.resumeAd();
            if (firstResume) {
                firstResume = false;
                adView.showAd();
            }
        }
        if (adPaused && adShowing) {
            navigateNext();
        }
        adPaused = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(adView != null) {
            // Pauses the ad while the screen is hidden. resumeAd in onResume restarts it.
            adView.pauseAd();
        }
        adPaused = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        adPaused = true;
    }

    @Override
    protected void onDestroy() {
        // Clearing the queue keeps the timeout and any delayed finish from running after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        if(adView != null) {
            // Detaches the ad view from its container before destroying it, then clears the field.
            mAdContainer.removeView(adView);
            adView.destroyAd();
        }
        adView = null;
        super.onDestroy();
    }
}
