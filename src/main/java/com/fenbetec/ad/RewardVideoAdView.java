/*
 * Hosts a reward video ad for one position. init looks up the position's AdStrategy through
 * AdManager, loadAd takes an available plan from it, and bindAdData builds a provider controller
 * and starts it loading. The controller calls back through AdListener, and those callbacks mark
 * exposure on the AdData, report statistics and pass events on to RewardAdListeners. A load
 * failure is handled on the main thread by dropping the bound plan and binding a spare one from
 * the strategy. Instances come from the static factories, which run init, and destroy tears
 * everything down once.
 */
package com.fenbetec.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.fenbetec.ad.api.AdViewFactory;
import com.fenbetec.ad.base.AdController;
import com.fenbetec.ad.base.AdListener;
import com.fenbetec.ad.toutiao.TtRewardVideoAd;
import com.fenbetec.ad.view.RewardVideoAdPresenter;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.util.LogUtil;
import com.pelsatra.reader.util.ToastUtil;

import java.util.HashSet;
import java.util.Set;

public class RewardVideoAdView extends FrameLayout implements AdListener {

    public interface RewardAdListener {
        void onAdLoaded(AdData data);

        void onRewardReached(AdData data, int minute);

        void onLoadFailed(AdData data, int code, String message);

        void onAdExposed(AdData data);

        void onPlayFailed(AdData data, int code, String message);

        void onVideoStart(AdData data);
    }

    /**
     * Being a set, it notifies a listener registered twice only once. Each dispatch loops over an
     * array copy, so the set can change during a callback without breaking the loop.
     */
    private Set<RewardAdListener> listeners = new HashSet<>();

    protected final String adPosId;

    protected AdStrategy adPlanSource;
    /**
     * Reward minutes parsed from the bound plan's additionInfo, passed to onRewardReached and
     * reportRewardAdShown.
     */
    protected int minute = 0;

    /**
     * Controller for the bound plan. It is null when nothing is bound or when the plan's provider
     * and type have no renderer.
     */
    AdController adRenderer;
    protected AdData adData;
    protected Activity activity;

    protected Handler handler;
    /**
     * Set by init and cleared by destroy, so destroy runs its teardown only once.
     */
    protected boolean started = false;
    protected boolean resumed = true;

    public int getMinute() {
        return minute;
    }

    protected RewardVideoAdView setMinute(int minute) {
        this.minute = minute;
        return this;
    }


    protected RewardVideoAdView(@NonNull Activity context, @NonNull String adPosId) {
        super(context);
        activity = context;
        this.adPosId = adPosId;
    }

    public static RewardVideoAdView create(@NonNull Activity context) {
        return createWithPosId(context, "21");
    }

    /**
     * Builds the ReadEntryRewardVideoAdView subclass instead, then runs the same init as the other
     * factories.
     */
    public static RewardVideoAdView createForReadEntry(@NonNull Activity activity) {
        RewardVideoAdView rewardVideoAdView = new ReadEntryRewardVideoAdView(activity);
        rewardVideoAdView.init();
        return rewardVideoAdView;
    }

    public static RewardVideoAdView createWithPosId(@NonNull Activity context,
                                                    @NonNull String adPosId) {
        RewardVideoAdView rewardVideoAdView = new RewardVideoAdView(context, adPosId);
        rewardVideoAdView.init();
        return rewardVideoAdView;
    }


    protected final synchronized void setAdPlanSource(@NonNull AdStrategy adPlanSource) {
        this.adPlanSource = adPlanSource;
    }

    /**
     * The handler is bound to the main looper, so fallback work posted from onAdFailed runs on
     * the UI thread whatever thread the callback came from. The strategy lookup can leave
     * adPlanSource null; loadAd, onPause and onResume try it again.
     */
    protected void init() {
        started = true;
        resumed = false;
        handler = new Handler(Looper.getMainLooper());
        loadAdPlanSource();
    }

    /**
     * Reports the reward end for the current plan before checking readiness. The report is
     * therefore sent even when show is skipped because the controller is not ready.
     */
    public void showVideo() {
        if (adData != null) {
            AdStatistics.reportRewardEnd(adData);
        }
        if (adRenderer != null && adRenderer.isReady()) {
            adRenderer.show();
        }
    }

    /**
     * Shows this view as the entry to the reward video (e.g. in the reader's chapter-end box) and
     * refreshes its offer of ad-free minutes.
     */
    public void showEntry() {
        setVisibility(VISIBLE);
        setMinute(getMinute());
    }

