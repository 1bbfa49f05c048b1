/*
 * Wraps one ad SDK reward video slot behind the AdController interface. load() marks the request
 * and asks the SDK through loadAd; the load callback stores the returned ad and wires its play
 * callbacks; show() plays it in the held activity. The requested and loading flags gate these
 * steps, and isReady needs both a stored ad and a live request. Progress goes to the registered
 * AdListeners, and failed play and earned rewards go to the RewardVideoAdView. release() drops
 * listeners, activity and SDK objects, after which show() and listener changes do nothing.
 */
package com.fenbetec.ad.toutiao;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.fenbetec.ad.AdData;
import com.fenbetec.ad.RewardVideoAdView;
import com.fenbetec.ad.base.AdController;
import com.fenbetec.ad.base.AdListener;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.entity.UserAccount;
import com.pelsatra.reader.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TtRewardVideoAd implements AdController {

    /**
     * requested stays true from load() until show() plays the ad or the request fails, which blocks
     * repeat loads.
     * loading is true only while a request is in flight.
     */
    private volatile boolean requested = false;
    private volatile boolean loading = false;
    private TTAdNative adNative;
    private Activity activity;
    private RewardVideoAdView adView;

    private AdData adInfo;
    private boolean debugError;
    /**
     * Set once the SDK returns an ad. It is cleared on close, on a video error and on release.
     */
    private TTRewardVideoAd rewardVideoAd;

    public static TtRewardVideoAd create(Activity activity, RewardVideoAdView adView, AdData adInfo) {
        return new TtRewardVideoAd(activity, adView, adInfo);
    }

    /**
     * release() sets this to null. Every loop over it and addListener/removeListener check for
     * null, so callbacks that arrive after release notify no one.
     */
    private List<AdListener> listeners = new ArrayList<>();

    TtRewardVideoAd(Activity activity, RewardVideoAdView adView, AdData adInfo) {

        this.activity = activity;
        this.adView = adView;
        this.adInfo = adInfo;
    }


    private void loadAd(String codeId, int minute) {

        // The SDK native loader is created on the first load and reused after that. It is reached
        // through TtAdManagerProvider, so the SDK is configured first, and SDK permissions are
        // requested from the activity if needed.
        if (adNative == null) {
            TTAdManager adManager = TtAdManagerProvider.getAdManager();

            TtAdManagerProvider.getAdManager().requestPermissionIfNecessary(activity);

            adNative = adManager.createAdNative(GlobalApp.getApp().getApplicationContext());
        }

        // The reward amount comes from adView.getMinute(), and the user id is the account uid
        // turned into a string.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("看视频，免广告") //奖励的名称
                .setRewardAmount(adView.getMinute())  //奖励的数量
                .setUserID(UserAccount.getInstance().uid + "")//用户id
                .setMediaExtra("media_extra") //附加参数
                .setOrientation(1)//视频的播放方向
                .build();
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {

                if (GlobalApp.isDebug && adInfo != null) {
                    LogUtil.log("激励广告" + adInfo.id, "加载失败：" + code + " " + message);
                }

                // Clearing loading makes isLoading() return false.
                loading = false;
                // Clearing requested as well lets the next load() try again after a failure.
                requested = false;
                for (int i = 0; listeners != null && i < listeners.size(); i++) {
                    listeners.get(i).onAdFailed(adInfo, code, message);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {

                loading = false;
                // A success callback with no ad counts as a failure. requested is cleared so a
                // retry is possible, and the failure goes to adView only; listeners are not
                // called.
                if (ad == null) {
                    requested = false;
                    if (adView != null) {
                        adView.onAdFailed(adInfo, 0, "onRewardVideoAdLoad failed");
                    }
                    return;
                }
                LogUtil.log("广告曝光" + adInfo.id, "onRewardVideoAdLoad：");

                // The ad is stored only after this loop, so isReady() and show() called inside
                // onAdLoaded do not yet see the new ad.
                for (int i = 0; listeners != null && i < listeners.size(); i++) {
                    listeners.get(i).onAdLoaded(adInfo);
                }
                if (GlobalApp.isDebug && adInfo != null) {
                    LogUtil.log("广告曝光" + adInfo.id, "激励视频加载成功：");
                }
                rewardVideoAd = ad;
                // Play callbacks are bound per loaded ad. They read the outer fields when they
                // fire, so once release() has run, the listener loops stop.
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    boolean rewarded = false;
                    int countdown = 5;

                    @Override
                    public void onAdShow() {
                        LogUtil.log("激励广告" + adInfo.id, "onAdShow：");
                        // One onAdShow from the SDK produces both onAdShow and onAdVideoStart for
                        // every listener, in that order.
                        for (int i = 0; listeners != null && i < listeners.size(); i++) {
                            listeners.get(i).onAdShow(adInfo);
                        }


                        for (int i = 0; listeners != null && i < listeners.size(); i++) {
                            listeners.get(i).onAdVideoStart(adInfo);
                        }

                    }

                    @Override
                    public void onAdVideoBarClick() {
                        LogUtil.log("激励广告" + adInfo.id, "onAdVideoBarClick：");
                        // A click on the video bar reaches listeners as onAdVideoClick.
                        for (int i = 0; listeners != null && i < listeners.size(); i++) {
                            listeners.get(i).onAdVideoClick(adInfo);
                        }

                    }

                    @Override
                    public void onAdClose() {
                        // The stored ad is dropped on close only if the controller has not been
                        // released. After release it is already null.
                        if (activity != null && adNative != null) {
                            rewardVideoAd = null;
                        }
                        LogUtil.log("激励广告" + adInfo.id, "onAdClose：");
                    }

                    @Override
                    public void onVideoComplete() {

                        LogUtil.log("激励广告" + adInfo.id, "onVideoComplete：");
                    }

                    @Override
                    public void onVideoError() {

                        LogUtil.log("激励广告" + adInfo.id, "onVideoError：");
                        // A play error drops the ad, so isReady() turns false. show() has already
                        // cleared requested. adView gets the failure rather than the listeners,
                        // and an analytics event is sent.
                        rewardVideoAd = null;
                        if (GlobalApp.isDebug && adInfo != null) {
                            LogUtil.log("激励广告" + adInfo.id, "视频出错：");
                        }

                        if (adView != null) {
                            adView.notifyPlayFailed(adInfo, 0, "onVideoError");
                        }
                        com.umeng.analytics.MobclickAgent.onEvent(GlobalApp.getApp(), "umevt_tt_reward_video_reward_failed");
                    }


                    @Override
                    public void onRewardVerify(boolean verified, int amount, String name) {
                        LogUtil.log("激励广告" + adInfo.id, "onRewardVerify：" + verified);
                        // Only a verified reward reaches adView.onRewardEarned.
                        if (verified && adView != null) {
                            adView.onRewardEarned(adInfo);
                        }
                    }

                    @Override
                    public void onSkippedVideo() {
                    }
                });
                rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    }
                });
            }

            @Override
            public void onRewardVideoCached() {

            }
        });
    }

    @Override
    public AdData getAdData() {
        return adInfo;
    }

    @Override
    public synchronized void load() {



        // A second load() returns here while a request is live or a loaded ad is waiting to be
        // shown. A null adInfo also stops it here, before adView is touched.
        if (requested || adInfo == null) {
            return;
        }
        // Both flags are set before the SDK call, so isLoading() stays true until a callback
        // clears loading. Because the method is synchronized, the check and the set happen as one
        // step across threads.
        requested = true;
        loading = true;
        loadAd(adInfo.adMediaId, adView.getMinute());
        // Listeners registered at this point hear onAdRequest after the request has been handed to
        // the SDK.
        for (int i = 0; listeners != null && i < listeners.size(); i++) {
            listeners.get(i).onAdRequest(adInfo);
        }

        // Debug mode still sends the real request, then tells listeners it failed with code 0 and
        // clears loading. requested stays set, so load() keeps returning early until show() or an
        // SDK failure clears it.
        if (isDebugMode()) {
            loading = false;
            for (int i = 0; listeners != null && i < listeners.size(); i++) {
                listeners.get(i).onAdFailed(adInfo, 0, "debug-error");
            }
        }
    }

    @Override
    public synchronized void release() {
        // Listeners are cleared and then set to null, and every listener loop and add/remove
        // checks for that null. Dropping activity makes later show() calls return at once.
        listeners.clear();
        listeners = null;
        adNative = null;
        activity = null;
        rewardVideoAd = null;
    }

    @Override
    public void show() {

        // After release() activity is null, so nothing is shown and no listener is told.
        if (activity == null) {
            return;
        }

        if (isReady()) {
            // requested is cleared before playing, so the same ad cannot be shown twice and the
            // next load() can start a new request.
            requested = false;
            LogUtil.log("激励广告" + adInfo.id, "playRewardVideoAd：");
            com.umeng.analytics.MobclickAgent.onEvent(GlobalApp.getApp(), "umevt_tt_reward_video_view_open");
            rewardVideoAd.showRewardVideoAd(activity);
        }


        // Listeners get onAdClick on every call that passes the activity check, whether or not an
        // ad was shown.
        for (int i = 0; listeners != null && i < listeners.size(); i++) {
            listeners.get(i).onAdClick(adInfo);
        }

    }

    @Override
    public void onHide() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean isReady() {
        // Both a stored ad and an open request are needed. show() clears requested, so an ad that
        // has been played is not ready again even while rewardVideoAd still points at it.
        return (rewardVideoAd != null && requested);
    }

    @Override
    public boolean isLoading() {
        // True only while a request is in flight that neither show() nor a failure has ended.
        return requested && loading;
    }

    @Override
    public void addListener(@NonNull AdListener listener) {

        if (listener == null || listeners == null) {
            return;
        }
        //去除重复的
        listeners.remove(listener);
        // Removing first means a listener added twice is stored once and moves to the end, so it
        // is notified last.
        listeners.add(listener);
    }

    @Override
    public void removeListener(@NonNull AdListener listener) {
        if (listener == null || listeners == null) {
            return;
        }
        listeners.remove(listener);
    }


    @Override
    public boolean isDebugMode() {
        // When true, load() reports a debug failure to listeners after each request.
        return debugError;
    }

    @Override
    public void setDebugMode(boolean debugError) {
        this.debugError = debugError;
    }
}
