/*
 * Wraps one rewarded video ad from the ad SDK. load() sends a request, onADLoad and onVideoCached
 * mark the video as cached, and show() plays it only while isReady finds it unshown and not close
 * to expiry. The flags requested, loading and videoCached are shared between these calls and the
 * SDK callbacks. The listener list receives request, load, show, video-start, exposure, click and
 * failure events, while the reward goes straight to rewardView. In debug mode, load() still sends
 * the real request but then reports a failure at once.
 */
package com.fenbetec.ad.view;

import android.app.Activity;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.fenbetec.ad.AdData;
import com.fenbetec.ad.RewardVideoAdView;
import com.fenbetec.ad.base.AdController;
import com.fenbetec.ad.base.AdListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps one RewardVideoAD. `requested` allows a single request at a time and is cleared in
 * onADClose(), onError() and when a cached ad is dropped.
 */
public class RewardVideoAdPresenter implements AdController, RewardVideoADListener {
    private AdData adData;
    private Activity activity;
    private RewardVideoAdView rewardView;
    private RewardVideoAD rewardVideoAD;
    private boolean videoCached;
    private boolean debugMode;

    /**
     * Factory for the package-private constructor.
     */
    public static RewardVideoAdPresenter create(Activity activity, RewardVideoAdView rewardView, AdData adData) {
        return new RewardVideoAdPresenter(activity, rewardView, adData);
    }

    RewardVideoAdPresenter(Activity activity, RewardVideoAdView rewardView, AdData adData) {
        this.activity = activity;
        this.rewardView = rewardView;
        this.adData = adData;
        // This object is registered as the SDK listener, so every ad event arrives in the
        // callbacks below.
        this.rewardVideoAD = new RewardVideoAD(activity, "YOUR_GDT_APP_ID", adData.adMediaId, this);
    }

    @Override
    public AdData getAdData() {
        return adData;
    }

    /**
     * isLoading reports it only while requested is also set. onADLoad and onError clear it, and so
     * does load() in debug mode.
     */
    private volatile boolean loading = false;
    private boolean requested = false;

    @Override
    public void load() {
        // `requested` is cleared by onError(), so load() can send a new request after an error.
        if (requested || adData == null) {
            return;
        }
        // Rebuilds the ad object after isReady has dropped an expired or shown one, provided an
        // activity is still held.
        if (rewardVideoAD == null && activity != null) {
            rewardVideoAD = new RewardVideoAD(activity, "YOUR_GDT_APP_ID", adData.adMediaId, this);
        }
        requested = true;
        // Cleared before the request, so isReady stays false until the new ad reports itself
        // loaded.
        videoCached = false;
        rewardVideoAD.loadAD();
        loading = true;
        if (adData != null) {
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onAdRequest(adData);
                }
            }
            // In debug mode, listeners get onAdRequest and then onAdFailed with code 0 and
            // "debug-error". requested stays true, so further load() calls return early until
            // onError or onADClose clears it.
            if (isDebugMode()) {
                loading = false;
                if (listeners != null) {
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onAdFailed(adData, 0, "debug-error");
                    }
                }
            }
        }
    }

    @Override
    public synchronized void release() {
        // The requested flag is left unchanged, so an outstanding request still blocks load().
        listeners.clear();
        activity = null;
        rewardVideoAD = null;
    }

    @Override
    public void show() {
        // videoCached is cleared after showAD, so a second show() does not replay the same ad.
        if (rewardVideoAD != null && isReady()) {
            rewardVideoAD.showAD();
            videoCached = false;
        }

        // Listeners get onAdClick on every show() call, whether or not an ad was played.
        if (adData != null) {
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onAdClick(adData);
                }
            }
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onResume() {

    }

    private List<AdListener> listeners = new ArrayList<>();

    @Override
    public boolean isReady() {
        // All three conditions are needed: a request was made, the video is marked cached, and the
        // ad object exists.
        if (requested && videoCached && rewardVideoAD != null) {
            // With an expire timestamp of 100000 ms, the ad is treated as invalid from
            // elapsedRealtime 97000 on. A dropped ad nulls rewardVideoAD and clears requested, so
            // the next load() creates a new one.
            if (rewardVideoAD.hasShown() || SystemClock.elapsedRealtime() >= rewardVideoAD.getExpireTimestamp() - 3000) {//最少还剩3秒，否则认为无效缓存
                rewardVideoAD = null;
                videoCached = false;
                requested = false;
            } else {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isLoading() {
        // False once requested is cleared, even if loading is still set.
        return requested && loading;
    }

    @Override
    public void onADLoad() {
        // The video is marked cached here as well, so isReady can return true before onVideoCached
        // arrives.
        videoCached = true;
        loading = false;
        if (GlobalApp.isDebug && adData != null) {
            LogUtil.log("广告曝光" + adData.id, "激励视频加载成功：");
        }

        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onAdLoaded(adData);
            }
        }
    }

    @Override
    public void onVideoCached() {
        videoCached = true;
    }

    @Override
    public void onADShow() {
        // Two separate passes, so every listener gets onAdShow before any listener gets
        // onAdVideoStart.
        if (adData != null) {
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onAdShow(adData);
                }
            }

            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onAdVideoStart(adData);
                }
            }
        }
    }

    @Override
    public void onADExpose() {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onAdExposure(adData);
            }
        }
    }

    @Override
    public void onReward() {

        // The reward is delivered only while an activity is held, so it is dropped after
        // release(). It bypasses the listener list.
        if (activity != null && rewardView != null) {
            rewardView.onRewardEarned(adData);
        }
    }

    @Override
    public void onADClick() {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                // SDK clicks map to onAdVideoClick, while show() sends onAdClick.
                listeners.get(i).onAdVideoClick(adData);
            }
        }
    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onADClose() {
        // Clearing `requested` here lets load() send a new request.
        requested = false;
        videoCached = false;
    }

    @Override
    public void onError(AdError error) {
        this.loading = false;
        requested = false;

        if (GlobalApp.isDebug) {
            if (adData != null && error != null) {
                LogUtil.log("广告曝光" + adData.id, "激励视频加载出错：" + error.getErrorMsg() + " code:" + error.getErrorCode());
            }
        }
        // With a null error the state is still cleared, but no listener is notified.
        if (error != null) {
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onAdFailed(adData, error.getErrorCode(), error.getErrorMsg());
                }
            }
        }
    }


    @Override
    public void addListener(@NonNull AdListener listener) {
        if (listener != null && listeners != null) {
            // Removing and then adding moves an existing listener to the end of the list and keeps
            // it from appearing twice.
            listeners.remove(listener);
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(@NonNull AdListener listener) {
        if (listener != null && listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public boolean isDebugMode() {
        return debugMode;
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }


}