    /**
     * Leaves adPlanSource unchanged when AdManager or the strategy is missing. The inner lock is
     * the same monitor, re-entered.
     */
    private void loadAdPlanSource() {
        synchronized (this) {
            AdManager adManager = AdManager.getInstance(GlobalApp.getApp());
            if (adManager != null) {
                AdStrategy adPlanSource = adManager.findStrategy(adPosId);
                if (adPlanSource != null) {
                    synchronized (this) {
                        this.adPlanSource = adPlanSource;
                    }
                }
            }
        }
    }

    public void clearAd() {
        releaseAdData();
    }

    /**
     * recycle clears isBindView, which isAvailable requires, so the plan can be offered again. The
     * controller is released after the plan, and both fields end null.
     */
    protected synchronized void releaseAdData() {
        if (GlobalApp.isDebug && adData != null) {
            LogUtil.log("广告曝光" + adData.id, AdStatistics.getPositionName(adPosId) + " 销毁");
        }

        if (adData != null) {
            adData.recycle();
        }
        adData = null;


        if (adRenderer != null) {
            adRenderer.release();
        }
        adRenderer = null;
    }

    public synchronized void addListener(RewardAdListener listener) {
        if (listener == null || listeners == null) {
            return;
        }

        listeners.add(listener);
    }


    /**
     * Order matters. An already exposed plan is dropped first, so a shown video is not reported as
     * cached. A ready controller, or one still loading, ends the call. Only then is a fresh plan
     * taken, and an empty strategy releases whatever is bound.
     */
    public synchronized void loadAd() {
        if (adData != null && adData.isExposed()) {
            LogUtil.log("激励广告" + adData.id, "激励广告-广告清除已缓存数据...");
            releaseAdData();
        }

        if (isAdCached()) {
            return;
        }

        if (adData != null && adRenderer != null && adRenderer.isLoading()) {
            return;
        }

        if (adPlanSource == null) {
            loadAdPlanSource();
        }

        if (adPlanSource != null) {
            AdData data = adPlanSource.getAvailablePlan();
            if (data != null) {
                if (adData != null) {
                    LogUtil.log("激励广告" + adData.id, "激励广告绑定数据...:" + data.id);
                }
                bindAdData(data);
            } else {
                if (adData != null) {
                    LogUtil.log("激励广告" + adData.id, "激励广告无可用计划...:");
                }
                releaseAdData();
            }
        } else {
            if (adData != null) {
                LogUtil.log("激励广告" + adData.id, "激励广告无可用计划...:");
            }
            releaseAdData();
        }
    }


