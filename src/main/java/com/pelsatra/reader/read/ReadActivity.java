package com.pelsatra.reader.read;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.library.radiusview.RadiusRadioButton;
import com.library.radiusview.RadiusTextView;
import com.fenbetec.ad.AdData;
import com.fenbetec.ad.AdEventListener;
import com.fenbetec.ad.AdManager;
import com.fenbetec.ad.AdStatsReporter;
import com.fenbetec.ad.AdStrategy;
import com.fenbetec.ad.AdView;
import com.fenbetec.ad.FullScreenVideoAdView;
import com.fenbetec.ad.RewardVideoAdView;
import com.fenbetec.ad.api.AdViewFactory;
import com.fenbetec.ad.toutiao.TtAdManagerProvider;
import com.fenbetec.ad.view.NightModeBannerView;
import com.fenbetec.ad.view.NightmodeableView;
import com.pelsatra.reader.R;
import com.pelsatra.reader.WeekStatistics;
import com.pelsatra.reader.api.ApiClient;
import com.pelsatra.reader.api.ReadRecordSync;
import com.pelsatra.reader.api.ServerHelper;
import com.pelsatra.reader.bookdetail.BookDetailActivity;
import com.pelsatra.reader.bookmine.VipCenterActivity;
import com.pelsatra.reader.bookshelf.ShelfSyncManager;
import com.pelsatra.reader.bookshelf.service.BookShelfDao;
import com.pelsatra.reader.bookshelf.service.BookShelfRepository;
import com.pelsatra.reader.common.BaseActivity;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.common.RecommendParser;
import com.pelsatra.reader.common.observer.ApiCallback;
import com.pelsatra.reader.common.observer.ApiObserver;
import com.pelsatra.reader.common.view.LoginDialog;
import com.pelsatra.reader.common.view.ShareHelper;
import com.pelsatra.reader.database.BookRecord;
import com.pelsatra.reader.entity.Book;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.gsonbean.ShieldBookBean;
import com.pelsatra.reader.offline.ChapterDirectory;
import com.pelsatra.reader.offline.ChapterStorage;
import com.pelsatra.reader.offline.DirectoryApi;
import com.pelsatra.reader.offline.DirectoryResult;
import com.pelsatra.reader.offline.OfflineDownloadManager;
import com.pelsatra.reader.read.adapter.CatalogAdapter;
import com.pelsatra.reader.read.bean.Chapter;
import com.pelsatra.reader.read.exception.DirectoryLoadException;
import com.pelsatra.reader.read.page.PageLoader;
import com.pelsatra.reader.read.view.AddShelfDialog;
import com.pelsatra.reader.read.view.ForceVideoAdDialog;
import com.pelsatra.reader.read.view.PageView;
import com.pelsatra.reader.read.view.ReadSettings;
import com.pelsatra.reader.read.view.ShieldBookPop;
import com.pelsatra.reader.read.view.ad.AdPageListener;
import com.pelsatra.reader.read.view.ad.ReadChapterStartADPageView;
import com.pelsatra.reader.read.view.ad.ReadCutPageADPageView;
import com.pelsatra.reader.read.view.ad.ReadInsertADPageView;
import com.pelsatra.reader.read.view.ad.ReadVerticalModeADPageView;
import com.pelsatra.reader.stat.LogItem;
import com.pelsatra.reader.stat.LogService;
import com.pelsatra.reader.util.ActivityHelper;
import com.pelsatra.reader.util.BrightnessUtil;
import com.pelsatra.reader.util.ChannelUtil;
import com.pelsatra.reader.util.DisplayUtil;
import com.pelsatra.reader.util.IntPreferenceHelper;
import com.pelsatra.reader.util.JsonUtil;
import com.pelsatra.reader.util.LogUtil;
import com.pelsatra.reader.util.PreferenceUtil;
import com.pelsatra.reader.util.ScreenUtil;
import com.pelsatra.reader.util.TimeUtil;
import com.pelsatra.reader.util.ToastUtil;
import com.pelsatra.reader.util.screen.ImmersiveUtil;
import com.pelsatra.reader.view.listener.OnItemClickListener;
import com.pelsatra.reader.view.listener.SimpleSeekListener;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 阅读器模块
 * 1.支持翻页动画
 * 2.支持阅读器文章排版
 * 3.加入阅读器进度
 */
