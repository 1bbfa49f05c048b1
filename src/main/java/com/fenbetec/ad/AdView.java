package com.fenbetec.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.fenbetec.ad.api.AdViewFactory;
import com.fenbetec.ad.base.AdListener;
import com.fenbetec.ad.base.AdViewHost;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.util.LogUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Banner and feed ad view of one ad position (shelf, store, book detail, reader). It binds the
 * strategy's next available plan into an SDK view made by AdViewFactory, counts its exposure, and
 * falls back to a spare plan when a load fails. The AdEventListener hears onShow when an ad is
 * ready and onFinish when the position has none. It is its own AdListener, so every event of the
 * bound SDK view arrives here.
 */
public class AdView extends FrameLayout implements AdListener {

    protected final String adPosition;
    protected Activity activity;
    protected AdStrategy adPlan;
    protected AdData adData;
    protected AdViewHost adHost;

    private AdEventListener adEventListener;
    protected boolean initialized = false;
    private boolean paused = false;
    /**
     * Set by load(): the view is wanted on screen, so a pending plan loads as soon as it may.
     */
    private boolean loadRequested = false;
    /**
     * The bound plan's ad was delivered by its SDK.
     */
    private boolean ready = false;
    private Handler handler;

    protected AdView(@NonNull Activity activity, @NonNull String adPosition) {
        super(activity);
        this.activity = activity;
        this.adPosition = adPosition;
    }

    public static AdView create(@NonNull Activity activity, @NonNull String adPosition) {
        AdView adView = new AdView(activity, adPosition);
        adView.init();
        return adView;
    }

    private void init() {
        handler = new Handler(Looper.getMainLooper());
        refreshPlan();
        EventBus.getDefault().register(this);
        initialized = true;
    }

    public void setAdEventListener(AdEventListener listener) {
        this.adEventListener = listener;
    }

    public final String getAdPosition() {
        return adPosition;
    }

    /**
     * A host may send its request only while this view is alive and not paused.
     */
    public boolean canLoadAd() {
        return initialized && !paused;
    }

    /**
     * Loads the ad of the position. A bound ad is kept, except one that was already exposed on a
     * position that shows each ad once, or whose display time is used up on a looping position;
     * then the next available plan is bound.
     */
    public synchronized void load() {
        if (!initialized) {
            return;
        }
        loadRequested = true;
        if (adData != null && isUsedUp(adData)) {
            clearAdView();
        }
        if (hasAdView()) {
            if (!adHost.isLoaded()) {
                adHost.loadAd();
            }
            return;
        }
        if (adData != null) {
            // A plan without a view (full-screen video mode) stays bound; its mode is what counts.
            return;
        }
        bindNextPlan(null);
    }

    /**
     * Puts the ad on screen: the view is made visible and loads when nothing is loaded yet.
     */
    public synchronized void show() {
        if (!initialized) {
            return;
        }
        setVisibility(VISIBLE);
        load();
    }

    /**
     * True while a delivered ad is bound.
     */
    public synchronized boolean isReady() {
        return ready && hasAdView();
    }

    /**
     * The mode of the bound plan; null while no plan is bound.
     */
    public synchronized AdViewFactory.ViewMode getViewMode() {
        return adData != null ? AdViewFactory.getViewMode(adData) : null;
    }

    public synchronized void resume() {
        paused = false;
        if (adPlan == null) {
            refreshPlan();
        }
        if (adData != null) {
            adData.onResume();
        }
        if (adHost != null) {
            adHost.prepare();
            if (loadRequested && !adHost.isLoaded()) {
                adHost.loadAd();
            }
        } else if (loadRequested && adData == null) {
            // Nothing could be bound before (e.g. no strategy yet): try again.
            load();
        }
    }

    public synchronized void pause() {
        paused = true;
        if (adData != null) {
            adData.onPause();
        }
        if (adHost != null) {
            adHost.onPaused();
        }
    }