    /**
     * A purely numeric additionInfo sets minute, e.g. "30" gives 30; a value past int range fails
     * parseInt and leaves minute unchanged. Any previous controller is released before a new one
     * is built, and load is skipped when the new controller already reports ready.
     */
    public synchronized void bindAdData(@NonNull AdData data) {
        if (data == null) {
            return;
        }

        adData = data;


        String additionInfo = adData.additionInfo;
        if (!TextUtils.isEmpty(additionInfo) && TextUtils.isDigitsOnly(additionInfo)) {
            try {
                int m = Integer.parseInt(additionInfo);
                minute = m;
                setMinute(m);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (adRenderer != null) {
            adRenderer.getAdData();
            adRenderer.release();
            adRenderer = null;
        }

        if (adRenderer == null) {
            adRenderer = buildRenderer(activity, this, adData);
        }

        if (adRenderer != null) {
            // Any nonzero debugMode on the plan turns on the controller's debug mode.
            adRenderer.setDebugMode(adData.getDebugMode() != 0);
        }


        if (adRenderer != null && !adRenderer.isReady()) {
            adRenderer.load();
        }
    }

    public synchronized void onPause() {
        resumed = false;
        if (adPlanSource == null) {
            loadAdPlanSource();
        }

        if (adRenderer != null) {
            adRenderer.onHide();
        }
    }

    public synchronized void onResume() {
        resumed = true;
        if (adPlanSource == null) {
            loadAdPlanSource();
        }

        if (adRenderer != null) {
            adRenderer.onResume();
        }
    }

    public String getAdPosId() {
        return adPosId;
    }


    /**
     * The listener is removed before release so the controller no longer calls back into this
     * view. Pending handler work, such as a spare-ad fallback, is dropped before the fields are
     * nulled.
     */
    public synchronized void destroy() {
        if (!started) {
            return;
        }
        started = false;

        if (adPlanSource != null) {
            adPlanSource.destroy();
        }

        if (adRenderer != null) {
            adRenderer.removeListener(this);
            adRenderer.release();
        }
        adRenderer = null;

        if (adData != null) {
            adData.recycle();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        listeners.clear();

        handler = null;
        activity = null;
        adData = null;
        adPlanSource = null;

        System.gc();
    }


    /**
     * Cached means a controller exists and reports ready; the debug logs do not affect the result.
     */
    public synchronized boolean isAdCached() {
        if (GlobalApp.isDebug) {
            if (adData != null) {
                LogUtil.log("广告曝光" + adData.adPosId, " 激励视频: -缓存状态：" + (adRenderer != null && adRenderer.isReady()));
            } else {
                LogUtil.log("广告曝光", " 激励视频: -缓存状态：失败");
            }
        }
        return adRenderer != null && adRenderer.isReady();
    }


    protected void setAdData(@NonNull AdData data) {
        if (data == null) {
            return;
        }

    }


    /**
     * Only Toutiao with adType 6 and GDT with adType 14 get a controller, and the plan is marked
     * bound only then. Any other combination returns null, so bindAdData loads nothing.
     */
    private static AdController buildRenderer(Activity context, RewardVideoAdView view, AdData adData) {
        AdController adRender = null;
        if (adData == null) {
            return adRender;
        }

        if (adData.adCid == AdViewFactory.COMPANY_TOUTIAO && adData.adType == 6) {
            TtRewardVideoAd ttRewardAd = TtRewardVideoAd.create(context, view, adData);
            adData.setBindView(true);
            ttRewardAd.addListener(view);
            adRender = ttRewardAd;
        } else if (adData.adCid == AdViewFactory.COMPANY_GDT && adData.adType == 14) {
            RewardVideoAdPresenter gdtRewardAd = RewardVideoAdPresenter.create(context, view, adData);
            adData.setBindView(true);
            gdtRewardAd.addListener(view);
            adRender = gdtRewardAd;
        }

        return adRender;
    }

    /**
     * Starts the plan's exposure timer and counts the exposure once. Later show callbacks for an
     * already exposed plan only log.
     */
    @Override
    public void onAdShow(AdData adData) {
        if (adData != null) {
            if (!adData.isExposed()) {
                adData.startExpose();
                exposeAd();
            }
        }

        if (GlobalApp.isDebug && adRenderer != null) {
            LogUtil.log("广告曝光" + adRenderer.getAdData().id, "自渲染 激励视频: " + adRenderer.getAdData().id + " -缓存状态：" + (adRenderer != null && adRenderer.isReady()));
        }
    }

    /**
     * Sends AdStatistics.reportRewardClicked for the bound plan, and nothing when no plan is
     * bound.
     */
    public void reportExposure(){
        if (adData != null){
            AdStatistics.reportRewardClicked(adData);
        }
    }

    /**
     * A click on a plan that was never shown also starts and counts its exposure.
     */
    @Override
    public void onAdClick(AdData adData) {
        if (adData == null) {
            return;
        }

        if (adData != null) {
            AdStatsReporter.reportSplashClick(adData);
        }
        AdStatistics.reportAdClick(adPosId, adData);
        if (!adData.isExposed()) {
            adData.startExpose();
            exposeAd();
        }
    }

    @Override
    public void onAdLoaded(AdData adData) {
        AdStatistics.reportAdLoaded(adPosId, adData);

        if (GlobalApp.isDebug && adData != null) {
            LogUtil.log("广告曝光" + adData.id, AdStatistics.getPositionName(adPosId) + " 加载数据成功：" + adData.adMediaId);
        }

        for (RewardAdListener l : listeners.toArray(new RewardAdListener[0])) {
            l.onAdLoaded(adData);
        }
    }

    /**
     * Listeners hear of the failure at once. The fallback is posted to the main thread after
     * earlier posts are cleared, so only the newest failure triggers a spare load.
     */
    @Override
    public void onAdFailed(final AdData adData, int code, String message) {
        if (adData == null) {
            return;
        }

        AdManager.logMessage("adMediaId:" + adPosId + " adData:" + adData.id + " loadFailedCnt:");

        if (adData != null) {
            AdStatsReporter.onAdLoadFailed(adData, code, message);
        }

        for (RewardAdListener l : listeners.toArray(new RewardAdListener[0])) {
            l.onLoadFailed(adData, code, message);
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (handler != null) {
            // Drop the failed plan on the main thread and fall back to a spare one
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // This release applies only when the failed plan is the bound one. loadSpareAd
                    // then releases whatever is bound anyway before binding a spare.
                    if (adData != null && adData.equals(RewardVideoAdView.this.adData)
                            && adData.isBindView()) {
                        releaseAdData();
                    }

                    loadSpareAd(adData);
                }
            });
        }


        if (GlobalApp.isDebug && adData != null) {
            LogUtil.log("广告曝光" + adData.id, AdStatistics.getPositionName(adPosId) + " 加载数据失败：" + message + " " + adData.adMediaId);
        }
    }

    /**
     * Needs a strategy; with none, nothing changes. Otherwise the current plan is released even
     * when no spare exists, which leaves the view empty.
     */
    public void loadSpareAd(AdData failedAd) {
        if (adPlanSource != null) {
            AdData next = adPlanSource.getSpareAdData(failedAd);
            releaseAdData();
            if (next != null) {
                bindAdData(next);
            }
        }
    }


    @Override
    public void onAdRequest(AdData adData) {
        if (adData != null) {
            AdStatsReporter.reportSplashFetch(adData);
        }
        AdStatistics.reportAdRequest(adPosId, adData);
    }

    /**
     * Counts the exposure at play time without starting the timer or calling
     * AdStatistics.reportAdExposure. Listeners are told onAdExposed even when the plan was unbound
     * or already counted.
     */
    @Override
    public void onAdVideoClick(AdData adData) {
        if (adData != null && adData.isBindView()) {
            if (!adData.isExposed()) {
                adData.doExposed();
                AdStatsReporter.reportSplashRender(adData);
                if (GlobalApp.isDebug) {
                    LogUtil.log("广告曝光" + adData.id, "激励播放成功后" + AdStatistics.getPositionName(adPosId) + " 媒体ID:" + adData.adMediaId + " 自己曝光次数：" + adData.exposedCnt);
                }
            }
        }

        for (RewardAdListener l : listeners.toArray(new RewardAdListener[0])) {
            l.onAdExposed(adData);
        }
    }


    @Override
    public void onAdVideoStart(AdData adData) {
        AdStatistics.reportRewardPosition(adPosId, adData);
        for (RewardAdListener l : listeners.toArray(new RewardAdListener[0])) {
            l.onVideoStart(adData);
        }
    }

    @Override
    public void onAdExposure(AdData adData) {
    }


    /**
     * Works on the bound field rather than the callback's plan. reportAdExposure runs on every
     * call, even when the plan was already counted.
     */
    private synchronized void exposeAd() {
        if (adData != null && adData.isBindView() && !adData.isExposed()) {
            adData.doExposed();
            AdStatsReporter.reportSplashRender(adData);
            if (GlobalApp.isDebug) {
                LogUtil.log("广告曝光" + adData.id, "自己曝光" + AdStatistics.getPositionName(adPosId) + " 媒体ID:" + adData.adMediaId + " 自己曝光次数：" + adData.exposedCnt);
            }
        }

        AdStatistics.reportAdExposure(adPosId, adData);
    }

    /**
     * Uses the bound plan, not the argument. With nothing bound, the user gets a failure toast and
     * no listener runs; otherwise listeners receive the bound plan with the current minute.
     */
    public void onRewardEarned(AdData adData) {
        if (this.adData == null) {
            ToastUtil.show("抱歉、激励广告失败");
            return;
        }
        if (GlobalApp.isDebug && this.adData != null) {
            LogUtil.log("广告曝光" + this.adData.id, "激励视频-激励成功：");
        }

        for (RewardAdListener l : listeners.toArray(new RewardAdListener[0])) {
            l.onRewardReached(this.adData, getMinute());
        }

        if (this.adData != null) {
            AdStatistics.reportRewardAdShown(this.adData, getMinute());
        }

        //激励视频播放成功
        com.umeng.analytics.MobclickAgent.onEvent(GlobalApp.getApp(), "umevt_tt_reward_video_reward_success");
    }
    /**
     * Passes the bound plan to listeners, not the adData argument.
     */
    public void notifyPlayFailed(AdData adData,int code,String message){
        for (RewardAdListener l : listeners.toArray(new RewardAdListener[0])) {
            l.onPlayFailed(this.adData, code, message);
        }
    }

}