public class ReadActivity extends BaseActivity implements PageLoader.OnCancelFlipListener, PageLoader.OnDataLoadListener
        , PageView.TouchListener, AdPageListener {
    /**
     * Message id used only by mainHandler, which redraws the loaded page and posts itself again
     * with this id every REFRESH_INTERVAL_MS.
     */
    private final static int REFRESH_TIME_MSG = 0x100;
    /**
     * One minute in milliseconds: 1 * 60 * 1000 = 60000, the delay passed to
     * sendEmptyMessageDelayed.
     */
    private final static int REFRESH_INTERVAL_MS = 1 * 60 * 1000;//1分钟刷新一次

    /**
     * Extra height in dp that AdSlot.create adds when a slot also shows the reward entry, so a
     * reward slot needs more free page space than the same place without it.
     */
    static final int rewardEntryHeight = 56;//激励入口额外高度
    /**
     * Added in preloadAds to a place's base height when hasAvailablePlan finds a plan with
     * recommend data for that place.
     */
    static final int recommendExtraHeight = 36;//有推荐内容时的额外高度
    /**
     * Base height in dp for ad place "18"; with the extras the candidates are 79, 115 (plan), 135
     * (reward) or 171 (plan and reward).
     */
    static final int place18Height = 79;//18号坑位高度
    /**
     * Base height in dp for ad place "19"; with the extras the candidates are 312, 348 (plan), 368
     * (reward) or 404 (plan and reward).
     */
    static final int place19Height = 312;//19号坑位高度
    /**
     * Recommended books for the popup and the add-to-shelf dialog. showShieldBookPopup replaces
     * this list object with the server's list, and both click handlers index it by the selected
     * position, so it stays empty until a popup reply with a non-empty list arrives.
     */
    public List<ShieldBookBean.ResultDataBean.RecommendDataBean.ListBean> recommendBooks = new ArrayList<>();
    @BindView(R.id.PageView)              PageView      mPageView;       //阅读PageView
    @BindView(R.id.TopNavPanel)           View          mTopNavPanel;
    @BindView(R.id.NavPanel)              View          mNavPanel;       //导航部分控件
    @BindView(R.id.SettingsPanel)         View          mSettingsPanel;  //阅读器设置控件
    @BindView(R.id.RecyclerView)          RecyclerView  mRecyclerView;   //阅读目录
    @BindView(R.id.DrawLayout)            DrawerLayout  mDrawLayout;
    @BindView(R.id.navCatalog)            TextView      mNavCatalog;
    @BindView(R.id.catelog_title)        TextView      mCatalogTitle;   //目录状态
    @BindView(R.id.catalogSort)          TextView      mCatalogSort;    //目录排序
    @BindView(R.id.SettingsMenu)         View          mSettingsMenu;   //设置view
    @BindView(R.id.txt_download)         TextView      txtDownloadBook;
    @BindView(R.id.txt_menu_title)         TextView      txtMenuTitle;
    @BindView(R.id.navMenu)               View          mNavMenu;
    @BindView(R.id.navNoAd)               ImageView     navNoad;
    @BindView(R.id.navDetail)             TextView      mNavDetail;
    @BindView(R.id.navPageSeek)           SeekBar       mNavPageSeek;
    @BindView(R.id.navBrightSeek)         SeekBar       mNavBrightSeek;
    @BindView(R.id.navFontSize)           TextView      mNavFontSize;
    @BindView(R.id.navFlipMode)           RadiusTextView   mNavFlipMode;    //翻页模式
    @BindView(R.id.navNightMode)          TextView      mNavNightMode;    //夜间模式
    @BindView(R.id.navSettings)           TextView      mNavSettings;
    @BindView(R.id.navLineL)              RadiusRadioButton mNavLineL;
    @BindView(R.id.navLineM)              RadiusRadioButton mNavLineM;
    @BindView(R.id.navLineS)              RadiusRadioButton mNavLineS;
    @BindView(R.id.navBgColor0)           RadiusRadioButton mNavBgColor0;
    @BindView(R.id.navBgColor1)           RadiusRadioButton mNavBgColor1;
    @BindView(R.id.navBgColor2)           RadiusRadioButton mNavBgColor2;
    @BindView(R.id.navBgColor3)           RadiusRadioButton mNavBgColor3;
    @BindView(R.id.navBgColor4)           RadiusRadioButton mNavBgColor4;
    @BindView(R.id.read_banner_ad_box)    NightModeBannerView mBannerAdBox;//banner广告
    @BindView(R.id.read_blank_ad_box)     NightmodeableView mBlankAdBox;    //章节末广告
    @BindView(R.id.read_end_reward_ad_box) NightmodeableView mReadEndRewardAdBox;    //章激励节末广告
    /**
     * showBlankAd sets its top margin to the bottom of the current page's text, which places the
     * end-of-chapter boxes just under the last line.
     */
    @BindView(R.id.v_read_end_ad_box)    LinearLayout readEndAdBox;
    @BindView(R.id.read_chapter_start_ad_pageview) ReadChapterStartADPageView chapterStartADPageView;  //章节首页广告
    @BindView(R.id.read_cut_ad_pageview)           ReadCutPageADPageView cutADPageView;               //翻页广告
    @BindView(R.id.read_vertical_ad_pageview)      ReadVerticalModeADPageView verticalModeADPageView; //中间页广告
    @BindView(R.id.read_insert_ad_pageview)      ReadInsertADPageView insertADPageView;      //插页广告
    @BindView(R.id.read_setting_line1)    View mSettingDivideLine1;
    @BindView(R.id.read_setting_line2)    View mSettingDivideLine2;
    @BindView(R.id.read_setting_line3)    View mSettingDivideLine3;
    @BindView(R.id.read_setting_line4)    View mSettingDivideLine4;
    @BindView(R.id.read_setting_part1)    RadiusTextView mSettingPart1;
    @BindView(R.id.read_setting_part2)    View mSettingPart2;
    @BindView(R.id.read_setting_part3)    View mSettingPart3;
    @BindView(R.id.read_setting_part4)    RadiusTextView mSettingPart4;
    @BindView(R.id.read_setting_part5)    View mSettingPart5;
    @BindView(R.id.read_setting_part6)    View mSettingPart6;
    @BindView(R.id.read_setting_part7)    View mSettingPart7;
    @BindView(R.id.read_setting_part8)    View mSettingPart8;
    /**
     * Shown by applyNightTheme and hidden by applyDayTheme over the catalog drawer.
     */
    @BindView(R.id.read_category_view_night_coverview)     View readCategoryRootCoverView;
    /**
     * refreshNightModeUi shows it in night mode; onResume hides it again on every resume.
     */
    @BindView(R.id.read_night_mask)       View mNightMask;
    private Book                 book;
    /**
     * Taken from mPageView in initData; methods reached from ad, menu and lifecycle callbacks
     * null-check it before use.
     */
    private PageLoader           pageLoader;
    private CatalogAdapter       catalogAdapter;
    /**
     * Created lazily by loadRewardAd and shared by the end-of-chapter slot, the insert pages and
     * the VIP dialog; clearAllAds and onDestroy destroy it and set it to null, so every use checks
     * for null.
     */
    private RewardVideoAdView    rewardVideoAd;
    /**
     * Created for place "22" by loadFullScreenAd; clearAllAds and onDestroy destroy it and reset
     * it to null.
     */
    private FullScreenVideoAdView fullScreenVideoAd;
    /**
     * AdView for place "4", created in loadBannerAd and attached to or removed from mBannerAdBox
     * as isAdDue("4") changes.
     */
    private AdView               bannerAdView;
    /**
     * AdView for place "24", created by loadCutAd and shown in cutADPageView between pages.
     */
    private AdView               cutAdView;
    /**
     * AdView for place "8", created by loadInsertAd and shown by showInsertAd at chapter starts.
     */
    private AdView               insertAdView;
    /**
     * AdView for place "17", created by loadVerticalAd and shown by showVerticalAd.
     */
    private AdView               verticalAdView;

    /**
     * Directory last applied by applyCatalog or applyChapterCatalog, assigned under the activity's
     * lock. loadIntentBook clears it when it belongs to another book id, and navPre and navNext do
     * nothing while it is null.
     */
    private ChapterDirectory     catalogData;
    /**
     * Non-null only while the first-run guide overlay is attached; onBackPressed removes the guide
     * before it will exit.
     */
    private View                 guideView;
    private UserAccount           userConfig;
    /**
     * Built once and reused; it is made non-cancelable each time it is shown, so it closes through
     * its reward button, clearAllAds or onDestroy.
     */
    private ForceVideoAdDialog   vipDialog;
    /**
     * Set by onChapterLoaded when the loader asks for the user check; onPageRequested and
     * refreshAds consume it, so the VIP limit dialog appears on the next page shown instead of
     * during the load.
     */
    private boolean              pendingVipCheck = false;
    /**
     * Set by reloadChapters so the next showVipLimitDialog call does not count a re-layout of the
     * same chapter as a new opening; showVipLimitDialog clears it.
     */
    private boolean              chapterCountPending = false;
    private ShieldBookPop shieldBookPop;
    /**
     * True only while the popup config's time window contains the current time; passed to
     * AddShelfDialog together with the recommended books.
     */
    private boolean shieldBookShown;
    /**
     * Read per user from preferences in loadIntentBook; showVipLimitDialog does nothing unless it
     * is 1.
     */
    private int                  examineStatus = 0;
    /**
     * Start of the current reading interval in TimeUtil.now() units; zero or below means no
     * interval is running. recordReadTime and flushReadTime subtract it from the current time and
     * then restart it.
     */
    private int                  readStartTime;
    /**
     * Main-looper handler for the page refresh loop: initData posts the first message and each
     * handled message posts the next, so the loop runs until onDestroy removes all messages.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_TIME_MSG) {
                // Stops the loop without posting again once the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                // Redraws only a loaded page; before loading, the loop keeps ticking without
                // drawing.
                if (pageLoader != null && pageLoader.isLoaded()) {
                    mPageView.refreshPage();
                }
                // Dropping any pending copy before posting again keeps at most one refresh message
                // queued, even if another path posted one too.
                mainHandler.removeMessages(REFRESH_TIME_MSG);
                sendEmptyMessageDelayed(REFRESH_TIME_MSG, REFRESH_INTERVAL_MS);//1分钟刷新一次time
            }
        }
    };
    /**
     * Set by hideBannerAdForFullScreen and cleared by restoreBannerAd, which uses it to tell
     * whether the banner was hidden for a full-page ad and must be brought back.
     */
    private boolean bannerHiddenForFullScreen = false;
    /**
     * On a failed directory load the book alone is handed to PageLoader through resetPageLoader,
     * so the loader proceeds without the fetched directory.
     */
    Consumer<Throwable> catalogErrorListener = new Consumer<Throwable>() {
        @Override
        public void accept(Throwable e) throws Exception {
            resetPageLoader();
        }
    };

    /**
     * Receives full-directory loads (start 0, count -1) from updateBook, applyChapterCatalog and
     * the directory-invalidation event; null or failed results are ignored and the current
     * directory is kept.
     */
    private Consumer<DirectoryResult> catalogSuccessListener = new Consumer<DirectoryResult>() {
        @Override
        public void accept(DirectoryResult result) throws Exception {
            if (result != null && result.isSuccess()) {
                applyCatalog(result.getDirectory());
            }
        }
    };

    /**
     * Builds the launch intent with the Book as a Parcelable under "book", the key loadIntentBook
     * reads back. openRecommendBook also passes such an intent straight to onNewIntent to switch
     * books in place.
     */
    public static Intent createIntent(Context mContext, Book book) {
        Intent intent = new Intent(mContext, ReadActivity.class);
        intent.putExtra("book", (Parcelable) book);
        // Uses the class loader that loaded Book so the Parcelable extra can be unmarshalled.
        intent.setExtrasClassLoader(Book.class.getClassLoader());
        // NEW_TASK allows starting from a non-activity context; CLEAR_TOP removes activities above
        // an existing instance of this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_read;
    }

    /**
     * Prepares the window and views before any data loads: hides the status bar, adapts top
     * spacing for a display cutout, binds PageView to this activity, locks the drawer, applies the
     * banner placeholder and background, then shows the guide and wires listeners.
     */
    @Override
    public void initView() {
        setStatusBarMode(false, false);
        showTitleBar(false);
        // On a device with a cutout the top paragraph spacing depends on whether the cutout is
        // hidden: a fixed 15 dp when hidden, otherwise the status bar height, with the top
        // navigation padded down by that same height.
        if (ImmersiveUtil.hasNotch(getWindow())) {
            //刘海屏处理
            if (ImmersiveUtil.isNotchHidden()) {
                ReadSettings.paragraphSpacing = DisplayUtil.dp2px(15f);
            } else {
                ReadSettings.paragraphSpacing = ActivityHelper.getStatusBarHeight();
                mTopNavPanel.setPadding(0, ActivityHelper.getStatusBarHeight(), 0, 0);
                // Lets the window draw into the cutout area, which is why the top navigation gets
                // the extra padding above.
                ImmersiveUtil.useNotchArea(getWindow(), true);
            }
        }
        ScreenUtil.setSystemUiVisible(getWindow(), false);
        mPageView.attachActivity(this);
        // Locked closed so the drawer cannot be swiped open while reading; navCatalog opens it,
        // and the drawer listener unlocks it while open and locks it again on close.
        mDrawLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Starts the brightness bar at the current brightness so the first drag continues from it.
        mNavBrightSeek.setProgress(BrightnessUtil.getBrightness(this));
        //设置RecyclerView
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // Layout placeholder used until loadBannerAd swaps in an image from the banner strategy.
        mBannerAdBox.setPlaceHolder(R.layout.read_banner_placeholder);
        mBannerAdBox.refreshNightMode();
        mBannerAdBox.setBackgroundColor(ReadSettings.background.getBackgroundColor());
        showReadGuide();
        initListeners();
    }

    /**
     * Wires the ad page views, the page touch listener, the catalog drawer and both seek bars;
     * called last in initView so every bound view exists.
     */
    private void initListeners() {
        // The three ad page views report back through AdPageListener, whose onAdsRefresh runs
        // refreshAds here.
        chapterStartADPageView.setOnNextListener(this);
        insertADPageView.setOnNextListener(this);
        verticalModeADPageView.setOnNextListener(this);
        mPageView.setTouchListener(this);
        mDrawLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                // Each time the drawer opens, the download label is refreshed from
                // OfflineDownloadManager's directory for this book and the catalog scrolls to the
                // chapter being read.
                if (book != null) {
                    ChapterDirectory directory = OfflineDownloadManager.getInstance().getDirectory(String.valueOf(book.id));
                    if (directory != null) {
                        if (directory.chapterCounts > 0) {
                            // Shows finished chapters as the total minus the entries still in the
                            // download directory's list, floored at 0; for example 200 chapters
                            // with 50 entries left shows "(150/200)".
                            int lastIndex = Math.max(0, directory.chapterCounts - directory.getData().size());
                            txtDownloadBook.setText(String.format(Locale.CHINA, "下载进度:(%d/%d)", lastIndex, directory.chapterCounts));
                        } else {
                            // A directory with no chapter count yet shows the preparing text.
                            txtDownloadBook.setText("准备中...");
                        }
                    } else {
                        // With no download directory for this book the label offers a full
                        // download.
                        txtDownloadBook.setText("全本下载");
                    }
                }
                // Unlocked while open so the user can swipe the drawer closed.
                mDrawLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                if (pageLoader != null) {
                    int position = pageLoader.getChapterIndex();
                    // Pulls the chapter index back into the adapter's range before scrolling, e.g.
                    // index 120 with 100 items becomes 99, and a negative index becomes 0.
                    if (catalogAdapter != null && position > catalogAdapter.getItemCount()) {
                        position = catalogAdapter.getItemCount() - 1;
                    }
                    if (position < 0) {
                        position = 0;
                    }
                    mRecyclerView.scrollToPosition(position);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                mDrawLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        });

        // Jumps to the chosen page only when the finger is lifted, so dragging does not re-page on
        // every step.
        mNavPageSeek.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (pageLoader != null) {
                    pageLoader.setPage(seekBar.getProgress());
                }
                LogService.enqueue(new LogItem("1004", "2-188"));
            }
        });

        mNavBrightSeek.setOnSeekBarChangeListener(new SimpleSeekListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applies the chosen brightness when the drag ends.
                BrightnessUtil.setBrightness(ReadActivity.this, seekBar.getProgress());
            }
        });
    }

    /**
     * Second setup phase: registers for EventBus, syncs the settings controls, connects PageLoader
     * callbacks and the catalog adapter, starts the refresh loop and ad state, then loads the book
     * from the intent and asks for ad strategies and permissions.
     */
    @Override
    public void initData() {
        userConfig = UserAccount.getInstance();
        // Registered here and unregistered first in onDestroy; onEventBus ignores messages until a
        // book is set.
        EventBus.getDefault().register(this);
        // Runs before pageLoader is assigned, so the line-spacing handlers that its setChecked
        // calls trigger return before reloading chapters.
        refreshNightModeUi();

        // PageLoader belongs to PageView; the activity keeps a reference to receive data and flip
        // callbacks and to drive chapter changes.
        pageLoader = mPageView.getPageLoader();
        pageLoader.setOnDataLoadListener(this);
        pageLoader.setOnCancelFlipListener(this);
        catalogAdapter = new CatalogAdapter(mContext, new ArrayList<>());
        catalogAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // The drawer closes before the chosen catalog position is opened in the loader.
                mDrawLayout.closeDrawers();
                if (pageLoader != null) {
                    pageLoader.openChapterAt(pos);
                }
            }
        });
        // Starts the redraw loop handled by mainHandler.
        mainHandler.sendEmptyMessageDelayed(REFRESH_TIME_MSG, REFRESH_INTERVAL_MS);
        mRecyclerView.setAdapter(catalogAdapter);
        // Runs before loadIntentBook; isAdDue("4") is true only once pageLoader reports a current
        // chapter, so later page callbacks attach the banner ad once a chapter is open.
        refreshAdState();
        loadIntentBook();
        // Requests the per-place strategies that AdManager.getStrategy returns to every due check
        // in this class.
        AdManager.getInstance(this).fetchStrategies();
        TtAdManagerProvider.getAdManager().requestPermissionIfNecessary(this);
    }

    /**
     * Hides the system bars again whenever the window regains focus, for example after a dialog
     * closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) ScreenUtil.setSystemUiVisible(getWindow(), false);
    }

    /**
     * Switches the screen to another book without recreating it: logs reading time and a leave
     * event for the current book, releases the loader, rebuilds ad state and the book from the new
     * intent, and resets the catalog to forward order.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // The leave event is written only for a loaded old book, since it needs the current
        // chapter.
        if (this.book != null && pageLoader != null && pageLoader.isLoaded()) {
            recordReadTime();
            Chapter chapter = pageLoader.getCurCatalog();
            if (chapter != null) {
                LogService.enqueue(LogItem.onLeaveRead(book, chapter));
            }
        }
        super.onNewIntent(intent);
        // setIntent must come before loadIntentBook, which reads the book from getIntent().
        setIntent(intent);
        pageLoader.release();
        catalogAdapter.notifyDataSetChanged();

        refreshAdState();
        loadIntentBook();

        RecyclerView.LayoutManager layoutManager = null;
        if (mRecyclerView != null) {
            layoutManager = mRecyclerView.getLayoutManager();
        }
        // Without a layout manager there is nothing to reset, and readStartTime is then left
        // unchanged.
        if (layoutManager == null) {
            return;
        }
        ((LinearLayoutManager) layoutManager).setReverseLayout(false);
        mCatalogSort.setText("正序");
        mCatalogSort.setCompoundDrawablesWithIntrinsicBounds(R.drawable.list_open_icon_gray, 0, 0, 0);
        mRecyclerView.scrollToPosition(0);
        // Starts a fresh reading interval for the new book.
        readStartTime = TimeUtil.now();
    }

    /**
     * Retry handler: restores the status bar mode, redraws, then runs reloadChapters, which
     * refetches the directory window when the loader's catalog is empty.
     */
    @Override
    public void onRetry() {
        setStatusBarMode(false, false);
        mPageView.refreshPage();
        reloadChapters();
    }

    /**
     * Handles app-wide Message events on the main thread, keyed by what; download cases compare
     * the book id carried in obj with this book, so events for other books change nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(Message message) {
        // Every event is dropped while no book is loaded or the activity is finishing.
        if (book == null || isFinishing()) {
            return;
        }
        switch (message.what) {
            case 2147483610: {
                // obj carries the book id as a String here and in the progress and completion
                // cases.
                String bookId = (String) message.obj;
                if (book != null && String.valueOf(book.id).equals(bookId)) {
                    ToastUtil.show("无更新章节");
                    txtDownloadBook.setText("全本下载");
                }
            }
            break;
            case 2147483611:
            case 2147483614: {
                String bookId = (String) message.obj;
                if (book != null && bookId.equals(String.valueOf(book.id))) {
                    // arg1 and arg2 are shown as done/total, e.g. arg1 30 and arg2 120 show
                    // "(30/120)".
                    txtDownloadBook.setText(String.format(Locale.CHINA, "下载进度:(%d/%d)", message.arg1, message.arg2));
                }
            }
            break;
            case 2147483612: {
                String bookId = (String) message.obj;
                if (book != null && bookId.equals(String.valueOf(book.id))) {
                    ToastUtil.show("下载完成");
                    txtDownloadBook.setText("全本下载");
                }
            }
            break;
            case 2147483613: {
                // obj here is a String array: the book id, then the text to show.
                String[] arr = (String[]) message.obj;
                if (book != null && arr[0].equals(String.valueOf(book.id))) {
                    ToastUtil.show(arr[1]);
                    txtDownloadBook.setText("全本下载");
                }
            }
            break;
            // These two codes are accepted and ignored.
            case 2147483625:
            case 2147483626:
                break;
            case 2147483629: {
                // Logs time read so far, restarts the interval and lets WeekStatistics reset the
                // weekly total if needed.
                flushReadTime();
                readStartTime = TimeUtil.now();
                WeekStatistics.resetWeekReadTimesIfChanged();
            }
            break;
            case 2147483630: {
                // Matches the code checkAppUpdate posts after clearing stored chapters; arg1 holds
                // the book id, and a match reloads the full directory.
                if (book != null && book.id == message.arg1) {
                    addDisposable(DirectoryApi.loadDirectory("" + book.id, 0, -1, catalogSuccessListener, catalogErrorListener));
                }
            }
            break;
            case 2147483632:
                refreshAdState();
                break;
            case 2147483633: {
                ToastUtil.show("免广告已到期");
                refreshAdState();
                // After the expiry toast, ad state is rebuilt and the ads are preloaded again.
                preloadAds();
            }
            break;
            case 2147483634:
                // Tears down every ad object and container.
                clearAllAds();
                break;
            default:
                break;
        }
    }

    /**
     * Merges fresh details into the current book: the first call adopts the object; later calls
     * copy display fields onto the existing instance, which catalogAdapter also holds, and leave
     * the reading position fields untouched.
     */
    public void updateBook(@NonNull Book book) {
        if (this.book == null) {
            this.book = book;
        } else {
            // A changed chapter count means the directory is stale, so the full directory is
            // reloaded and applied through catalogSuccessListener.
            if (this.book.counts != book.counts) {
                this.book.counts = book.counts;
                addDisposable(DirectoryApi.loadDirectory("" + book.id, 0, -1, catalogSuccessListener, catalogErrorListener));
            }
            this.book.title = book.title;
            this.book.cover = book.cover;
            this.book.author = book.author;
            this.book.desc = book.desc;
            this.book.sort = book.sort;
            this.book.isfinish = book.isfinish;
        }
        // The share entry appears once details are known; loadIntentBook hides it for an empty
        // book.
        mNavMenu.setVisibility(View.VISIBLE);
    }

    /**
     * Called by PageLoader as reading progresses: re-checks ads on each call, syncs the catalog
     * highlight and starts the reading interval if none is running.
     */
    @Override
    public void onProgressChanged(int pos, int max) {
        // With ads suppressed everything is torn down; otherwise the banner follows isAdDue("4")
        // and the other ads are preloaded for the new position.
        if (AdStatsReporter.isAdSuppressed()) {
            clearAllAds();
        } else {
            refreshBannerAd();
            preloadAds();
        }
        // The catalog highlight follows the loader's chapter index, and a chapter-change log is
        // written for the chapter getCatalogAt(max + 1) returns; both are skipped when pos equals
        // max.
        if (pos != max && pageLoader != null) {
            catalogAdapter.setCurrentPosition(pageLoader.getChapterIndex());
        }
        if (pos != max && pageLoader != null) {
            Chapter chapter = pageLoader.getCatalogAt(max + 1);
            if (chapter != null) {
                LogService.enqueue(LogItem.onFlipChapter(book, chapter));
            }
        }
        // readStartTime starts at 0, so the first progress report begins timing if no lifecycle
        // call has started it yet.
        if (readStartTime <= 0) {
            readStartTime = TimeUtil.now();
        }
    }

    /**
     * The seek bar's max follows the value PageLoader reports, so onPageRequested can set its
     * progress directly.
     */
    @Override
    public void onPageChanged(int pos) {
        mNavPageSeek.setMax(pos);
    }

    @Override
    public void onPosChanged(int start, int end) {
    }

    @Override
    public void onPageSizeChanged(int mWidth, int mHeight) {
    }

    /**
     * Called by PageLoader when a page is about to be shown; dir becomes the seek bar position and
     * next tells whether the flip goes forward. It picks one surface: at a page end the
     * end-of-chapter slot, elsewhere the cut-page ad if allowed, otherwise the banner. Every path
     * returns true.
     */
    @Override
    public boolean onPageRequested(int dir, boolean next) {
        if (pageLoader != null) {
            // Marks the page as shown before any ad checks.
            pageLoader.onPageShown();
        }
        // Stops any running flip animation before ad views are laid over the page.
        mPageView.abortAnimation();
        mNavPageSeek.setProgress(dir);

        // Shows the VIP limit dialog deferred by onChapterLoaded now that a page is displayed.
        if (pendingVipCheck) {
            pendingVipCheck = false;
            showVipLimitDialog();
        }

        if (AdStatsReporter.isAdSuppressed()) {
            clearAllAds();
            return true;
        }

        // isPageEnd means PageLoader reports the current page ready for the end slot; the cut ad
        // and any earlier end slot are hidden first.
        if (isPageEnd()) {
            hideCutAd();
            hideRewardAds();
            // Going forward the slot is shown at once; going back it waits for the animation to
            // finish and checks isPageEnd again, since the page may have changed by then.
            if (next) {
                showBlankAd();
            } else {
                mPageView.runAfterAnimation(new Runnable() {
                    @Override
                    public void run() {
                        mPageView.abortAnimation();
                        if (isPageEnd()) {
                            showBlankAd();
                        }
                    }
                });
            }
            return true;
        } else {
            // The cut ad is shown only if it is not already visible; returning here leaves the
            // banner untouched for that flip.
            if (isCutAdAllowed()) {
                if (cutADPageView.getVisibility() != View.VISIBLE) {
                    hideRewardAds();
                    showCutAd();
                    return true;
                }
            }
            hideCutAd();
            hideRewardAds();
            // The banner is restored if a full-page ad hid it; otherwise it is attached or removed
            // according to isAdDue("4").
            if (!restoreBannerAd())
                refreshBannerAd();
            return true;
        }
    }

    /**
     * Hides the banner box while a full-page ad covers the reader and pauses the banner ad view;
     * the flag is set even when the box is already hidden, so restoreBannerAd still shows it
     * afterwards.
     */
    private void hideBannerAdForFullScreen() {
        LogUtil.log("广告曝光", "hideReadBannerADWithShowFullScreenAD 1");
        bannerHiddenForFullScreen = true;
        if (mBannerAdBox.getVisibility() == View.VISIBLE) {
            if (bannerAdView != null) {
                LogUtil.log("广告曝光", "hideReadBannerADWithShowFullScreenAD onPause");
                bannerAdView.setVisibility(View.INVISIBLE);
                bannerAdView.pause();
            }
            mBannerAdBox.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Undoes hideBannerAdForFullScreen: shows the box, resumes and shows the banner ad and clears
     * the flag. Returns false when the banner was not hidden that way, letting callers fall back
     * to refreshBannerAd.
     */
    private boolean restoreBannerAd() {
        LogUtil.log("广告曝光", "restoreShowBannerAD  onResume");
        if (bannerHiddenForFullScreen) {
            if (mBannerAdBox.getVisibility() != View.VISIBLE) {
                mBannerAdBox.setVisibility(View.VISIBLE);
            }
            if (bannerAdView != null) {
                LogUtil.log("广告曝光", "restoreShowBannerAD  onResume1");
                bannerAdView.resume();
                bannerAdView.show();
            }
            bannerHiddenForFullScreen = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Called by PageLoader when a chapter finishes loading: fetches the recommendation popup, runs
     * or defers the VIP limit check, then picks the chapter's ad, either a cached full-screen
     * video on a video step chapter, or preparing the full-screen video and, when the loader asks
     * for the user check, the chapter-start insert or a reward video.
     */
    @Override
    public void onChapterLoaded(String name, boolean isEnd, boolean reqUser) {
        if (pageLoader == null) {
            return;
        }
        // Requested on every chapter load; showShieldBookPopup applies the time, frequency and
        // daily limits.
        fetchRecommendPopup();
        boolean isNeedShowAd = false;
        if (reqUser) {
            //加载完成后等待拉起弹窗
            pendingVipCheck = true;
        } else {
            showVipLimitDialog();
        }
        // An ad is wanted when an end-ready page is current for an end load, or when the first
        // page (index 0, or no page yet) is current for a non-end load; a non-end load on page
        // index 2 wants none.
        if ((pageLoader.isCurPageReady() && isEnd) ||
                ((pageLoader.getCurPage() == null || pageLoader.getCurPage().index == 0) && !isEnd)) {
            isNeedShowAd = true;
        }
        if (isNeedShowAd && isFullVideoStep()
                && fullScreenVideoAd != null && fullScreenVideoAd.isCached() && !AdStatsReporter.isAdSuppressed()) {
            // Same call showFullScreenAd makes for a cached video; the reward video is reloaded
            // alongside.
            fullScreenVideoAd.onActivityPause(this);
            if (rewardVideoAd != null) {
                rewardVideoAd.loadAd();
            }
        } else {
            // isFullScreenAdDue is true from one chapter before place "22"'s skip chapter, so the
            // video is requested from then on.
            if (isFullScreenAdDue()) {
                loadFullScreenAd();
            }
            // Insert ads are considered only when place "8" is due and the loader asked for the
            // user check; if no insert can be shown, the reward video is loaded instead.
            if (isAdDue("8")) {
                if (reqUser) {
                    if (isNeedShowAd && showInsertAd(name, isEnd)) {
                        hideRewardAds();
                    } else {
                        if (rewardVideoAd != null) {
                            rewardVideoAd.loadAd();
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts chapter openings per user and, once the count exceeds the limit from preferences at
     * or beyond the limit chapter, shows a non-cancelable dialog offering a reward video or VIP
     * membership.
     */
    private void showVipLimitDialog() {
        // Disabled unless examineStatus, read in loadIntentBook, is 1.
        if (examineStatus != 1) {
            //暂未开启
            return;
        }
        if (AdStatsReporter.isAdSuppressed()) {
            clearAllAds();
            return;
        }
        int limitCounts = IntPreferenceHelper.getInt(userConfig.uid, "KEY_ASTRICT_CHAPTER");
        int limitChapterId = IntPreferenceHelper.getInt(userConfig.uid, "KEY_ASTRICT_CHAPTER_NO");
        // Each call counts one more opening and a pending re-layout cancels that increment.
        // Example: limit 3 and stored count 3: a normal call stores 4 and, since 3 < 4, checks the
        // chapter; after reloadChapters the count stays 3 and no dialog appears.
        int openCountTimes = IntPreferenceHelper.getInt(userConfig.uid, "KEY_COUNT_CHAPTER") + 1;
        if (chapterCountPending) {
            --openCountTimes;
            chapterCountPending = false;
        }
        // Saved on every call, whether or not the dialog appears.
        IntPreferenceHelper.putInt(userConfig.uid, "KEY_COUNT_CHAPTER", openCountTimes);
        if (limitCounts < openCountTimes) {
            // The dialog is also gated by chapter index: with limitChapterId 10 it can appear from
            // index 10 onward.
            if (currentChapterIndex() >= limitChapterId) {
                LogService.enqueue(new LogItem("1004", "1-194", String.valueOf(book.id)));
                if (vipDialog == null) {
                    vipDialog = new ForceVideoAdDialog(this);
                }
                vipDialog.setCancelable(false);
                // The first action, when a reward ad object exists, plays it if cached and closes
                // the dialog; onRewardReached in loadRewardAd then resets the stored count to 1.
                // The second action opens the VIP center with position code "SN402" and leaves the
                // dialog open.
                vipDialog.initView(this, (View view) -> {
                    LogService.enqueue(new LogItem("1004", "2-195", String.valueOf(book.id)));
                    if (rewardVideoAd != null) {
                        if (rewardVideoAd.isAdCached()) {
                            rewardVideoAd.showVideo();
                        }
                        if (vipDialog != null) {
                            vipDialog.dismiss();
                        }
                    }
                }, (View view) -> {
                    LogService.enqueue(new LogItem("1004", "2-196", String.valueOf(book.id)));
                    startActivity(VipCenterActivity.createIntentWithPosition(ReadActivity.this, "SN402"));
                }).show();
            }
        }
    }

    /**
     * Called when reading runs past the last chapter; opens the reading-end screen for this book.
     */
    @Override
    public void onLoadMore() {
        if (book != null) {
            LogService.enqueue(new LogItem("1004", "2-170"));
            startActivity(ReadEndActivity.createIntent(GlobalApp.getContext(), book));
        }
    }

    /**
     * PageView asks for the menu; showSettingsMenu themes it for the current night mode.
     */
    @Override
    public void onMenuOpened() {
        showSettingsMenu();
        LogService.enqueue(new LogItem("1004", "2-171"));
    }

    @Override
    public void reloadChapter() {
        reloadChapters();
    }

    /**
     * Rebuilds visible ad state when an ad page asks for it: runs the deferred VIP check, hides
     * insert pages, shows the end slot at a page end, toggles the cut ad, settles the banner and
     * reloads cut, insert, vertical and reward ads for their next use.
     */
    public void refreshAds() {
        if (AdStatsReporter.isAdSuppressed()) {
            clearAllAds();
        } else {
            if (pendingVipCheck) {
                pendingVipCheck = false;
                showVipLimitDialog();
            }
            hideAllAdViews();
            hideInsertAds();
            if (isPageEnd()) {
                showBlankAd();
            }
            // A visible cut ad is hidden and a hidden one shown, the same toggle onFlipStart uses.
            if (isCutAdAllowed()) {
                if (cutADPageView.getVisibility() != View.VISIBLE) {
                    showCutAd();
                } else {
                    hideCutAd();
                }
            } else {
                hideCutAd();
            }
            if (!restoreBannerAd()) {
                refreshBannerAd();
            }
            // The cut ad reloads only when cut ads are allowed; insert, vertical and reward ads
            // reload whenever they exist.
            if (isCutAdAllowed()) {
                if (cutAdView != null) {
                    cutAdView.load();
                }
            }
            if (insertAdView != null) {
                insertAdView.load();
            }
            if (verticalAdView != null) {
                verticalAdView.load();
            }
            if (rewardVideoAd != null) {
                rewardVideoAd.loadAd();
            }
        }
    }

    @Override
    public void onAdsRefresh() {
        refreshAds();
    }

    /**
     * Once a chapter is loaded, back closes the top-most layer first, in order drawer, guide,
     * settings menu, and only then runs exitReadPage; before loading it leaves directly.
     */
    @Override
    public void onBackPressed() {
        if (pageLoader != null && pageLoader.isLoaded()) {
            if (mDrawLayout.isDrawerOpen(Gravity.START)) {
                mDrawLayout.closeDrawers();
            } else if (guideView != null) {
                removeReadGuide();
            } else if (mSettingsMenu.getVisibility() == View.VISIBLE) {
                mSettingsMenu.setVisibility(View.GONE);
            } else {
                exitReadPage();
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Public check of the settings menu state; isSettingsHidden below is its inverse, used by the
     * background handlers.
     */
    public boolean isSettingsMenuShowing() {
        return mSettingsMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * Detaches the guide from its parent and stores READ_GUIDE false so showReadGuide skips it on
     * later openings.
     */
    private void removeReadGuide() {
        if (guideView != null) {
            ViewGroup parent = (ViewGroup) guideView.getParent();
            if (parent != null) parent.removeView(guideView);
            guideView = null;
        }
        PreferenceUtil.getInstance().putBoolean("READ_GUIDE", false);
    }

    /**
     * Loads the book named by the current intent: drops a directory of another book, clamps the
     * saved order, restores the parent sort id from the local record, fetches details when needed,
     * starts the directory window load and reads the VIP check switch.
     */
    private void loadIntentBook() {
        book = getIntent().getParcelableExtra("book");
        Book oldBook = book;
        // A missing extra stops here with an error toast and leaves book null; onEventBus ignores
        // events in that state.
        if (oldBook == null) {
            ToastUtil.show("参数错误");
            return;
        }
        // Keeps the cached directory only if it belongs to the same book id.
        if (catalogData == null || !String.valueOf(book.id).equals(catalogData.getBookId())) {
            catalogData = null;
        }
        try {
            // Analytics event with the book id; failures are printed and ignored so they cannot
            // stop the load.
            MobclickAgent.onEvent(GlobalApp.getContext(), "umevt_read_book", "" + book.id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Negative saved orders become 0, so loadChapterList starts its window at 0 and looks up
        // order 1.
        book.lastOrder = Math.max(0, book.lastOrder);
        catalogAdapter.setBook(book);//目录标记
        BookRecord bookRecord = GlobalApp.getInstance().getBookRecordDao().get("" + book.id);
        // A negative parent sort id means unknown, so the stored record's value is used when a
        // record exists.
        if (bookRecord != null && book.parent_sortid < 0) {
            book.parent_sortid = bookRecord.getParent_sortid();
        }
        // Details are fetched when the book is empty or has no chapter count; the result arrives
        // through updateBook.
        if (book.isEmpty() || oldBook.counts <= 0) {
            loadBookDetail();
        }
        loadChapterList();
        // The share entry stays hidden for an empty book until updateBook shows it.
        mNavMenu.setVisibility(book.isEmpty() ? View.GONE : View.VISIBLE);
        examineStatus = IntPreferenceHelper.getInt(UserAccount.getInstance().uid, "TO_EXAMINE_STATUS");
    }

    /**
     * Loads a ten-chapter directory window starting three chapters before the saved order, e.g.
     * lastOrder 20 loads from 17 and lastOrder 1 from 0. If the saved chapter is in the window it
     * is opened at once with that partial directory; in every other case, including errors, only
     * the book is passed to PageLoader.
     */
    private void loadChapterList() {
        loadChapters(Math.max(0, book.lastOrder - 3), 10, new Consumer<DirectoryResult>() {
            @Override
            public void accept(DirectoryResult result) throws Exception {
                if (result != null && result.isSuccess()) {
                    List<Chapter> data = result.getData();
                    Chapter chapter;
                    // A saved chapter id is preferred. Otherwise the chapter is looked up by
                    // order, using lastOrder (which holds getChapterIndex()) plus one.
                    if (book.lastId > 0) {
                        chapter = Chapter.createWithId(book.lastId);
                    } else {
                        chapter = Chapter.createWithOrder(book.lastOrder + 1);
                    }
                    // contains and indexOf rely on Chapter's equals, so the window's own entry
                    // replaces the lookup stub before opening.
                    if (data.contains(chapter)) {
                        chapter = data.get(data.indexOf(chapter));
                        applyChapterCatalog(chapter, result.getDirectory());
                        // The server-side update check runs only after a successful first open.
                        checkAppUpdate(book.id, book.recId);
                    } else {
                        if (pageLoader != null && book != null) {
                            pageLoader.setBook(book);
                        }
                    }
                } else {
                    if (pageLoader != null && book != null) {
                        pageLoader.setBook(book);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (pageLoader != null && book != null) {
                    pageLoader.setBook(book);
                }
            }
        });
    }

    /**
     * Sets the catalog header from catalogData: loading text when empty, the list size when the
     * full directory is in, or the server total with a loading note while only a window is
     * present; the adapter is refreshed in every case.
     */
    private void refreshCatalog() {
        ChapterDirectory directory = catalogData;
        if (directory == null || directory.isEmpty()) {
            mCatalogTitle.setText("目录加载中...");
        } else {
            catalogAdapter.setData(directory.getData());
            if (directory.isFullDirLoaded()) {
                // For a complete directory the count is the list size, e.g. 350 entries show
                // "更新至:350章".
                mCatalogTitle.setText(String.format(Locale.CHINA, "更新至:%d章", directory.getData().size()));
            } else {
                // A partial directory shows the server total when it is known, e.g. chapterCounts
                // 350 shows "更新至:350章,加载中.."; a count of 0 shows the plain loading text.
                mCatalogTitle.setText(directory.chapterCounts > 0 ? "更新至:" + directory.chapterCounts + "章,加载中.." : "目录加载中..");
            }
        }
        catalogAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the chapter with the current book and directory; does nothing until a directory has
     * been applied.
     */
    private void openChapter(@NonNull Chapter chapter) {
        ChapterDirectory directory = catalogData;
        if (pageLoader == null || directory == null) {
            return;
        }
        pageLoader.openBook(chapter, book, directory);
    }

    /**
     * Maps the flip mode index to its label: 1 smooth, 2 simulated curl, 3 no animation, and any
     * other index the cover mode.
     */
    private void updateFlipModeText() {
        switch (ReadSettings.flipMode.getIndex()) {
            case 1:
                mNavFlipMode.setText("平滑翻页");
                break;

            case 2:
                mNavFlipMode.setText("仿真翻页");
                break;

            case 3:
                mNavFlipMode.setText("无动画");
                break;

            default:
                mNavFlipMode.setText("覆盖翻页");
                break;

        }
    }

    /**
     * 更新显示状态的view
     */
    private void refreshNightModeUi() {
        // Brings the night mask, labels, font size and checked radio buttons in line with
        // ReadSettings; the background handlers ignore these checks while the settings menu is
        // hidden.
        mNightMask.setVisibility(ReadSettings.isNightMode() ? View.VISIBLE : View.GONE);
        mNavNightMode.setText(ReadSettings.isNightMode() ? "日间模式" : "夜间模式");

        mBannerAdBox.setBackgroundColor(ReadSettings.background.getBackgroundColor());
        mNavFontSize.setText(String.valueOf(ReadSettings.textSize));
        //行间距
        switch (ReadSettings.lineSpacing.getIndex()) {
            case 1:
                mNavLineM.setChecked(true);
                break;

            case 2:
                mNavLineS.setChecked(true);
                break;

            default:
                mNavLineL.setChecked(true);
        }
        //背景色
        switch (ReadSettings.background.getIndex()) {
            case 1:
                mNavBgColor1.setChecked(true);
                break;
            case 2:
                mNavBgColor2.setChecked(true);
                break;
            case 3:
                mNavBgColor3.setChecked(true);
                break;
            case 4:
                mNavBgColor4.setChecked(true);
                break;
            default:
                mNavBgColor0.setChecked(true);
                break;
        }
        updateFlipModeText();
    }

    /**
     * Saves where the reader is: chapter index, chapter id, character position and time go onto
     * book, reading time is logged, and the snapshot from Book.copy is written to the shelf, the
     * local book table and the read-record sync inside an observable. Does nothing unless a
     * non-empty catalog is loaded.
     */
    private void saveReadProgress() {
        if (pageLoader == null || !pageLoader.isLoaded() || pageLoader.isCatalogEmpty()) {
            return;
        }
        book.lastOrder = pageLoader.getChapterIndex();
        book.lastId = pageLoader.getChapterId();
        book.lastPos = pageLoader.getCharPos();
        book.lastDate = TimeUtil.now();
        final Book copy = Book.copy(book);

        // Reading time is logged before the write so the interval ends at the saved moment.
        recordReadTime();
        ApiClient.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // A shelf book also updates the shelf time, notifies the shelf list over EventBus
                // and pushes the shelf; every book is saved to the local table and synced.
                if (BookShelfRepository.isOnShelf(copy.id)) {
                    //如果在书架中,更新数据库
                    BookShelfRepository.saveBooks(java.util.Collections.singletonList(copy));
                    //更新书架最后时间
                    PreferenceUtil.getInstance().putInt("SHELF_TIME", TimeUtil.now());
                    EventBus.getDefault().post(Message.obtain(null, 2147483643));
                    ShelfSyncManager.pushShelf();
                }
                BookShelfDao.saveBook(copy);
                EventBus.getDefault().post(Message.obtain(null, 2147483639));
                ReadRecordSync.sync(copy);
                emitter.onNext(true);
            }
        }).subscribe();
    }

    /**
     * True only when a banner ad view exists and the visible banner box holds an ad view.
     */
    private boolean isBannerVisible() {
        return (bannerAdView != null) && (mBannerAdBox.getVisibility() == View.VISIBLE && mBannerAdBox.hasAdView());
    }

    /**
     * Resumes every existing ad and the page view, hides the night mask and starts a fresh reading
     * interval; suppressed ads are cleared before super.onResume so nothing below resumes them.
     */
    @Override
    protected void onResume() {
        if (AdStatsReporter.isAdSuppressed()) {
            clearAllAds();
        }
        super.onResume();
        // Only a banner that isBannerVisible confirms is resumed and shown.
        if (bannerAdView != null && isBannerVisible()) {
            bannerAdView.resume();
            bannerAdView.show();
        }
        if (rewardVideoAd != null) {
            rewardVideoAd.onResume();
        }
        if (blankAdSlot != null) {
            blankAdSlot.resumeAd();
        }
        if (verticalAdView != null) {
            verticalAdView.resume();
        }
        if (cutAdView != null) {
            cutAdView.resume();
        }
        if (insertAdView != null) {
            insertAdView.resume();
        }
        // The mask is hidden on every resume regardless of night mode.
        mNightMask.setVisibility(View.GONE);
        mPageView.resume();
        readStartTime = TimeUtil.now();
    }

    /**
     * Pauses visible ads, the end slot, the page view and the reward video, then saves progress,
     * which also logs reading time, and restarts the interval.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (insertAdView != null && insertAdView.getVisibility() == View.VISIBLE) {
            insertAdView.pause();
        }
        if (verticalAdView != null && verticalAdView.getVisibility() == View.VISIBLE) {
            verticalAdView.pause();
        }
        if (cutAdView != null && cutAdView.getVisibility() == View.VISIBLE) {
            cutAdView.pause();
        }
        if (bannerAdView != null && isBannerVisible()) {
            bannerAdView.pause();
        }
        if (blankAdSlot != null) {
            blankAdSlot.pauseAd();
        }
        mPageView.pause();
        if (rewardVideoAd != null) {
            rewardVideoAd.onPause();
        }
        // saveReadProgress calls recordReadTime, so time read up to the pause is counted before
        // readStartTime is reset below.
        saveReadProgress();
        readStartTime = TimeUtil.now();
    }

    /**
     * Logs time read since readStartTime, capped at one day, adds it to the weekly total in
     * preferences and restarts the interval. Example: start 1000 and now 1600 log 600 and add 600
     * to WEEK_READ_TIMES.
     */
    private void recordReadTime() {
        if (pageLoader == null || !pageLoader.isLoaded()) {
            return;
        }
        // No running interval means nothing to log.
        if (readStartTime <= 0) {
            return;
        }
        int duration = TimeUtil.now() - readStartTime;
        if (duration <= 0) {
            readStartTime = TimeUtil.now();
            return;
        }
        // Cap of 24 * 60 * 60 = 86400, so a duration of 90000 is logged as 86400.
        int max = 24 * 60 * 60;
        if (duration > max) {
            duration = max;
        }
        LogService.enqueue(LogItem.bookReadTime(book, duration));
        readStartTime = TimeUtil.now();
        int weekTimes = PreferenceUtil.getInstance().getInt("WEEK_READ_TIMES") + duration;
        PreferenceUtil.getInstance().putInt("WEEK_READ_TIMES", weekTimes);
    }

    /**
     * Like recordReadTime but without adding to the weekly total, and when no interval is running
     * it starts one instead of logging; the EventBus tick calls it before the weekly reset.
     */
    private void flushReadTime() {
        if (pageLoader == null || !pageLoader.isLoaded()) {
            return;
        }
        if (readStartTime <= 0) {
            readStartTime = TimeUtil.now();
            return;
        }
        int duration = TimeUtil.now() - readStartTime;
        // A non-positive duration leaves readStartTime unchanged.
        if (duration <= 0) {
            return;
        }
        int max = 24 * 60 * 60;
        if (duration > max) {
            duration = max;
        }
        LogService.enqueue(LogItem.bookReadTime(book, duration));
        readStartTime = TimeUtil.now();
    }

    /**
     * Leaves the reader: an empty book exits at once; a shelf book saves progress, refreshes the
     * shelf and exits; any other book gets AddShelfDialog, whose buttons either leave or add to
     * the shelf and leave, and whose recommendation opens another book in place.
     */
    private void exitReadPage() {
        if (book.isEmpty()) {
            super.onBackPressed();
            return;
        }

        if (BookShelfRepository.isOnShelf(this.book.id)) {
            //更新阅读进度
            BookShelfRepository.saveBooks(java.util.Collections.singletonList(book));
            //更新书架最后时间
            PreferenceUtil.getInstance().putInt("SHELF_TIME", TimeUtil.now());
            ShelfSyncManager.pushShelf();
            //更新列表
            Message msg = Message.obtain();
            msg.what = 2147483643;
            EventBus.getDefault().post(msg);
            // super.onBackPressed is called because this class's onBackPressed would route back
            // into exitReadPage.
            super.onBackPressed();
        } else {
            // The first listener only leaves; the second adds the book to the shelf and then
            // leaves.
            final AddShelfDialog dialog = new AddShelfDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReadActivity.super.onBackPressed();
                    LogService.enqueue(new LogItem("1004", "2-167"));
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookShelfRepository.addBookToShelf(book, null);
                    ReadActivity.super.onBackPressed();
                    LogService.enqueue(new LogItem("1004", "2-166"));
                }
            });
            dialog.setShieldClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index picks from recommendBooks, the same list handed to the dialog
                    // below.
                    int index = dialog.getSelectedIndex();
                    openRecommendBook(recommendBooks.get(index));
                    dialog.dismiss();
                }
            });
            dialog.setBookData(shieldBookShown, book, recommendBooks).show();
            LogService.enqueue(new LogItem("1004", "2-165"));
        }
    }

    /**
     * Either tears down all ads or sets up the banner; the other ads are loaded by preloadAds.
     */
    private void refreshAdState() {
        if (AdStatsReporter.isAdSuppressed()) {
            clearAllAds();
        } else {
            loadBannerAd();
        }
    }

    /**
     * Creates the full-screen video object for place "22" once and requests an ad on every call;
     * its listener callbacks do nothing.
     */
    private void loadFullScreenAd() {
        if (AdStatsReporter.isAdSuppressed()) {
            return;
        }
        if (fullScreenVideoAd == null) {//加载新广告
            fullScreenVideoAd = FullScreenVideoAdView.create(this, "22");
            fullScreenVideoAd.addListener(new FullScreenVideoAdView.VideoAdEventListener() {
                @Override
                public void onReady(AdData data) {
                }

                @Override
                public void onError(AdData adData) {
                }

                @Override
                public void onClose() {
                }

                @Override
                public void onReward(AdData adData) {
                }
            });
        }
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd.requestAd();
        }
    }

    /**
     * Creates the reward video once; the listener is added only on creation so repeated calls do
     * not stack listeners, and every call starts a load.
     */
    private void loadRewardAd() {
        if (AdStatsReporter.isAdSuppressed()) {
            return;
        }
        boolean isNewRewardAd = rewardVideoAd == null;
        if (isNewRewardAd) rewardVideoAd = RewardVideoAdView.createForReadEntry(this);
        if (rewardVideoAd != null) {
            if (isNewRewardAd) rewardVideoAd.addListener(new RewardVideoAdView.RewardAdListener() {
                @Override
                public void onRewardReached(AdData adData, int minute) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // After a reward the chapter-open count goes back to 1, so
                            // showVipLimitDialog starts counting toward the limit again.
                            IntPreferenceHelper.putInt(userConfig.uid, "KEY_COUNT_CHAPTER", 1);
                        }
                    });
                }

                @Override
                public void onPlayFailed(AdData adData, int type, String msg) {
                }

                @Override
                public void onAdExposed(AdData adData) {
                }

                @Override
                public void onLoadFailed(AdData adData, int type, String msg) {
                }

                @Override
                public void onVideoStart(AdData adData) {
                }

                @Override
                public void onAdLoaded(AdData adSlot) {
                }
            });
            rewardVideoAd.loadAd();
        }
    }

    /**
     * Applies the first placeholder image from place "4"'s strategy if any, shows the box, creates
     * the banner ad view once and attaches or removes it by isAdDue("4").
     */
    private void loadBannerAd() {
        AdStrategy adStrategy = AdManager.getStrategy(GlobalApp.getContext(), "4");
        if (adStrategy != null) {
            List<String> imgList = adStrategy.getPlaceHolderImageList();
            if (imgList != null && !imgList.isEmpty()) {
                mBannerAdBox.setPlaceHolder(imgList.get(0));
            }
        }
        mBannerAdBox.setVisibility(View.VISIBLE);
        boolean isDue = isAdDue("4");
        if (bannerAdView == null) {
            bannerAdView = AdView.create(this, "4");
        }
        if (isDue) {
            showBannerAdViewWithPlaceHolder();
        } else {
            hideBannerAdViewWithPlaceHolder();
        }
    }

    /**
     * Same due check as loadBannerAd without creating the view; nothing is attached while
     * bannerAdView is null.
     */
    private void refreshBannerAd() {
        if (isAdDue("4")) {
            showBannerAdViewWithPlaceHolder();
        } else {
            hideBannerAdViewWithPlaceHolder();
        }
    }

    /**
     * Creates the place "17" view once and loads it on each call; skipped while ads are
     * suppressed.
     */
    private void loadVerticalAd() {
        if (AdStatsReporter.isAdSuppressed()) {
            return;
        }
        if (verticalAdView == null) {
            verticalAdView = AdView.create(this, "17");
        }
        verticalAdView.load();
    }

    /**
     * Same pattern for place "8".
     */
    private void loadInsertAd() {
        if (AdStatsReporter.isAdSuppressed()) {
            return;
        }
        if (insertAdView == null) {
            LogUtil.log("MiserAD", "destroy InsertAdView");
            insertAdView = AdView.create(this, "8");
        }
        insertAdView.load();
    }

    /**
     * True when PageLoader reports the current page ready for the end slot; false before the
     * loader exists.
     */
    private boolean isPageEnd() {
        if (pageLoader == null) {
            return false;
        }
        return pageLoader.isCurPageReady();
    }

    private boolean isPageLoaded() {
        if (pageLoader == null) {
            return false;
        }
        return pageLoader.isLoaded();
    }

    /**
     * Cut ads need ads not suppressed and the loader marking the current position as an ad slot.
     */
    private boolean isCutAdAllowed() {
        if (pageLoader == null || AdStatsReporter.isAdSuppressed()) {
            return false;
        }
        return pageLoader.isAdSlot();
    }

    /**
     * Creates the place "24" view once; its listener is set again on each call, and an onShow
     * while cut ads are allowed puts the ad into cutADPageView if that view is hidden.
     */
    private void loadCutAd() {
        if (AdStatsReporter.isAdSuppressed()) {
            return;
        }
        if (cutAdView == null) {
            cutAdView = AdView.create(this, "24");
        }
        if (cutAdView != null) {
            cutAdView.setAdEventListener(new AdEventListener() {
                @Override
                public void onShow() {
                    if (isCutAdAllowed() && cutADPageView.getVisibility() != View.VISIBLE) {
                        showCutAd();
                    }
                }

                @Override
                public void onFinish() {
                }
            });
            cutAdView.load();
        }
    }

    /**
     * Shows the cut ad centred between the header margins when its view is ready; otherwise resets
     * cutADPageView.
     */
    private void showCutAd() {
        if (cutAdView != null && cutAdView.isReady()) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cutADPageView.getLayoutParams();
            // The page is centred, with the header margin on both sides.
            if (lp == null) lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (pageLoader != null) {
                lp.leftMargin = ReadSettings.headerMargin;
                lp.rightMargin = ReadSettings.headerMargin;
                lp.gravity = Gravity.CENTER;
            }
            cutADPageView.setLayoutParams(lp);
            cutADPageView.setVisibility(View.VISIBLE);
            cutADPageView.setData(cutAdView);
        } else {
            cutADPageView.reset();
        }
    }

    private void hideCutAd() {
        if (cutADPageView != null) {
            cutADPageView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the slot preloadAds chose at the end of the page: moves the end box to the page
     * bottom, attaches the slot's ad view and, when the slot asks for it and a reward video is
     * cached, the reward entry too. Without a chosen slot it does nothing.
     */
    private void showBlankAd() {
        LogUtil.log("广告曝光", "showBlankAd 222");
        if (blankAdSlot == null) {
            LogUtil.log("广告曝光", "showBlankAd 00");
            return;
        }
        LogUtil.log("广告曝光", "showBlankAd 11");
        boolean marginsSet = false;
        AdView adView = blankAdSlot.adView;
        if (adView != null) {
            //章节尾广告
            FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) readEndAdBox.getLayoutParams();
            // The top margin equals the bottom of the page's text, so the box starts under the
            // last line.
            flp.topMargin = pageLoader.getCurrentPageBottom();
            flp.leftMargin = 0;
            flp.rightMargin = 0;
            readEndAdBox.setLayoutParams(flp);
            mBlankAdBox.setVisibility(View.VISIBLE);
            // A view can have only one parent, so the ad view is detached from any earlier parent
            // before being added here.
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
            marginsSet = true;
            mBlankAdBox.addAdView(adView);
            adView.show();
        }
        // The reward entry needs a slot that shows rewards and a cached video; otherwise the
        // reward box is hidden and a hidden-entry analytics event is sent.
        if (blankAdSlot.showReward && rewardVideoAd != null && rewardVideoAd.isAdCached()) {
            // The end box position is set here only if the ad view branch above did not already
            // set it.
            if (!marginsSet) {
                //章节尾广告
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) readEndAdBox.getLayoutParams();
                flp.topMargin = pageLoader.getCurrentPageBottom();
                flp.leftMargin = 0;
                flp.rightMargin = 0;
                readEndAdBox.setLayoutParams(flp);
            }
            ViewGroup parent = (ViewGroup) rewardVideoAd.getParent();
            if (parent != null) {
                parent.removeView(rewardVideoAd);
            }
            mReadEndRewardAdBox.addAdView(rewardVideoAd);
            rewardVideoAd.showEntry();
            mReadEndRewardAdBox.setVisibility(View.VISIBLE);
            //上报日志
            MobclickAgent.onEvent(GlobalApp.getInstance(), "umevt_tt_reward_video_view_show");
        } else {
            //上报日志
            MobclickAgent.onEvent(GlobalApp.getInstance(), "umevt_tt_reward_video_view_hide");
            mReadEndRewardAdBox.setVisibility(View.GONE);
        }
        LogUtil.log("广告曝光", "showBlankAd 333");
    }

    /**
     * Shows place "17" by its view mode: full mode resets the page views, calls showFullScreenAd
     * and removes the banner ad; vertical mode fills verticalModeADPageView below the title and
     * hides the banner; other modes use insertADPageView with the reward video when place "17"
     * enables rewards. Returns false, after resetting all three page views, when nothing is shown.
     */
    private boolean showVerticalAd() {
        applyReadBackground();
        AdViewFactory.ViewMode viewMode = verticalAdView != null ? verticalAdView.getViewMode() : null;
        if (viewMode != null) {
            if (viewMode == AdViewFactory.ViewMode.AD_VIEW_MODE_FULL) {
                insertADPageView.reset();
                verticalModeADPageView.reset();
                chapterStartADPageView.reset();
                showFullScreenAd();
                hideBannerAdViewWithPlaceHolder();
                return true;
            } else if (viewMode == AdViewFactory.ViewMode.AD_VIEW_MODE_VERTICAL) {
                if (verticalAdView.isReady()) {
                    insertADPageView.reset();
                    chapterStartADPageView.reset();
                    hideBannerAdForFullScreen();

                    // The top margin is the chapter title height, so the ad sits under the title.
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) verticalModeADPageView.getLayoutParams();
                    if (lp == null) lp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    if (pageLoader != null) lp.topMargin = pageLoader.getTitleHeight();
                    verticalModeADPageView.setLayoutParams(lp);

                    verticalModeADPageView.setVisibility(View.VISIBLE);
                    verticalModeADPageView.setData(verticalAdView);
                    return true;
                } else {
                    insertADPageView.reset();
                    verticalModeADPageView.reset();
                    chapterStartADPageView.reset();
                }
            } else {
                if (verticalAdView.isReady()) {
                    chapterStartADPageView.reset();
                    verticalModeADPageView.reset();

                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) insertADPageView.getLayoutParams();
                    if (lp == null) lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    if (pageLoader != null) lp.topMargin = pageLoader.getTitleHeight();
                    insertADPageView.setLayoutParams(lp);

                    final boolean showReward = isRewardEnabled("17");
                    LogUtil.log("激励广告", "插页位置：" + showReward);

                    insertADPageView.setVisibility(View.VISIBLE);
                    insertADPageView.showAd(verticalAdView, showReward ? rewardVideoAd : null);
                    return true;
                } else {
                    insertADPageView.reset();
                    verticalModeADPageView.reset();
                    chapterStartADPageView.reset();
                }
            }
        } else {
            insertADPageView.reset();
            verticalModeADPageView.reset();
            chapterStartADPageView.reset();
        }
        return false;
    }

    /**
     * True only when the given place's strategy asks for the bottom banner.
     */
    private boolean isBannerAdDue(String str) {
        AdStrategy adStrategy = AdManager.getStrategy(GlobalApp.getContext(), str);
        return (adStrategy != null && adStrategy.isShowBottomBanner());
    }

    /**
     * Due from the strategy's skip chapter onward, e.g. skip 5 is due for sort 5 and later;
     * isAdDue and isFullScreenAdDue start one chapter earlier.
     */
    private boolean isInsertAdDue() {
        AdStrategy adStrategy = AdManager.getStrategy(GlobalApp.getContext(), "8");
        if (pageLoader != null) {
            Chapter chapter = pageLoader.getCurCatalog();
            return ((chapter != null && adStrategy != null) && chapter.sort >= adStrategy.getSkipChapter());
        }
        return false;
    }

    private boolean isFullScreenAdDue() {
        AdStrategy adStrategy = AdManager.getStrategy(GlobalApp.getContext(), "22");
        if (pageLoader != null) {
            Chapter chapter = pageLoader.getCurCatalog();
            return ((chapter != null && adStrategy != null) && chapter.sort >= adStrategy.getSkipChapter() - 1);
        }
        return false;
    }

    /**
     * Due from one chapter before the skip chapter: skip 5 makes sort 4 and later due. False when
     * the loader, current chapter or strategy is missing.
     */
    private boolean isAdDue(String str) {
        AdStrategy adStrategy = AdManager.getStrategy(GlobalApp.getContext(), str);
        if (pageLoader != null) {
            Chapter chapter = pageLoader.getCurCatalog();
            return ((chapter != null && adStrategy != null) && chapter.sort >= adStrategy.getSkipChapter() - 1);
        }
        return false;
    }

    /**
     * True on every step-th chapter counted from the skip chapter: skip 5 and step 3 match sort 5,
     * 8, 11. Java's % keeps the sign, so earlier chapters such as sort 2 ((2 - 5) % 3 == 0) match
     * too; a step of 0 or less never matches.
     */
    private boolean isFullVideoStep() {
        AdStrategy adStrategy = AdManager.getStrategy(GlobalApp.getContext(), "22");
        if (pageLoader != null && adStrategy != null) {
            if (adStrategy.isShowFullVideo()) {
                Chapter chapter = pageLoader.getCurCatalog();
                if (chapter != null) {
                    int step = adStrategy.getFullVideoSkipChapter();
                    Log.e("TEST", "step:" + step + " skip: " + adStrategy.getSkipChapter() + " sort:" + chapter.sort);
                    return step > 0 && (chapter.sort - adStrategy.getSkipChapter()) % step == 0;
                }
            }
        }
        return false;
    }

    /**
     * True when the place's strategy has an available plan carrying recommend data; preloadAds
     * then adds the recommend height.
     */
    private boolean hasAvailablePlan(String placeId) {
        AdStrategy adStrategy = AdManager.getStrategy(GlobalApp.getContext(), placeId);
        if (adStrategy != null) {
            AdData adData = adStrategy.getAvailablePlan();
            return (adData != null && adData.getRecommend() != null);
        }
        return false;
    }

    /**
     * Reads the place strategy's reward video switch.
     */
    private boolean isRewardEnabled(String placeId) {
        AdStrategy adStrategy = AdManager.getStrategy(GlobalApp.getContext(), placeId);
        return (adStrategy != null && adStrategy.isShowRewardVideo());
    }

    /**
     * Clears the end-of-chapter ad and reward boxes and starts loading the next reward video.
     */
    private void hideRewardAds() {
        if (rewardVideoAd != null) {
            rewardVideoAd.loadAd();
        }
        mBlankAdBox.clearAdViews();
        mBlankAdBox.setVisibility(View.GONE);

        if (rewardVideoAd != null) {
            mReadEndRewardAdBox.removeAdView(rewardVideoAd);
        }
        mReadEndRewardAdBox.setVisibility(View.GONE);
    }

    public boolean isChapterStartAdShowing() {
        return chapterStartADPageView != null && chapterStartADPageView.getVisibility() == View.VISIBLE;
    }

    /**
     * With a cached video, calls onActivityPause on it and returns true; otherwise returns false
     * so callers know nothing was shown.
     */
    private boolean showFullScreenAd() {
        if (fullScreenVideoAd != null && fullScreenVideoAd.isCached()) {
            fullScreenVideoAd.onActivityPause(this);
            return true;
        }
        return false;
    }

    /**
     * Shows place "8" at a chapter start by its view mode: full mode hands over to
     * showFullScreenAd; vertical mode fills verticalModeADPageView under the title and hides the
     * banner; other modes show the chapter-start page with the chapter name, the end flag and, if
     * place "8" enables rewards, the reward video. Returns true only if something was shown; with
     * ads suppressed it clears them and returns false.
     */
    private boolean showInsertAd(String name, boolean isEnd) {
        if (AdStatsReporter.isAdSuppressed()) {
            clearAllAds();
        } else {
            applyReadBackground();
            AdViewFactory.ViewMode viewMode = insertAdView != null ? insertAdView.getViewMode() : null;
            if (viewMode != null) {
                if (viewMode == AdViewFactory.ViewMode.AD_VIEW_MODE_FULL) {
                    insertADPageView.reset();
                    verticalModeADPageView.reset();
                    chapterStartADPageView.reset();
                    hideBannerAdViewWithPlaceHolder();
                    return showFullScreenAd();
                } else if (viewMode == AdViewFactory.ViewMode.AD_VIEW_MODE_VERTICAL) {
                    if (insertAdView.isReady()) {
                        insertADPageView.reset();
                        chapterStartADPageView.reset();

                        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) verticalModeADPageView.getLayoutParams();
                        if (lp == null) lp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        if (pageLoader != null) lp.topMargin = pageLoader.getTitleHeight();
                        // Side margins are zeroed so the vertical page spans the full width.
                        lp.leftMargin = 0;
                        lp.rightMargin = 0;
                        hideBannerAdForFullScreen();
                        verticalModeADPageView.setLayoutParams(lp);

                        verticalModeADPageView.setVisibility(View.VISIBLE);
                        verticalModeADPageView.setData(insertAdView);
                        return true;
                    } else {
                        insertADPageView.reset();
                        verticalModeADPageView.reset();
                        chapterStartADPageView.reset();
                    }
                } else {
                    if (insertAdView.isReady()) {
                        insertADPageView.reset();
                        verticalModeADPageView.reset();
                        final boolean showReward = isRewardEnabled("8");
                        chapterStartADPageView.showAd(isEnd, name, insertAdView, showReward ? rewardVideoAd : null);
                        chapterStartADPageView.setVisibility(View.VISIBLE);
                        return true;
                    } else {
                        insertADPageView.reset();
                        verticalModeADPageView.reset();
                        chapterStartADPageView.reset();
                    }
                }
            } else {
                insertADPageView.reset();
                verticalModeADPageView.reset();
                chapterStartADPageView.reset();
            }
        }
        return false;
    }

    /**
     * Shows the settings menu themed for night or day and titled with the book name, or empty text
     * without one.
     */
    private void showSettingsMenu() {
        mSettingsMenu.setVisibility(View.VISIBLE);
        if (ReadSettings.isNightMode()) {
            applyNightTheme();
        } else {
            applyDayTheme();
        }
        if (book != null && book.title != null) {
            txtMenuTitle.setText(book.title);
        } else {
            txtMenuTitle.setText("");
        }
    }

    /**
     * Fetches book details by id and recommendation id; a "SN000" reply with status 1 stores the
     * parent sort id in the local record, creating one with update time -1 if needed, then merges
     * the details through updateBook.
     */
    public void loadBookDetail() {
        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "wid", book.id);
        JsonUtil.put(params, "rec_id", book.recId);
        ApiClient.request("/index/work/info", ApiClient.buildParams("/index/work/info", ApiClient.encode(params)))
                .subscribe(new ApiCallback<String>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        addDisposable(disposable);
                    }

                    @Override
                    public void onNext(String response) {
                        JSONObject jo = JsonUtil.parse(response);
                        if ("SN000".equals(ServerHelper.handleServerNo(jo))) {
                            JSONObject resultData = JsonUtil.getObject(jo, "ResultData");
                            if (JsonUtil.getInt(resultData, "status") == 1) {
                                Book detail = RecommendParser.parseBook(JsonUtil.getObject(resultData, "info"));
                                if (detail != null) {
                                    BookRecord record = GlobalApp.getInstance().getBookRecordDao().get("" + detail.id);
                                    if (record != null) {
                                        record.setParent_sortid(detail.parent_sortid);
                                    } else {
                                        record = BookRecord.create("" + detail.id, -1L, detail.parent_sortid);
                                    }
                                    GlobalApp.getInstance().getBookRecordDao().save(record);
                                    updateBook(detail);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Requests count chapters from index start for the current book; a count of -1 is used
     * elsewhere for the full directory. The subscription is kept with addDisposable.
     */
    private void loadChapters(int start, int count, @NonNull Consumer<DirectoryResult> onSuccess,
                              @NonNull Consumer<Throwable> onError) {
        addDisposable(DirectoryApi.loadDirectory(String.valueOf(book.id), start, count, onSuccess, onError));
    }

    /**
     * Re-lays out or reloads after a setting change or retry: an empty catalog refetches the
     * directory window as loadChapterList does, without the update check; otherwise
     * PageLoader.saveState is called and a DirectoryLoadException from it is only printed.
     * chapterCountPending is set first, even when the loader is missing.
     */
    private void reloadChapters() {
        chapterCountPending = true;
        if (pageLoader == null) {
            return;
        }
        if (pageLoader.isCatalogEmpty()) {
            loadChapters(Math.max(0, book.lastOrder - 3), 10, new Consumer<DirectoryResult>() {
                @Override
                public void accept(DirectoryResult result) throws Exception {
                    if (result != null && result.isSuccess()) {
                        List<Chapter> data = result.getData();
                        Chapter chapter;
                        if (book.lastId > 0) {
                            chapter = Chapter.createWithId(book.lastId);
                        } else {
                            chapter = Chapter.createWithOrder(book.lastOrder + 1);
                        }
                        if (data.contains(chapter)) {
                            chapter = data.get(data.indexOf(chapter));
                            applyChapterCatalog(chapter, result.getDirectory());
                        } else {
                            if (pageLoader != null && book != null) {
                                pageLoader.setBook(book);
                            }
                        }
                    } else {
                        if (pageLoader != null && book != null) {
                            pageLoader.setBook(book);
                        }
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    if (pageLoader != null && book != null) {
                        pageLoader.setBook(book);
                    }
                }
            });
        } else {
            try {
                if (pageLoader == null) {
                    return;
                }
                pageLoader.saveState();
            } catch (DirectoryLoadException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both key directions go to PageView, and its result is returned as whether the event was
     * handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mPageView.handleKeyEvent(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mPageView.handleKeyEvent(keyCode, event);
    }

    /**
     * Replaces the directory, hands it to the loader and adapter, and refreshes the header; a null
     * directory still clears catalogData.
     */
    private void applyCatalog(ChapterDirectory data) {
        synchronized (this) {
            catalogData = data;
        }
        if (data != null) {
            pageLoader.setCatalog(data);
            catalogAdapter.setData(data.getData());
        }
        refreshCatalog();
    }

    private void syncBookToLoader() {
        if (pageLoader == null) {
            return;
        }
        pageLoader.setBook(book);
    }

    /**
     * Stores the directory window, opens the saved chapter with it and updates the header; when
     * the window is not the full directory, the full one is requested and later replaces it
     * through catalogSuccessListener and applyCatalog.
     */
    private void applyChapterCatalog(@NonNull Chapter chapter, ChapterDirectory data) {
        synchronized (this) {
            catalogData = data;
        }
        if (data != null) {
            catalogAdapter.setData(data.getData());
        }
        // openChapter reads catalogData, so the assignment above must come first.
        openChapter(chapter);
        refreshCatalog();
        //处理未加载完成的列表
        if (data != null && !data.isFullDirLoaded()) {
            addDisposable(DirectoryApi.loadDirectory(data.getBookId(), 0, -1, catalogSuccessListener, catalogErrorListener));
        }
    }

    /**
     * Hands only the book to the loader, the fallback when no directory could be used.
     */
    private void resetPageLoader() {
        if (pageLoader != null) {
            pageLoader.setBook(book);
        }
    }

    /**
     * Shows the first-run guide until READ_GUIDE is false; inflating with the main layout as root
     * attaches it at once, and any touch on it removes it for good.
     */
    private void showReadGuide() {
        if (PreferenceUtil.getInstance().getBoolean("READ_GUIDE", true)) {
            FrameLayout mainLayout = (FrameLayout) findViewById(R.id.read_main);
            // inflate with a root returns the root, so findViewById picks the guide out of the
            // attached layout.
            guideView = LayoutInflater.from(GlobalApp.getContext()).inflate(R.layout.layout_read_guide, mainLayout)
                    .findViewById(R.id.ReadGuide);
            guideView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    removeReadGuide();
                    // Returning true consumes the touch so it does not reach the page underneath.
                    return true;
                }
            });
        }
    }

    /**
     * At the start of a flip the cut ad toggles, shown when hidden and hidden when shown, and is
     * hidden when cut ads are not allowed.
     */
    @Override
    public void onFlipStart() {
        if (isCutAdAllowed()) {
            if (cutADPageView.getVisibility() != View.VISIBLE) {
                showCutAd();
            } else {
                hideCutAd();
            }
        } else {
            hideCutAd();
        }
    }

    /**
     * A cancelled flip reloads the cut ad when allowed, as onFlipEnd does.
     */
    @Override
    public void onFlipCancel() {
        if (isCutAdAllowed()) {
            if (cutAdView != null) {
                cutAdView.load();
            }
        }
    }

    @Override
    public void onFlipEnd() {
        if (isCutAdAllowed()) {
            if (cutAdView != null) {
                cutAdView.load();
            }
        }
    }

    /**
     * Slot chosen by preloadAds for the end-of-chapter space; showBlankAd shows it, onResume and
     * onPause drive it, and it is released before each new choice and by clearAllAds and
     * onDestroy.
     */
    AdSlot blankAdSlot = null;

    /**
     * Prepares ads for the coming pages: releases the previous end slot, loads the cut ad and,
     * when due, the full-screen video, picks the first candidate slot that fits the page's
     * remaining height, creates its ad view, then loads reward and insert ads when needed.
     */
    public void preloadAds() {
        if (blankAdSlot != null) {
            blankAdSlot.releaseAd();
        }
        blankAdSlot = null;
        if (pageLoader == null) {
            return;
        }
        loadCutAd();
        LogUtil.log("激励广告", "广告预加载章节内切页...");
        boolean inChapterAd = isFullScreenAdDue();
        boolean inChapterVideo = isAdDue("23");
        // Reward variants are offered only when the place is due and its strategy enables rewards.
        boolean showRewardAd19 = isAdDue("19") && isRewardEnabled("19");
        boolean showRewardAd18 = isAdDue("18") && isRewardEnabled("18");
        if (inChapterAd) {
            loadFullScreenAd();
        }
        List<AdSlot> slots = new ArrayList<>();
        slots.clear();
        int slotHeight;
        //规定坑位
        if (isAdDue("19")) {
            // Base height for place 19 is 312, plus 36 when its strategy has a plan with recommend
            // data. That gives 348 or 312, and AdSlot.create adds 56 for the reward variant.
            slotHeight = (hasAvailablePlan("19") ? recommendExtraHeight : 0) + place19Height;
            // Candidates are listed as "19" with reward, "19", "18" with reward, "18", then the
            // place-less reward slot, which runs from the largest height down, so the largest slot
            // that fits is chosen.
            if (showRewardAd19) {
                slots.add(AdSlot.create(slotHeight, "19", true));
            }
            slots.add(AdSlot.create(slotHeight, "19", false));//无激励坑位
        }
        if (isAdDue("18")) {
            // Same sizing for place "18": 79 or 115 dp, plus 56 for the reward variant.
            slotHeight = (hasAvailablePlan("18") ? recommendExtraHeight : 0) + place18Height;
            if (showRewardAd18) {
                slots.add(AdSlot.create(slotHeight, "18", true));
            }
            slots.add(AdSlot.create(slotHeight, "18", false));//无激励坑位

        }
        if (inChapterVideo) {
            // A slot with no place, base height 0 and the reward entry, so it needs just over 56
            // dp of free space.
            slots.add(AdSlot.create(0, null, true));
        }
        // Converted to dp to compare with the dp heights above. Example: 200 dp free with a plan
        // for "19" but none for "18": 404 and 348 do not fit, while 135 for "18" with reward does,
        // so that slot is chosen.
        int availableHeight = DisplayUtil.px2dp(pageLoader.getRemainingHeight());//可用高度
        for (AdSlot slot : slots) {
            // The comparison is strict: a slot exactly as tall as the free space is skipped.
            if (slot.maxHeight < availableHeight) {
                blankAdSlot = slot;
                break;
            }
        }
        if (blankAdSlot != null) {
            // An ad view is created for the slot's place unless it is the place-less reward slot,
            // for which isAvailable is true.
            if (!blankAdSlot.isAvailable()) {
                AdView mBlankAdView = AdView.create(this, blankAdSlot.placeId);
                blankAdSlot.adView = mBlankAdView;
                mBlankAdView.resume();
                mBlankAdView.load();
            }
        } else {
            LogUtil.log("激励广告", "无适用组合：");
        }
        // enableReward18Ad holds place "17"'s reward flag and enableReward19Ad place "8"'s; the
        // reward video loads when the chosen slot shows rewards or either place enables them.
        boolean enableReward18Ad = isRewardEnabled("17");
        boolean enableReward19Ad = isRewardEnabled("8");
        // && binds tighter than ||, so this reads (slot exists and shows rewards) or place "17" or
        // place "8".
        if (blankAdSlot != null && blankAdSlot.showReward || enableReward18Ad || enableReward19Ad) {
            loadRewardAd();
            LogUtil.log("激励广告", "广告预加载激励...");
        }
        // The insert ad is preloaded from one chapter before place "8"'s skip chapter.
        if (isAdDue("8")) {
            loadInsertAd();
            LogUtil.log("激励广告", "广告预加载章节首页...");
        }
        LogUtil.log("激励广告", "广告预加载Over...");
    }

    /**
     * One candidate end-of-chapter ad slot: its total height in dp, ad place, ad view and whether
     * it also shows the reward entry.
     */
    public static final class AdSlot {
        /**
         * Total height in dp including the reward entry; preloadAds picks a slot only when this is
         * below the free space.
         */
        int maxHeight;
        String placeId = null;
        AdView adView;
        boolean showReward;

        boolean isAvailable() {
            // True only for a slot without a place id that shows the reward entry, the one made by
            // create(0, null, true); preloadAds creates no AdView for it.
            return TextUtils.isEmpty(this.placeId) && this.showReward;
        }

        /**
         * margin is the base height and the reward entry adds 56, e.g. create(312, "19", true)
         * gives maxHeight 368.
         */
        public static AdSlot create(int margin, String placeId, boolean showReward) {
            AdSlot slot = new AdSlot();
            slot.placeId = placeId;
            slot.maxHeight = margin + (showReward ? rewardEntryHeight : 0);
            slot.showReward = showReward;
            return slot;
        }

        @Override
        public String toString() {
            return "位置：" + placeId + (showReward ? "显示激励" : "不显示激励") + "最大高度:" + maxHeight;
        }

        /**
         * Slot methods are synchronized on the slot, so resume, pause and release on one slot do
         * not interleave.
         */
        public synchronized void resumeAd() {
            if (adView != null) {
                adView.resume();
            }
        }

        /**
         * Pauses only a visible ad view.
         */
        public synchronized void pauseAd() {
            if (adView != null && adView.getVisibility() == View.VISIBLE) {
                adView.pause();
            }
        }

        /**
         * Detaches the ad view from any parent before destroying it and drops the reference, so
         * later calls on this slot do nothing.
         */
        public synchronized void releaseAd() {
            if (adView != null) {
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adView.destroy();
            }
            adView = null;
        }
    }

    /**
     * Asks the server for a content update of the book at most once per ten minutes per book; a
     * changed update time clears the stored chapters and posts an event that makes onEventBus
     * reload the full directory.
     */
    public void checkAppUpdate(int bookId, String recId) {
        final BookRecord record = GlobalApp.getInstance().getBookRecordDao().get("" + bookId);
        // Out of date when there is no record or the last sync time plus 600000 ms has passed,
        // e.g. a sync 5 minutes ago skips the request.
        boolean isOut = record == null || record.getLast_sync_time() + 10 * 60 * 1000 <= System.currentTimeMillis();
        if (!isOut) {
            return;
        }
        JSONObject paramJson = JsonUtil.newObject();
        JsonUtil.put(paramJson, "wid", bookId);
        JsonUtil.put(paramJson, "rec_id", recId);
        String params = ApiClient.encode(paramJson);
        Map<String, String> publicParams = ApiClient.buildParams("/index/work/app_update_work", params);
        ApiClient.getInstance().post("/index/work/app_update_work", publicParams).subscribeOn(Schedulers.io()).subscribe(new ApiCallback<String>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(String data) {
                JSONObject resultData = null;
                JSONObject resp = JsonUtil.parse(data);
                String serverNo = ServerHelper.handleServerNo(resp);
                if ("SN000".equals(serverNo)) {
                    resultData = JsonUtil.getObject(resp, "ResultData");
                    int status = JsonUtil.getInt(resultData, "status");
                    if (status == 1) {
                        int updateTime = JsonUtil.getInt(resultData, "update_time");
                        BookRecord currentRecord = record;
                        boolean needClear = false;
                        // A book without a record gets a new one with the server's update time and
                        // no cache clear.
                        if (currentRecord == null) {
                            currentRecord = BookRecord.create("" + bookId, updateTime, -1);
                        } else {
                            // A differing update time marks the stored chapters stale; the update
                            // time and sync time are saved either way.
                            if (currentRecord.getUpdate_time() != updateTime) {
                                needClear = true;
                            }
                            currentRecord.setUpdate_time(updateTime);
                            currentRecord.setLast_sync_time(System.currentTimeMillis());
                        }
                        GlobalApp.getInstance().getBookRecordDao().save(currentRecord);
                        if (needClear) {
                            //handle clear
                            ChapterStorage.clearBook(String.valueOf(bookId));
                            // arg1 carries the book id that onEventBus compares with the open
                            // book.
                            Message message = Message.obtain(null, 2147483630);
                            message.arg1 = bookId;
                            EventBus.getDefault().post(message);
                        }
                    }
                }
            }
        });
    }

    /**
     * Pauses the banner ad and removes it from the box; the box's own visibility and placeholder
     * are left as they are.
     */
    private void hideBannerAdViewWithPlaceHolder() {
        LogUtil.log("广告曝光", "hideBannerAdViewWithPlaceHolder");
        if (bannerAdView != null) {
            LogUtil.log("广告曝光", "hideBannerAdViewWithPlaceHolder1 onPause");
            bannerAdView.pause();
            if (mBannerAdBox != null) {
                mBannerAdBox.removeAdView(bannerAdView);
            }
        }
    }

    /**
     * Adds the banner ad only if the box holds no ad view, then resumes and shows it.
     */
    private void showBannerAdViewWithPlaceHolder() {
        if (bannerAdView != null) {
            if (!mBannerAdBox.hasAdView()) {
                mBannerAdBox.addAdView(bannerAdView);
            }
            bannerAdView.resume();
            bannerAdView.show();
            LogUtil.log("广告曝光", "showBannerAdViewWithPlaceHolder  onResume");
        }
    }

    /**
     * Hides the insert and vertical page views without resetting them.
     */
    private void hideInsertAds() {
        if (insertADPageView != null) {
            insertADPageView.setVisibility(View.GONE);
        }
        if (verticalModeADPageView != null) {
            verticalModeADPageView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the insert ad view and the vertical page, and resets and hides the chapter-start page.
     */
    private void hideAllAdViews() {
        if (insertAdView != null) {
            insertAdView.setVisibility(View.GONE);
        }
        if (chapterStartADPageView != null) {
            chapterStartADPageView.reset();
            chapterStartADPageView.setVisibility(View.GONE);
        }
        if (verticalModeADPageView != null) {
            verticalModeADPageView.setVisibility(View.GONE);
        }
    }

    /**
     * Destroys and drops the banner ad and hides the box; loadBannerAd creates a new one when ads
     * return.
     */
    private synchronized void hideBannerForVip() {
        LogUtil.log("广告曝光", "hideBannerViewForVIP 1");
        if (bannerAdView != null) {
            bannerAdView.destroy();
            mBannerAdBox.removeAdView(bannerAdView);
        }
        bannerAdView = null;
        mBannerAdBox.setVisibility(View.GONE);
    }

    /**
     * Full teardown used whenever ads are suppressed: dismisses the VIP dialog, destroys and nulls
     * every ad object and hides every ad container; the load methods create new objects on demand
     * afterwards.
     */
    private void clearAllAds() {
        hideBannerForVip();
        if (vipDialog != null) {
            vipDialog.dismiss();
        }
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd.pauseAd();
            fullScreenVideoAd.destroyAd();
        }
        fullScreenVideoAd = null;
        if (rewardVideoAd != null) {
            rewardVideoAd.onPause();
            rewardVideoAd.destroy();
        }
        rewardVideoAd = null;
        if (blankAdSlot != null) {
            blankAdSlot.releaseAd();
        }
        blankAdSlot = null;
        if (verticalAdView != null) {
            verticalAdView.destroy();
        }
        verticalAdView = null;
        if (cutAdView != null) {
            cutAdView.destroy();
        }
        cutAdView = null;
        if (insertAdView != null) {
            insertAdView.destroy();
        }
        insertAdView = null;

        mBlankAdBox.clearAdViews();
        mBlankAdBox.setVisibility(View.GONE);
        mReadEndRewardAdBox.setVisibility(View.GONE);

        if (cutADPageView != null) {
            cutADPageView.setVisibility(View.GONE);
        }
        if (insertADPageView != null) {
            insertADPageView.setVisibility(View.GONE);
        }
        if (verticalModeADPageView != null) {
            verticalModeADPageView.setVisibility(View.GONE);
        }
        if (chapterStartADPageView != null) {
            chapterStartADPageView.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the server for the recommendation popup with empty parameters; a reply without
     * ResultData goes to onError, and a "SN000" reply with status 1 goes to showShieldBookPopup.
     */
    private void fetchRecommendPopup() {
        String params = "";
        Map<String, String> paramsNew = ApiClient.buildParams("/index/recommend/book_popup", params);
        ApiClient.request("/index/recommend/book_popup", paramsNew).subscribe(new ApiObserver<String>() {

            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(String s) {
                JSONObject jso = JsonUtil.parse(s);
                if (JsonUtil.getObject(jso, "ResultData") == null) {
                    onError(new Throwable());
                    return;
                }
                ShieldBookBean shieldBookBean = new Gson().fromJson(s, ShieldBookBean.class);
                if ("SN000".equals(shieldBookBean.ServerNo)) {
                    ShieldBookBean.ResultDataBean data = shieldBookBean.ResultData;
                    if (data.status == 1) {
                        showShieldBookPopup(data);
                    }
                }
            }
        });
    }

    /**
     * Stores the recommended books and shows the popup only when the current time is inside the
     * config window, the chapter is past no_show, the spacing time has passed and today's count is
     * below day_times. The count resets when the stored time is on another day; each showing
     * raises it and sets the next allowed time from bt_time.
     */
    private void showShieldBookPopup(ShieldBookBean.ResultDataBean data) {
        shieldBookShown = false;
        ShieldBookBean.ResultDataBean.RecommendDataBean rb = data.recommend_data;
        // An empty or missing list keeps the previous recommendBooks and leaves shieldBookShown
        // false.
        if (rb.list != null && rb.list.size() > 0) {
            recommendBooks.clear();
            // clear empties the old list object; the field then points at the server's list.
            recommendBooks = rb.list;
            ShieldBookBean.ResultDataBean.ConfigBean config = data.config;
            int now = TimeUtil.now();
            if (now >= config.start_time && now <= config.end_time) {
                shieldBookShown = true;
                // Chapter index + 1 is the chapter number, so no_show "3" allows the popup from
                // index 3, the fourth chapter, onward; no_show and day_times arrive as strings and
                // are parsed here.
                if (pageLoader.getChapterIndex() + 1 > Integer.parseInt(config.no_show) &&
                        now >= ShieldBookPrefs.getShieldSpace()) {
                    if (ShieldBookPrefs.getShieldCount() < Integer.parseInt(data.config.day_times)) {
                        // The count is zeroed when the stored time falls on another day than now,
                        // then checked again against day_times.
                        if (!TimeUtil.isSameDay(String.valueOf(now), ShieldBookPrefs.getShieldTime())) {
                            ShieldBookPrefs.saveShieldCount(0);
                        }
                        if (ShieldBookPrefs.getShieldCount() < Integer.parseInt(data.config.day_times)) {
                            shieldBookPop = new ShieldBookPop(this, recommendBooks, data.config.pop_time);
                            shieldBookPop.setOnPopClickListener(new ShieldBookPop.OnPopClickListener() {
                                @Override
                                public void onPopClick(int position) {
                                    openRecommendBook(recommendBooks.get(position));
                                    shieldBookPop.dismiss();
                                }
                            });
                            shieldBookPop.setAnimationStyle(R.style.BottomSheetDialogAnimation);
                            shieldBookPop.show();
                            ShieldBookPrefs.setShieldSpaceMinutes(data.config.bt_time);
                            ShieldBookPrefs.saveShieldCount(ShieldBookPrefs.getShieldCount() + 1);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches details for the chosen book and, on a "SN000" reply with status 1, switches the
     * screen to it by passing a fresh intent to onNewIntent; its onError does nothing.
     */
    public synchronized void openRecommendBook(ShieldBookBean.ResultDataBean.RecommendDataBean.ListBean listBean) {
        JSONObject params = JsonUtil.newObject();
        JsonUtil.put(params, "wid", listBean.wid);
        JsonUtil.put(params, "rec_id", "");
        String paramsStr = ApiClient.encode(params);
        Map<String, String> map = ApiClient.buildParams("/index/work/info", paramsStr);
        ApiClient.getInstance().post("/index/work/info", map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                addDisposable(disposable);
            }

            @Override
            public void onNext(String response) {
                JSONObject jo = JsonUtil.parse(response);
                String res = ServerHelper.handleServerNo(jo);
                if ("SN000".equals(res)) {
                    JSONObject resultData = JsonUtil.getObject(jo, "ResultData");
                    int status = JsonUtil.getInt(resultData, "status");
                    if (status == 1) {
                        JSONObject unload = JsonUtil.getObject(resultData, "info");
                        Book tempBook = RecommendParser.parseBook(unload);
                        // Calling onNewIntent directly logs the old book's time and leave event
                        // and loads the new book in this instance.
                        onNewIntent(ReadActivity.createIntent(ReadActivity.this, tempBook));
                    }
                } else {
                    ApiClient.handleErrorCode(res);
                    onError(new Throwable());
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Flips the catalog order by reversing the layout; the label and icon follow, and the list
     * jumps to the last adapter position when reversed or the first when forward.
     */
    @OnClick(R.id.catalogSort)
    public void catalogSort() {
        RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }

        LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
        manager.setReverseLayout(!manager.getReverseLayout());
        boolean isReverse = manager.getReverseLayout();
        mCatalogSort.setText(isReverse ? "倒序" : "正序");
        mCatalogSort.setCompoundDrawablesWithIntrinsicBounds(isReverse ? R.drawable.list_close_icon_gray : R.drawable.list_open_icon_gray, 0, 0, 0);
        mRecyclerView.scrollToPosition(isReverse ? catalogAdapter.getItemCount() - 1 : 0);
    }

    /**
     * Starts a full download for a signed-in user, or asks to sign in; a download already pending
     * for this book is ignored.
     */
    @OnClick(R.id.txt_download)
    public void downloadBook() {
        if (book == null) return;
        LogService.enqueue(new LogItem("1004", "2-183", String.valueOf(book.id)));
        if (!UserAccount.isCuidEmpty()) {
            String bookId = "" + book.id;
            if (OfflineDownloadManager.getInstance().isPending(bookId)) {
                return;
            }
            txtDownloadBook.setText("准备下载...");
            if (pageLoader != null) {
                ChapterDirectory directory = pageLoader.getCatalog();
                // Only a complete directory is handed to the download manager, rebuilt with
                // ChapterDirectory.create; a partial one is passed as null.
                if (directory != null && !directory.isFullDirLoaded()) {
                    directory = null;
                } else {
                    directory = directory != null ? ChapterDirectory.create(directory.getBookId(), directory.getLast_updatetime(), directory.getData(), directory.chapterCounts) : null;
                }
                OfflineDownloadManager.getInstance().addTask(book, directory);
            } else {
                OfflineDownloadManager.getInstance().addTask(book, null);
            }
        } else {
            // Without a cuid a login dialog is shown, and its buttons only log.
            new LoginDialog(this, new LoginDialog.OnActionListener() {
                @Override
                public void onConfirm() {
                    LogService.enqueue(new LogItem("1004", "2-185", String.valueOf(book.id)));
                }

                @Override
                public void onCancel() {
                    LogService.enqueue(new LogItem("1004", "2-184", String.valueOf(book.id)));
                }
            }).show();
        }
    }

    /**
     * Closes the settings menu and resets it to the navigation panel for the next opening; also
     * clears ads if they have become suppressed.
     */
    @OnClick(2131230900)
    public void dismissMenu() {
        mSettingsMenu.setVisibility(View.GONE);
        mNavPanel.setVisibility(View.VISIBLE);
        mSettingsPanel.setVisibility(View.GONE);
        if (AdStatsReporter.isAdSuppressed()) {
            clearAllAds();
        }
    }

    /**
     * Runs the same exit path as back.
     */
    @OnClick(R.id.navBack)
    public void navBack() {
        dismissMenu();
        exitReadPage();
    }

    /**
     * Opens the chapter error report with the current chapter id and index.
     */
    @OnClick(R.id.navError)
    public void navError() {
        dismissMenu();
        if (pageLoader != null) {
            startActivity(ReportChapterErrorActivity.createIntent(mContext, book, pageLoader.getChapterId(), pageLoader.getChapterIndex()));
            LogService.enqueue(new LogItem("1004", "2-176"));
        } else {
            ToastUtil.show(ToastUtil.TYPE_ERROR, "参数错误！");
        }
    }

    @OnClick(R.id.navNoAd)
    public void navNoAd() {
        dismissMenu();
        LogService.enqueue(new LogItem("1004", "2-180"));
        startActivity(VipCenterActivity.createIntent(mContext));
    }

    @OnClick(R.id.navMenu)
    public void navMenu() {
        // Shares a link built from the book id, the current chapter id (-1 without a loader), the
        // fixed value 10 and the channel.
        dismissMenu();
        //点击分享
        String url = "http://share.example" + String.format(Locale.getDefault(), "/sc/share/content/wid/%d/cid/%d/pack/%d/cl/%s", book.id
                , (pageLoader != null ? pageLoader.getChapterId() : -1)
                , 10, ChannelUtil.getChannel());
        com.umeng.socialize.media.UMWeb shareMedia = new com.umeng.socialize.media.UMWeb(url);
        //设置标题
        shareMedia.setTitle("《" + book.title + "》好书分享");
        //设置缩略图
        shareMedia.setThumb(new com.umeng.socialize.media.UMImage(mContext, book.cover));
        //设置描述
        shareMedia.setDescription("我发现了一本有趣的小说，快来陪我一起看哇~");
        ShareHelper.share(this, 2, book.id, shareMedia);

        LogService.enqueue(new LogItem("1004", "2-172"));
    }

    /**
     * Previous and next chapter need both loader and directory; the click is logged either way.
     */
    @OnClick(R.id.navPre)
    public void navPre() {
        dismissMenu();
        if (catalogData != null && pageLoader != null) {
            pageLoader.prevChapter();
        }
        LogService.enqueue(new LogItem("1004", "2-187"));
    }

    @OnClick(R.id.navNext)
    public void navNext() {
        dismissMenu();
        if (catalogData != null && pageLoader != null) {
            pageLoader.nextChapter();
        }
        LogService.enqueue(new LogItem("1004", "2-189"));
    }

    @OnClick(R.id.navCatalog)
    public void navCatalog() {
        dismissMenu();
        mDrawLayout.openDrawer(Gravity.START);
        LogService.enqueue(new LogItem("1004", "2-190"));
    }

    /**
     * Toggles night mode and checks the matching background button, 0 for day and 4 for night;
     * when the settings menu is visible that check also runs navBgColor0 or navBgColor4, which
     * apply the same mode.
     */
    @OnClick(R.id.navNightMode)
    public void navNightMode() {
        if (ReadSettings.isNightMode()) {
            ReadSettings.setNightMode(false);
            mNavBgColor0.setChecked(true);
            applyDayTheme();
            if (pageLoader != null && pageLoader.isLoaded()) {
                mPageView.refreshPage();
            }
        } else {
            ReadSettings.setNightMode(true);
            mNavBgColor4.setChecked(true);
            applyNightTheme();
            // Night mode also recolours the ad page backgrounds.
            applyReadBackground();
            if (pageLoader != null && pageLoader.isLoaded()) {
                mPageView.refreshPage();
            }
        }
        mNavNightMode.setText(ReadSettings.isNightMode() ? "日间模式" : "夜间模式");
        LogService.enqueue(new LogItem("1004", "2-191"));
    }

    /**
     * Swaps the navigation panel for the settings panel inside the menu; dismissMenu swaps them
     * back.
     */
    @OnClick(R.id.navSettings)
    public void showSettingsPanel() {
        mNavPanel.setVisibility(View.GONE);
        mSettingsPanel.setVisibility(View.VISIBLE);
        LogService.enqueue(new LogItem("1004", "2-192"));
    }

    @OnClick(R.id.navDetail)
    public void navDetail() {
        dismissMenu();
        startActivity(BookDetailActivity.createIntent(mContext, book));
        LogService.enqueue(new LogItem("1004", "2-193"));
    }

    /**
     * A smaller font re-lays out the chapter through reloadChapters; unlike navLarger this does
     * not wait for the loader to be loaded.
     */
    @OnClick(R.id.navSmaller)
    public void navSmaller() {
        // decreaseTextSize returns false at its limit, leaving the label and layout alone.
        if (ReadSettings.decreaseTextSize()) {
            mNavFontSize.setText(String.valueOf(ReadSettings.textSize));
            if (pageLoader == null) {
                return;
            }
            reloadChapters();
        }
    }

    @OnClick(R.id.navLarger)
    public void navLarger() {
        if (ReadSettings.increaseTextSize()) {
            mNavFontSize.setText(String.valueOf(ReadSettings.textSize));

            if (pageLoader == null || !pageLoader.isLoaded()) {
                return;
            }
            reloadChapters();
        }
    }

    /**
     * Advances the flip mode by one index; updateFlipModeText shows the cover label for any index
     * other than 1 to 3, and a loaded page resets its mode and redraws.
     */
    @OnClick(R.id.navFlipMode)
    public void navFlipMode() {
        ReadSettings.setFlipMode(ReadSettings.flipMode.getIndex() + 1);
        updateFlipModeText();
        if (pageLoader != null && pageLoader.isLoaded()) {
            mPageView.resetPageMode();
            mPageView.refreshPage();
        }
    }

    /**
     * Only the checked=true call acts, so unchecking the previous spacing button does nothing.
     */
    @OnCheckedChanged(R.id.navLineL)
    public void navLineL(boolean checked) {
        if (checked) {
            ReadSettings.setLineSpacing(0);

            if (pageLoader == null || !pageLoader.isLoaded()) {
                return;
            }
            reloadChapters();
        }
    }

    @OnCheckedChanged(R.id.navLineM)
    public void navLineM(boolean checked) {
        if (checked) {
            ReadSettings.setLineSpacing(1);
            if (pageLoader == null || !pageLoader.isLoaded()) {
                return;
            }
            reloadChapters();
        }
    }

    @OnCheckedChanged(R.id.navLineS)
    public void navLineS(boolean checked) {
        if (checked) {
            ReadSettings.setLineSpacing(2);
            if (pageLoader == null || !pageLoader.isLoaded()) {
                return;
            }
            reloadChapters();
        }
    }

    @OnCheckedChanged(R.id.navBgColor0)
    public void navBgColor0(boolean checked) {
        // Acts only while the settings menu is visible, so programmatic checks made while it is
        // hidden, as in refreshNightModeUi, do not change settings.
        if (checked && !isSettingsHidden()) {
            ReadSettings.setNightMode(false);
            ReadSettings.setBackground(0);
            applyDayTheme();
            if (pageLoader != null && pageLoader.isLoaded()) {
                mPageView.refreshPage();
            }
        }
    }

    private boolean isSettingsHidden() {
        return mSettingsMenu.getVisibility() != View.VISIBLE;
    }

    /**
     * Unlike navBgColor0, backgrounds 1 to 3 also recolour the ad page views.
     */
    @OnCheckedChanged(R.id.navBgColor1)
    public void navBgColor1(boolean checked) {
        if (checked && !isSettingsHidden()) {
            ReadSettings.setNightMode(false);
            ReadSettings.setBackground(1);
            applyDayTheme();
            applyReadBackground();
            if (pageLoader != null && pageLoader.isLoaded()) {
                mPageView.refreshPage();
            }
        }
    }

    @OnCheckedChanged(R.id.navBgColor2)
    public void navBgColor2(boolean checked) {
        if (checked && !isSettingsHidden()) {
            ReadSettings.setNightMode(false);
            ReadSettings.setBackground(2);
            applyDayTheme();
            applyReadBackground();
            if (pageLoader != null && pageLoader.isLoaded()) {
                mPageView.refreshPage();
            }
        }
    }

    @OnCheckedChanged(R.id.navBgColor3)
    public void navBgColor3(boolean checked) {
        if (checked && !isSettingsHidden()) {
            ReadSettings.setNightMode(false);
            ReadSettings.setBackground(3);
            applyDayTheme();
            applyReadBackground();
            if (pageLoader != null && pageLoader.isLoaded()) {
                mPageView.refreshPage();
            }
        }
    }

    @OnCheckedChanged(R.id.navBgColor4)
    public void navBgColor4(boolean checked) {
        // Background 4 is the night choice: it turns night mode on without calling setBackground.
        if (checked && !isSettingsHidden()) {
            ReadSettings.setNightMode(true);
            applyNightTheme();
            applyReadBackground();
            if (pageLoader != null && pageLoader.isLoaded()) {
                mPageView.refreshPage();
            }
        }
    }

    /**
     * Gives the three ad page views the reading background colour.
     */
    private void applyReadBackground() {
        chapterStartADPageView.setBackgroundColor(ReadSettings.background.getBackgroundColor());
        verticalModeADPageView.setBackgroundColor(ReadSettings.background.getBackgroundColor());
        insertADPageView.setBackgroundColor(ReadSettings.background.getBackgroundColor());
    }

    /**
     * Recolours the menu parts, divider lines, texts, ad boxes and page seek bar for night mode
     * and shows the catalog cover view.
     */
    private void applyNightTheme() {
        readCategoryRootCoverView.setVisibility(View.VISIBLE);
        int settingBg = getResources().getColor(R.color.read_menu_normal_night_mode_color);
        // Parts 1 and 4 are RadiusTextViews, which take the colour through
        // setBackgroundColorStyle.
        mSettingPart1.setBackgroundColorStyle(settingBg);
        mSettingPart2.setBackgroundColor(settingBg);
        mSettingPart3.setBackgroundColor(settingBg);
        mSettingPart4.setBackgroundColorStyle(settingBg);
        mSettingPart5.setBackgroundColor(settingBg);
        mSettingPart6.setBackgroundColor(settingBg);
        mSettingPart7.setBackgroundColor(settingBg);
        mSettingPart8.setBackgroundColor(settingBg);
        mTopNavPanel.setBackgroundColor(settingBg);
        int divideline = getResources().getColor(R.color.read_menu_normal_night_mode_divideline_color);
        mSettingDivideLine1.setBackgroundColor(divideline);
        mSettingDivideLine2.setBackgroundColor(divideline);
        mSettingDivideLine3.setBackgroundColor(divideline);
        mSettingDivideLine4.setBackgroundColor(divideline);

        int highlightColor = getResources().getColor(R.color.read_menu_normal_item_highlight_night_mode_text_color);
        mNavFlipMode.setTextSelectedColorStyle(highlightColor);
        mNavFontSize.setTextColor(highlightColor);
        int color = getResources().getColor(R.color.read_menu_normal_item_night_mode_text_color);
        mNavNightMode.setTextColor(color);
        mNavSettings.setTextColor(color);
        mNavDetail.setTextColor(color);
        mNavCatalog.setTextColor(color);
        txtMenuTitle.setTextColor(color);

        mBlankAdBox.refreshNightMode();
        mBannerAdBox.refreshNightMode();
        mBannerAdBox.setBackgroundColor(ReadSettings.background.getBackgroundColor());
        ((LayerDrawable) mNavPageSeek.getProgressDrawable()).getDrawable(1).setColorFilter(0xff402f3e, PorterDuff.Mode.SRC);
        // The seek bar's progress layer, index 1 of its LayerDrawable, and its thumb get fixed
        // colour filters; getThumb exists only from API 16, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mNavPageSeek.getThumb().setColorFilter(0xff4e4e4e, PorterDuff.Mode.SRC);
        }
        mNavPageSeek.invalidate();
    }

    /**
     * Day counterpart of applyNightTheme: hides the cover view and applies the normal colours to
     * the same views.
     */
    private void applyDayTheme() {
        readCategoryRootCoverView.setVisibility(View.GONE);
        int settingBg = getResources().getColor(R.color.read_menu_normal_bg_color);
        mSettingPart1.setBackgroundColorStyle(settingBg);
        mSettingPart2.setBackgroundColor(settingBg);
        mSettingPart3.setBackgroundColor(settingBg);
        mSettingPart4.setBackgroundColorStyle(settingBg);
        mSettingPart5.setBackgroundColor(settingBg);
        mSettingPart6.setBackgroundColor(settingBg);
        mSettingPart7.setBackgroundColor(settingBg);
        mSettingPart8.setBackgroundColor(settingBg);
        mTopNavPanel.setBackgroundColor(settingBg);
        int divideline = getResources().getColor(R.color.read_menu_normal_divideline_color);
        mSettingDivideLine1.setBackgroundColor(divideline);
        mSettingDivideLine2.setBackgroundColor(divideline);
        mSettingDivideLine3.setBackgroundColor(divideline);
        mSettingDivideLine4.setBackgroundColor(divideline);

        int highlightColor = getResources().getColor(R.color.read_menu_normal_item_highlight_color);
        mNavFlipMode.setTextSelectedColorStyle(highlightColor);
        mNavFontSize.setTextColor(highlightColor);
        int color = getResources().getColor(R.color.read_menu_normal_item_text_color);
        mNavNightMode.setTextColor(color);
        mNavSettings.setTextColor(color);
        mNavDetail.setTextColor(color);
        mNavCatalog.setTextColor(color);
        txtMenuTitle.setTextColor(color);

        mBlankAdBox.refreshNightMode();
        mBannerAdBox.refreshNightMode();
        mBannerAdBox.setBackgroundColor(ReadSettings.background.getBackgroundColor());
        ((LayerDrawable) mNavPageSeek.getProgressDrawable()).getDrawable(1).setColorFilter(0xffff7e00, PorterDuff.Mode.SRC);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mNavPageSeek.getThumb().setColorFilter(0xffff7e00, PorterDuff.Mode.SRC);
        }
        mNavPageSeek.invalidate();
    }

    /**
     * Tears down in order: EventBus first so no events arrive midway, then the dialog, popup,
     * refresh handler and all ads, the leave log and loader release for a loaded book, the ad page
     * views and the page view; fields are nulled before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        if (vipDialog != null) {
            vipDialog.dismiss();
        }
        if (shieldBookPop != null) {
            shieldBookPop.dismiss();
        }
        if (bannerAdView != null) {
            bannerAdView.destroy();
        }
        if (mainHandler != null) {
            // Removes all pending refresh messages so the loop cannot fire after destruction.
            mainHandler.removeCallbacksAndMessages(null);
        }
        mainHandler = null;
        bannerAdView = null;
        if (rewardVideoAd != null) {
            rewardVideoAd.destroy();
        }
        rewardVideoAd = null;
        if (insertAdView != null) {
            insertAdView.destroy();
        }
        insertAdView = null;
        if (verticalAdView != null) {
            verticalAdView.destroy();
        }
        verticalAdView = null;
        if (cutAdView != null) {
            cutAdView.destroy();
        }
        cutAdView = null;
        if (blankAdSlot != null) {
            blankAdSlot.releaseAd();
        }
        blankAdSlot = null;
        // The leave event needs a loaded book, and the loader is released here only in that case.
        if (book != null && pageLoader != null && pageLoader.isLoaded()) {
            Chapter chapter = pageLoader.getCurCatalog();
            if (chapter != null) {
                LogService.enqueue(LogItem.onLeaveRead(book, chapter));
            }
            pageLoader.release();
        }
        if (chapterStartADPageView != null) {
            chapterStartADPageView.release();
        }
        chapterStartADPageView = null;
        if (verticalModeADPageView != null) {
            verticalModeADPageView.release();
        }
        verticalModeADPageView = null;
        if (cutADPageView != null) {
            cutADPageView.release();
        }
        cutADPageView = null;
        if (insertADPageView != null) {
            insertADPageView.release();
        }
        insertADPageView = null;
        if (fullScreenVideoAd != null) {
            fullScreenVideoAd.destroyAd();
        }
        fullScreenVideoAd = null;
        mPageView.release();
        catalogData = null;

        book = null;
        mPageView = null;
        super.onDestroy();
    }

    /**
     * 0 when there is no loader.
     */
    private int currentChapterIndex() {
        return pageLoader != null ? pageLoader.getChapterIndex() : 0;
    }

    /**
     * While the recommendation popup is showing, every touch to the activity is swallowed, so the
     * page behind it cannot be flipped.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (shieldBookPop != null && shieldBookPop.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
