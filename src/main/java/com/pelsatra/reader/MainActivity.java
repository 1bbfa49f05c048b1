/*
 * Hosts the app's main screen: a four-page ViewPager driven by four bottom radio buttons, plus the
 * startup work done around it. onCreate binds views, registers a network receiver and calls
 * initContent, which registers for EventBus, builds the pages, starts a silent version check and
 * the notification prompt, picks a launch dialog, may open a reader for a channel-supplied book,
 * and schedules reward-ad loading. EventBus messages switch tabs, load or drop the shared
 * rewardVideoAd, or start login flows. onResume, onPause and onDestroy forward lifecycle calls to
 * that ad and tear down what onCreate registered.
 */
package com.pelsatra.reader;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.fenbetec.ad.AdData;
import com.fenbetec.ad.AdStatsReporter;
import com.fenbetec.ad.RewardVideoAdView;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.bookmine.BookUpdateRemindActivity;
import com.pelsatra.reader.bookmine.MineFragment;
import com.pelsatra.reader.bookmine.PhoneWxActivity;
import com.pelsatra.reader.bookshelf.BookShelfFragment;
import com.pelsatra.reader.bookstore.HotBookStoreFragment;
import com.pelsatra.reader.common.AdTrackerContract;
import com.pelsatra.reader.common.BaseFragment;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.common.ThemeHelper;
import com.pelsatra.reader.common.observer.ApiCallback;
import com.pelsatra.reader.common.view.AppLaunchDialog;
import com.pelsatra.reader.common.view.LoadingDialog;
import com.pelsatra.reader.common.view.NotificationPermissionDialog;
import com.pelsatra.reader.common.view.VipPopupDialog;
import com.pelsatra.reader.common.view.WelcomeDialog;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.Recommend;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.finder.FinderFragment;
import com.pelsatra.reader.read.ReadActivity;
import com.pelsatra.reader.read.view.RewardAdFinishDialog;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.util.ActivityHelper;
import com.pelsatra.reader.util.CacheManager;
import com.pelsatra.reader.util.ChannelUtil;
import com.pelsatra.reader.util.IntPreferenceHelper;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.LogUtil;
import com.pelsatra.reader.util.NetWorkUtil;
import com.pelsatra.reader.util.PreferenceUtil;
import com.pelsatra.reader.util.TimeUtil;
import com.pelsatra.reader.util.ToastUtil;
import com.pelsatra.reader.version.ForceUpdateAlertDialog;
import com.pelsatra.reader.version.NormalUpdateAlertDialog;
import com.pelsatra.reader.view.SessionHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    @BindView(R.id.ViewPager)
    ViewPager mViewPager;
    @BindView(R.id.RadioButtonShelf)
    RadioButton mRadioButtonShelf;
    @BindView(R.id.RadioButtonStore)
    RadioButton mRadioButtonStore;
    @BindView(R.id.RadioButtonMine)
    RadioButton mRadioButtonMine;
    @BindView(R.id.RadioButtonFind)
    RadioButton mRadioButtonFind;
    @BindView(R.id.overlay_left_content)
    ImageView mOverlay;

    /**
     * Loading dialog shown only by a version check started with showProgress true;
     * dismissUpdateDialog nulls it afterwards.
     */
    private LoadingDialog updateDialog;
    /**
     * Set to true only when checkUpdate finds a newer version that passes every server condition;
     * read through isUpdateAvailable.
     */
    private boolean updateAvailable;

    /**
     * Pages in ViewPager order: 0 shelf, 1 finder, 2 hot store, 3 mine; the check handlers and
     * onResume index into this list by those positions.
     */
    private List<BaseFragment> fragments = new ArrayList<>();

    private SessionHelper sessionHelper;
    /**
     * Time of the last back press that only showed the exit toast; onBackPressed compares the next
     * press against it.
     */
    private long lastBackPressTime;
    /**
     * Single shared reward-video ad; created lazily by loadRewardAd, destroyed and nulled by an
     * EventBus message, and null checks guard every use.
     */
    public RewardVideoAdView rewardVideoAd;
    /**
     * Request code for the notification-settings screen; onActivityResult acts only on results
     * carrying this value.
     */
    private static final int notificationRequestCode = 105;
    NetWorkUtil.NetworkReceiver networkReceiver;
    /**
     * When true, onResume skips the launch dialog; it is false only after the welcome dialog was
     * shown in initContent, so the next onResume calls AppLaunchDialog.showIfNeeded once and then
     * sets it back to true.
     */
    private boolean launchDialogPending = true;

    /**
     * CLEAR_TOP reuses an existing instance by finishing activities above it, and NEW_TASK lets
     * callers start this from a non-activity context.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ActivityHelper is initialised before the layout is set, and ButterKnife must bind before
        // applyTypeface and initContent touch the radio buttons and pager.
        ActivityHelper.init(this);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        sessionHelper = SessionHelper.create(this);
        // Registered with the application context and kept so onDestroy can unregister the same
        // receiver.
        networkReceiver = NetWorkUtil.register(GlobalApp.getContext());
        applyTypeface();

        initContent();
    }

    private void applyTypeface() {
        // Uses the shared typeface held by AdTrackerContract for all four bottom tab labels.
        mRadioButtonShelf.setTypeface(AdTrackerContract.typeface);
        mRadioButtonStore.setTypeface(AdTrackerContract.typeface);
        mRadioButtonFind.setTypeface(AdTrackerContract.typeface);
        mRadioButtonMine.setTypeface(AdTrackerContract.typeface);
    }

    /**
     * Creates the ad with its listener only on the first call, then asks it to load; later calls
     * reuse the same object and just reload it.
     */
    private void loadRewardAd() {
        if (rewardVideoAd == null) {
            rewardVideoAd = RewardVideoAdView.createWithPosId(MainActivity.this, "21");
            rewardVideoAd.addListener(new RewardVideoAdView.RewardAdListener() {
                @Override
                public void onAdLoaded(AdData adData) {
                    // Announces a loaded ad to other EventBus subscribers with a message code; no
                    // payload is attached.
                    EventBus.getDefault().post(Message.obtain(null, 2147483610));
                }

                @Override
                public void onAdExposed(AdData adData) {
                }

                @Override
                public void onVideoStart(AdData adData) {
                }

                @Override
                public void onLoadFailed(AdData adData, int code, String message) {
                    // Load failures trigger an immediate reload as long as the ad has not been
                    // destroyed and nulled in the meantime.
                    if (rewardVideoAd != null) {
                        rewardVideoAd.loadAd();
                    }
                }

                @Override
                public void onRewardReached(AdData adData, final int minute) {
                    // The reward callback may arrive off the main thread, so the dialog showing
                    // the granted minutes is built and shown on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RewardAdFinishDialog rewardAdFinishDialog = new RewardAdFinishDialog(MainActivity.this, minute);
                            rewardAdFinishDialog.show();
                        }
                    });
                }

                @Override
                public void onPlayFailed(AdData adData, int code, String message) {
                    // Playback failures also reload so a fresh ad is cached for the next
                    // showRewardAd call.
                    if (rewardVideoAd != null) {
                        rewardVideoAd.loadAd();
                    }
                }
            });
        }
        rewardVideoAd.loadAd();
    }

    private void initContent() {
        // Registration happens before anything else here because the subscriber is sticky: events
        // posted earlier are delivered during this call.
        EventBus.getDefault().register(this);

        this.fragments.add(new BookShelfFragment());
        this.fragments.add(new FinderFragment());
        this.fragments.add(new HotBookStoreFragment());
        this.fragments.add(new MineFragment());
        // Keeps one page on each side of the current one alive in the pager.
        this.mViewPager.setOffscreenPageLimit(1);
        this.mViewPager.setAdapter(new FragmentPagerAdapter(this.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Returns the prebuilt instances from the list, so each page is a single fragment
                // object for the life of this activity.
                return MainActivity.this.fragments.get(position);
            }

            @Override
            public int getCount() {
                return MainActivity.this.fragments.size();
            }
        });

        // Silent check: no progress dialog, errors are dropped, and the update dialogs appear only
        // when the server reports a qualifying newer version.
        checkUpdate(false);
        requestNotificationPermission();
        // Either the welcome dialog or the launch dialog is shown here, never both; the flag
        // records which branch ran so onResume can follow up.
        if (WelcomeDialog.shouldShow()) {
            if (!this.isFinishing()) {
                new WelcomeDialog(this).show();
                launchDialogPending = false;
            }
        } else {
            if (!this.isFinishing()) {
                launchDialogPending = true;
                new AppLaunchDialog(this).showIfNeeded();
            }
        }

        // An empty stored date means this is the first run of initContent on this install, which
        // is the only time the channel book is opened.
        String lastAccessDate = PreferenceUtil.getInstance().getString("LAST_ACCESS_DATE");
        if (TextUtils.isEmpty(lastAccessDate)) {
            String bookId = ChannelUtil.getBookId();
            if (bookId != null) {
                bookId = bookId.trim();
            }
            // The channel book id must be non-empty and digits only after trimming; otherwise the
            // ad is loaded right away unless ads are suppressed.
            if (!TextUtils.isEmpty(bookId) && TextUtils.isDigitsOnly(bookId)) {
                try {
                    Book book = new Book();
                    book.from = 5;
                    // A digit string too large for an int throws here; the catch below prints the
                    // trace and neither the reader nor the delayed ad load happens.
                    book.id = Integer.valueOf(bookId == null ? "0" : bookId);
                    book.title = ChannelUtil.getBookTitle();

                    String chapter = ChannelUtil.getChapterId();
                    if (chapter != null) {
                        chapter = chapter.trim();
                    }
                    // The chapter id is optional: an empty or non-numeric value leaves lastId
                    // unset, so the reader opens at its default position.
                    if (!TextUtils.isEmpty(chapter) && TextUtils.isDigitsOnly(chapter)) {
                        book.lastId = Integer.valueOf(chapter);
                    }
                    this.startActivity(ReadActivity.createIntent(this, book));
                    // Waits 30000 ms (30 s) before loading the reward ad after the reader opens;
                    // the runnable rechecks finishing and ad suppression since both can change
                    // during the wait.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (MainActivity.this.isFinishing()) {
                                return;
                            }
                            if (AdStatsReporter.isAdSuppressed()) {
                                return;
                            }
                            loadRewardAd();
                        }
                    }, 30000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (!AdStatsReporter.isAdSuppressed()) {
                    loadRewardAd();
                }
            }
        } else {
            if (!AdStatsReporter.isAdSuppressed()) {
                loadRewardAd();
            }
        }

        // Runs on every launch: the Finder tab is selected first, then a changed calendar day
        // (including the first run, where the stored date is empty) clears the cache and flushes
        // logs before today's date is saved.
        String todayDate = TimeUtil.format("yyyy-MM-dd");
        // Checking this button fires checkFind, which moves the pager to position 1, so the app
        // opens on the finder page.
        mRadioButtonFind.setChecked(true);
        if (!todayDate.equals(lastAccessDate)) {
            resetUpdateState();
        }
        PreferenceUtil.getInstance().putString("LAST_ACCESS_DATE", todayDate);

        checkVipPopup();
    }

    /**
     * Asks the server whether to show the VIP popup; network errors are ignored and nothing is
     * shown on failure.
     */
    private void checkVipPopup() {
        String url = "/cloud/order/get_month_end";
        Map<String, String> postParams = ApiClient.buildParams(url, "");
        ApiClient.getInstance().post(url, postParams)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Object>() {

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Object obj) {
                        handleResponse((String) obj);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    public void handleResponse(String response) {
                        JSONObject jsonValue = JsonUtil.parse(response);
                        String serverNo = ServerHelper.handleServerNo(jsonValue);
                        // Only a response whose server number is SN000, whose ResultData status is
                        // 1 and whose pop_status is the string "1" can show the popup; other
                        // server numbers go to the shared error handler.
                        if ("SN000".equals(serverNo)) {
                            JSONObject vipPopData = JsonUtil.getObject(jsonValue, "ResultData");
                            int status = JsonUtil.getInt(vipPopData, "status");
                            if (status == 1) {
                                JSONObject data = JsonUtil.getObject(vipPopData, "data");
                                String popStatus = JsonUtil.getString(data, "pop_status");
                                if ("1".equals(popStatus)) {
                                    long lastVipFloatingDialogDate = IntPreferenceHelper.getLong(
                                            "InAppCount", "lastVIPFDialog"
                                    );
                                    long currentTimestamp = System.currentTimeMillis();
                                    // The popup is limited to once per 86400000 ms (24 hours); for
                                    // example, a stored time from 20 hours ago gives an interval
                                    // of 72000000 ms, so nothing is shown.
                                    long VipFloatingDialogInterval = currentTimestamp - lastVipFloatingDialogDate;
                                    if (VipFloatingDialogInterval > 86400000L) {
                                        // The timestamp is saved before showing, so the 24-hour
                                        // window starts even if the dialog is dismissed
                                        // immediately.
                                        IntPreferenceHelper.putLong(
                                                "InAppCount", "lastVIPFDialog", currentTimestamp
                                        );

                                        VipPopupDialog vipPopupDialog = new VipPopupDialog(MainActivity.this);
                                        vipPopupDialog.show();
                                    }
                                }
                            }
                        } else {
                            ApiClient.handleErrorCode(serverNo);
                        }
                    }
                });
    }

    /**
     * Prompts only when system notifications are off for this app and the isFirstPush preference
     * is false; the dialog cannot be cancelled by back or outside taps.
     */
    private void requestNotificationPermission() {
        boolean isFirstPush = IntPreferenceHelper.getBoolean("InAppCount", "isFirstPush");
        boolean isFirstAd = IntPreferenceHelper.getBoolean("InAppCount", "isFirstNoAd");
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled() && !isFirstPush) {
            NotificationPermissionDialog permissionDialog = new NotificationPermissionDialog(this);
            permissionDialog.setCancelable(false);
            permissionDialog.show();
            permissionDialog.setClickOpenPush(new NotificationPermissionDialog.OpenPushListener() {
                @Override
                public void onOpenPush() {
                    Intent intent = new Intent();
                    // Each branch opens the most specific settings screen its Android level
                    // supports, passing the package by the extra name that level reads.
                    if (Build.VERSION.SDK_INT >= 26) {
                        // android 8.0引导
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                    } else if (Build.VERSION.SDK_INT >= 21) {
                        // android 5.0-7.1
                        intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        intent.putExtra("app_package", getPackageName());
                        intent.putExtra("app_uid", getApplicationInfo().uid);
                    } else {
                        // 其它版本跳转到系统设置页面
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                    }
                    // Started for a result so onActivityResult can check whether the user turned
                    // notifications on.
                    startActivityForResult(intent, notificationRequestCode);

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Notification state is read after returning from settings; a fresh enable opens the
        // book-update reminder screen.
        boolean areEnable = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (requestCode == notificationRequestCode) {
            if (areEnable) {
                this.startActivity(BookUpdateRemindActivity.createIntent(this));
            }
        }
    }

    /**
     * Sticky delivery means a message posted before this activity registered still arrives on
     * registration; the handler runs on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventBus(Message msg) {
        // Each message code maps to one action; tab codes only check a radio button and rely on
        // the matching check handler to move the pager.
        if (msg.what == 2147483642) {
            this.mRadioButtonStore.setChecked(true);
        } else if (msg.what == 2147483637) {
            this.mRadioButtonShelf.setChecked(true);
        } else if (msg.what == 2147483620) {
            this.mRadioButtonFind.setChecked(true);
        } else if (msg.what == 2147483621) {
            this.mRadioButtonMine.setChecked(true);
        } else if (msg.what == 2147483644) {
            if (AdStatsReporter.isAdSuppressed()) {
                return;
            }
            loadRewardAd();
        } else if (msg.what == 2147483635) {
            // Only this case removes its sticky event, so the Recommend click is not replayed when
            // the activity registers again; the other codes are left sticky.
            EventBus.getDefault().removeStickyEvent(msg);
            Recommend recommend = (Recommend) msg.obj;
            Recommend.onClick(this, recommend);
        } else if (msg.what == 2147483632) {
            // On reconnection, a stored force-login flag triggers relogin, and a logged-out
            // account then gets a forced login.
            boolean needForceLogin = PreferenceUtil.getInstance().isForceLogin();
            LogUtil.log("UUID", "新版本网络断线重连是否需要强制登陆: " + needForceLogin);
            if (GlobalApp.isDebug) {
                ToastUtil.show("网络连接");
            }
            if (needForceLogin) {
                UserAccount.getInstance().relogin();
            }
            if (UserAccount.isLoggedOut()) {
                LogUtil.log("UUID", "新版本网络断线重连强制登陆！");
                UserAccount.getInstance().login(true);
            }
        } else if (msg.what == 2147483633) {
            LogUtil.log("激励广告", "免广告到期后-开始预加载激励广告...");
            if (AdStatsReporter.isAdSuppressed()) {
                return;
            }
            loadRewardAd();
        } else if (msg.what == 2147483634) {
            // Destroys and nulls the ad so the next loadRewardAd builds a fresh one with a new
            // listener.
            if (rewardVideoAd != null) {
                rewardVideoAd.destroy();
            }
            rewardVideoAd = null;
        } else if (msg.what == 2147483607) {
            // Shows the notice and opens the login screen from the application context.
            ToastUtil.show(ToastUtil.TYPE_INFO, "您的账号已在其他设备登录，请重新登录");
            this.startActivity(PhoneWxActivity.createIntent(getApplicationContext(), false));
        }

    }

    @Override
    public void onBackPressed() {
        long now = System.currentTimeMillis();
        // Two presses less than 2000 ms apart exit; for example, presses at 10000 ms and 11500 ms
        // differ by 1500 ms, so the second one cancels the toast and finishes.
        if (now - lastBackPressTime < 2000) {
            ToastUtil.cancel();
            super.onBackPressed();
        } else {
            ToastUtil.show("再按一次退出应用");
            // A slow press only shows the toast and restarts the 2-second window from now.
            this.lastBackPressTime = now;
        }
    }

    @OnCheckedChanged({R.id.RadioButtonShelf})
    public void checkShelf(boolean check) {
        if (check) {
            applyStatusBarStyle();
            LogService.enqueue(new LogItem("1005", "2-143"));
            this.mViewPager.setCurrentItem(0, false);
            this.mRadioButtonShelf.setTextColor(0xFFFF7E00);
            mRadioButtonShelf.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_book_shelf_checked, 0, 0);
        } else {
            this.mRadioButtonShelf.setTextColor(0xFFC3C3C3);
            mRadioButtonShelf.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_book_shelf, 0, 0);
        }
    }

    @OnCheckedChanged({R.id.RadioButtonFind})
    public void checkFind(boolean check) {
        if (check) {
            applyStatusBarStyle();
            LogService.enqueue(new LogItem("1008", "2-123"));
            this.mViewPager.setCurrentItem(1, false);
            this.mRadioButtonFind.setTextColor(0xFFFF7E00);
            mRadioButtonFind.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_finder_checked, 0, 0);
        } else {
            this.mRadioButtonFind.setTextColor(0xFFC3C3C3);
            mRadioButtonFind.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_finder, 0, 0);
        }
    }

    @OnCheckedChanged({R.id.RadioButtonStore})
    public void checkStore(boolean check) {
        if (check) {
            applyStatusBarStyle();
            LogService.enqueue(new LogItem("1010", "2-127"));
            this.mViewPager.setCurrentItem(2, false);
            this.mRadioButtonStore.setTextColor(0xFFFF7E00);
            mRadioButtonStore.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_book_hot_checked, 0, 0);
        } else {
            this.mRadioButtonStore.setTextColor(0xFFC3C3C3);
            mRadioButtonStore.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_book_hot, 0, 0);
        }
    }

    @OnCheckedChanged({R.id.RadioButtonMine})
    public void checkMine(boolean check) {
        if (check) {
            applyMineTheme();
            LogService.enqueue(new LogItem("1007", "2-70"));
            this.mViewPager.setCurrentItem(3, false);
            this.mRadioButtonMine.setTextColor(0xFFFF7E00);
            mRadioButtonMine.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_mine_checked, 0, 0);
        } else {
            this.mRadioButtonMine.setTextColor(0xFFC3C3C3);
            mRadioButtonMine.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.nav_mine, 0, 0);
        }
    }

    private void applyMineTheme() {
        ThemeHelper.apply(this, true);
    }

    /**
     * Light status-bar icons need API 23 or later, so older devices keep their default status bar.
     */
    private void applyStatusBarStyle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.parseColor("#ffffff"));
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * showProgress separates a user-started check, which shows a cancellable loading dialog and
     * reports every outcome, from the silent startup check.
     */
    private void checkUpdate(final boolean showProgress) {
        String apiPath = "/index/system_v1100/version_param";
        final Map<String, String> postParams = ApiClient.buildParams(apiPath, "");

        ApiClient.request(apiPath, postParams)
                .subscribe(new ApiCallback() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        if (showProgress) {
                            // Passing the Disposable lets the loading dialog cancel the request.
                            showUpdateDialog("检查更新中···", d);
                        }
                    }

                    @Override
                    public void onNext(Object obj) {
                        handleResponse((String) obj);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (showProgress) {
                            dismissUpdateDialog();
                            ToastUtil.show(ToastUtil.TYPE_ERROR, "网络罢工啦！");
                        }
                    }

                    public void handleResponse(String response) {
                        if (showProgress) {
                            dismissUpdateDialog();
                        }
                        JSONObject jsonValue = JsonUtil.parse(response);
                        String serverNo = ServerHelper.handleServerNo(jsonValue);
                        if ("SN000".equals(serverNo)) {
                            JSONObject resultData = JsonUtil.getObject(jsonValue, "ResultData");
                            int status = JsonUtil.getInt(resultData, "status");
                            int toExamine = JsonUtil.getInt(resultData, "version_check");
                            // The version_check value is stored for every successful response; 0
                            // clears the cache and skips any update dialog.
                            IntPreferenceHelper.putInt(UserAccount.getInstance().prefs, "TO_EXAMINE_STATUS", toExamine);
                            if (status == 1) {
                                if (toExamine == 0) {
                                    CacheManager.getInstance().clear();
                                } else {
                                    JSONObject versionInfo = JsonUtil.getObject(resultData, "version_info");
                                    int isForce = JsonUtil.getInt(versionInfo, "is_force");
                                    int isUpgrade = JsonUtil.getInt(versionInfo, "is_upgrade");
                                    String version = JsonUtil.getString(versionInfo, "version");
                                    String size = JsonUtil.getString(versionInfo, "size");
                                    String link = JsonUtil.getString(versionInfo, "link");
                                    String introduction = JsonUtil.getString(versionInfo, "introduction");
                                    int days = JsonUtil.getInt(versionInfo, "days");
                                    String target = JsonUtil.getString(versionInfo, "channel");
                                    int packageId = JsonUtil.getInt(versionInfo, "package");

                                    // An update is offered only if the server's channel matches
                                    // this build's channel, the package id is 10, is_upgrade is 1,
                                    // the link is non-empty and the version is newer.
                                    if (target.equals(ChannelUtil.getChannel()) && packageId == 10 && isUpgrade == 1 && !TextUtils.isEmpty(link)) {
                                        if (isNewerVersion(version)) {
                                            updateAvailable = true;
                                            if (isForce == 1) {
                                                ForceUpdateAlertDialog.show(MainActivity.this, link, version, size);
                                            } else {
                                                // A non-forced update shows on a manual check, or on
                                                // a silent one once the per-version reminder
                                                // interval has passed.
                                                if (showProgress || shouldRemindUpdate(version, days)) {
                                                    NormalUpdateAlertDialog.show(MainActivity.this, link, version, size, introduction);
                                                }
                                            }
                                            // Returning here skips the up-to-date toast below for
                                            // a manual check.
                                            return;
                                        }
                                    }
                                }
                            }
                            if (showProgress) {
                                ToastUtil.show(ToastUtil.TYPE_INFO, "已是最新版本！");
                            }
                        } else {
                            if (showProgress) {
                                ApiClient.handleErrorCode(serverNo);
                            }
                        }
                    }
                });
    }

    /**
     * Compares dotted version names numerically after cutting each at the first '-' or '_'; a
     * segment pair is compared only if both are all digits. For example, installed 1.2.9 against
     * 1.2.10 gives 10 > 9 and returns true; 2.0-beta against 2.0 compares 2 and 0 as equal and
     * returns false.
     */
    private boolean isNewerVersion(String other) {
        // version name of the installed build
        String original = AppInfo.VERSION_NAME;
        original = original.split("[-_]")[0];
        String[] originalArr = original.split("\\.");

        other = other.split("[-_]")[0];
        String[] otherArr = other.split("\\.");

        // Only the shared leading segments count, so 1.2 against 1.2.1 is not newer; equal
        // versions also return false.
        int minLen = Math.min(originalArr.length, otherArr.length);
        for (int i = 0; i < minLen; ++i) {
            boolean isOriginalDigit = TextUtils.isDigitsOnly(originalArr[i]);
            boolean isOtherDigit = TextUtils.isDigitsOnly(otherArr[i]);
            if (isOriginalDigit && isOtherDigit) {
                int otherNo = Integer.parseInt(otherArr[i]);
                int originalNo = Integer.parseInt(originalArr[i]);
                if (otherNo > originalNo) {
                    return true;
                }
                if (otherNo < originalNo) {
                    return false;
                }
            }
        }

        return false;
    }

    /**
     * Reads the reminder time stored under the version string itself; the difference from now is
     * compared against days times 86400 seconds, so days 3 requires more than 259200.
     */
    private boolean shouldRemindUpdate(String newVersion, int days) {
        long lastRemindTime = PreferenceUtil.getInstance().getLong(newVersion);
        long interval = TimeUtil.now() - lastRemindTime;
        return interval > days * 24 * 60 * 60;
    }

    /**
     * Called once per new calendar day from initContent.
     */
    private void resetUpdateState() {
        CacheManager.getInstance().clear();
        LogService.flushNow();
    }

    private void showUpdateDialog(String msg, Disposable d) {
        updateDialog = new LoadingDialog(this, msg);
        updateDialog.setDisposable(d);
        updateDialog.show();
    }

    private void dismissUpdateDialog() {
        // Safe to call when no dialog was shown; the field is always cleared so a later check
        // creates a new one.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        updateDialog = null;
    }

    @Override
    protected void onDestroy() {
        // Undoes the EventBus and network-receiver registrations from onCreate, releases the
        // session helper, then destroys the ad.
        EventBus.getDefault().unregister(this);
        if (networkReceiver != null) {
            NetWorkUtil.unregister(networkReceiver);
        }
        sessionHelper.release();
        sessionHelper = null;
        networkReceiver = null;
        if (rewardVideoAd != null) {
            rewardVideoAd.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume to the ad, then marks the current page visible again using the pager's
        // current position.
        if (rewardVideoAd != null) {
            rewardVideoAd.onResume();
        }
        MobclickAgent.onResume(this);
        if (mViewPager.getAdapter() != null) {
            int position = mViewPager.getCurrentItem();
            fragments.get(position).setUserVisibleHint(true);
        }

        // Skips the launch dialog unless the welcome branch cleared the flag; showing it sets the
        // flag so it appears once.
        if (launchDialogPending) {
            return;
        }

        if (!this.isFinishing()) {
            launchDialogPending = true;
            new AppLaunchDialog(this).showIfNeeded();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (rewardVideoAd != null) {
            rewardVideoAd.onPause();
        }
        MobclickAgent.onPause(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Calling getResources reapplies the fixed scale whenever the system font scale changes.
        if (newConfig.fontScale != 1)
            getResources();
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        if (config.fontScale != 1) {
            config.fontScale = 1;
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        return res;
    }

    /**
     * Ready only when an ad exists, is cached, and offers more than zero reward minutes.
     */
    public boolean isRewardVideoReady() {
        if (rewardVideoAd == null) {
            return false;
        }
        return rewardVideoAd.isAdCached() && rewardVideoAd.getMinute() > 0;
    }

    /**
     * Returns true as soon as the show request is made, whether or not an ad is cached.
     */
    public boolean showRewardAd() {
        if (rewardVideoAd != null) {
            rewardVideoAd.showVideo();
            return true;
        }
        return false;
    }

    /**
     * Unchecks the other tabs explicitly before checking mine, then applies the mine theme.
     */
    public void selectMineTab() {
        mRadioButtonShelf.setChecked(false);
        mRadioButtonStore.setChecked(false);
        mRadioButtonFind.setChecked(false);
        mRadioButtonMine.setChecked(true);
        applyMineTheme();
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }
}