    /**
     * Runs once; afterwards the view loads nothing.
     */
    public synchronized void destroy() {
        if (!initialized) {
            return;
        }
        initialized = false;
        EventBus.getDefault().unregister(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        clearAdView();
        adEventListener = null;
        adPlan = null;
        activity = null;
    }

    private synchronized boolean hasAdView() {
        return adHost != null && adData != null && adData.isBindView();
    }

    /**
     * An exposed ad is used up on a position that shows each ad once; on a looping position
     * (AdData.isPermanentAD) once its display time (loop_time) has run out.
     */
    private boolean isUsedUp(AdData data) {
        if (data.isPermanentAD()) {
            return data.isExposedTimeEnough();
        }
        return data.isExposed();
    }

    /**
     * Binds the strategy's next plan: after a failure the spare of the failed plan, otherwise the
     * next available one. Plans no SDK view renders are marked unsupported and skipped. With no
     * plan left the listener hears onFinish.
     */
    private void bindNextPlan(AdData failed) {
        if (adPlan == null) {
            refreshPlan();
        }
        AdData next = null;
        if (adPlan != null) {
            next = failed != null ? adPlan.getSpareAdData(failed) : adPlan.getAvailablePlan();
        }
        while (next != null) {
            if (bindAdData(next)) {
                return;
            }
            if (adData != null) {
                // A plan kept for its mode only: nothing is shown in this view.
                notifyFinish();
                return;
            }
            next.unSupportedFlag = true;
            next = failed != null ? adPlan.getSpareAdData(failed) : adPlan.getAvailablePlan();
        }
        notifyFinish();
    }

    /**
     * True when an SDK view was made for the plan and bound. A full-screen video plan is bound
     * without a view so getViewMode reports it; false is returned for it too.
     */
    private boolean bindAdData(@NonNull AdData data) {
        AdViewHost host = AdViewFactory.create(activity, this, data);
        if (host == null) {
            if (AdViewFactory.getViewMode(data) == AdViewFactory.ViewMode.AD_VIEW_MODE_FULL) {
                this.adData = data;
                data.setBindView(true);
            }
            return false;
        }
        this.adData = data;
        this.adHost = host;
        this.ready = false;
        data.setBindView(true);
        host.addListener(this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(host.getRealView(), params);
        if (GlobalApp.isDebug) {
            LogUtil.log("广告曝光" + data.id, AdStatistics.getPositionName(adPosition) + " 生成View:" + host.hashCode());
        }
        // The host loads at once when this view may load (see canLoadAd).
        host.setAdData(data);
        if (paused) {
            host.onPaused();
        }
        return true;
    }

    protected synchronized void clearAdView() {
        if (adHost != null) {
            if (GlobalApp.isDebug && adData != null) {
                LogUtil.log("广告曝光" + adData.id, AdStatistics.getPositionName(adPosition) + " 销毁View:" + adHost.hashCode());
            }
            View view = adHost.getRealView();
            if (view != null) {
                removeView(view);
            }
            adHost.removeListener(this);
            adHost.release();
            adHost = null;
        }
        if (adData != null) {
            adData.recycle();
        }
        adData = null;
        ready = false;
    }

    private synchronized void refreshPlan() {
        AdManager manager = AdManager.getInstance(GlobalApp.getContext());
        if (manager != null) {
            AdStrategy strategy = manager.findStrategy(adPosition);
            // A failed lookup keeps the previous plan.
            if (strategy != null) {
                adPlan = strategy;
            }
        }
    }

    private void notifyShow() {
        if (adEventListener != null) {
            adEventListener.onShow();
        }
    }

    private void notifyFinish() {
        if (adEventListener != null) {
            adEventListener.onFinish();
        }
    }

    /**
     * 2147483618 reloads the plan (one such event per delivered position). 2147483617 names a
     * position the server no longer delivers; when it is this one the view and the plan are
     * dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBus(Message message) {
        switch (message.what) {
            case 2147483618:
                synchronized (this) {
                    refreshPlan();
                    // A view that wanted an ad and got none binds one now.
                    if (initialized && loadRequested && adData == null && !paused
                            && adPosition.equals(message.obj)) {
                        load();
                    }
                }
                break;
            case 2147483617:
                if (adPosition.equals(message.obj)) {
                    clearAdView();
                    adPlan = null;
                    notifyFinish();
                }
                break;
        }
    }

    // events of the bound SDK view

    @Override
    public void onAdRequest(AdData adData) {
        if (adData != null) {
            AdStatsReporter.reportSplashFetch(adData);
        }
        AdStatistics.reportAdRequest(adPosition, adData);
    }

    @Override
    public void onAdFailed(final AdData adData, int code, String msg) {
        if (adData == null) {
            return;
        }
        AdManager.logMessage("adMediaId:" + adPosition + " adData:" + adData.id + " loadFailedCnt:");
        AdStatsReporter.onAdLoadFailed(adData, code, msg);
        if (GlobalApp.isDebug) {
            LogUtil.log("广告曝光" + adData.id, AdStatistics.getPositionName(adPosition) + " 加载数据失败：" + msg + " " + adData.adMediaId);
        }
        if (handler == null) {
            return;
        }
        // The failed plan is dropped on the main thread, outside the SDK's callback, and the
        // spare plan is bound.
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (AdView.this) {
                    if (!initialized || !adData.equals(AdView.this.adData)) {
                        return;
                    }
                    clearAdView();
                    bindNextPlan(adData);
                }
            }
        });
    }

    @Override
    public void onAdLoaded(AdData adData) {
        if (adData != null) {
            AdStatsReporter.reportSplashFetch(adData);
        }
        AdStatistics.reportAdLoaded(adPosition, adData);
        if (GlobalApp.isDebug && adData != null) {
            LogUtil.log("广告曝光" + adData.id, AdStatistics.getPositionName(adPosition) + " 加载数据成功：" + adData.adMediaId);
        }
        synchronized (this) {
            if (adData == null || !adData.equals(this.adData)) {
                return;
            }
            ready = true;
        }
        notifyShow();
    }

    @Override
    public void onAdShow(AdData adData) {
        if (adData == null) {
            return;
        }
        // 广告未曝光时开始曝光
        if (!adData.isExposed()) {
            adData.startExpose();
            exposeAd();
        }
    }

    @Override
    public void onAdVideoStart(AdData adData) {
        if (GlobalApp.isDebug && adData != null) {
            LogUtil.log("广告曝光" + adData.id, AdStatistics.getPositionName(adPosition) + " 视频开始播放");
        }
    }

    @Override
    public void onAdExposure(AdData adData) {
        if (GlobalApp.isDebug && adData != null) {
            LogUtil.log("广告曝光" + adData.id, "广商曝光 " + AdStatistics.getPositionName(adPosition) + " 媒体ID:" + adData.adMediaId);
        }
    }

    @Override
    public void onAdClick(AdData adData) {
        if (adData == null) {
            return;
        }
        AdStatsReporter.reportSplashClick(adData);
        AdStatistics.reportAdClick(adPosition, adData);
        // 广告未曝光时开始曝光
        if (!adData.isExposed()) {
            adData.startExpose();
            exposeAd();
        }
    }

    @Override
    public void onAdVideoClick(AdData adData) {
        onAdClick(adData);
    }

    /**
     * 广告曝光: counted once per bound plan; the report below runs on every call.
     */
    private synchronized void exposeAd() {
        if (adData != null && adData.isBindView() && !adData.isExposed()) {
            adData.doExposed();
            AdStatsReporter.reportSplashRender(adData);
            if (GlobalApp.isDebug) {
                LogUtil.log("广告曝光" + adData.id, "自己曝光" + AdStatistics.getPositionName(adPosition) + " 媒体ID:"
                        + adData.adMediaId + " 自己曝光次数：" + adData.exposedCnt);
            }
        }
        // 曝光上报
        AdStatistics.reportAdExposure(adPosition, adData);
    }
}
