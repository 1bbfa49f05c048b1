/*
 * Wraps one full-screen video ad from the ad SDK. load() requests an ad through an ad slot built
 * from adData, and the SDK answers through onFullScreenVideoAdLoad with the ad and
 * onFullScreenVideoCached once its video is stored. show() plays the ad only after both callbacks
 * have set their state. The fields fullScreenAd, cached and loading are shared by these calls:
 * loadAd sets loading and clears the other two, the load callbacks clear loading, and the show,
 * close, skip, bar-click and complete callbacks drop the ad, so a new load() is needed before the
 * next show(). Load errors and a show() before the ad is ready both reach the listeners through
 * onVideoFailed.
 */
package com.fenbetec.ad.view;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.fenbetec.ad.AdData;
import com.fenbetec.ad.FullScreenVideoAdView;
import com.fenbetec.ad.base.AdInteractionListener;
import com.fenbetec.ad.base.AdListener;
import com.fenbetec.ad.base.FullScreenAdController;
import com.fenbetec.ad.toutiao.TtAdManagerProvider;

import java.util.HashSet;
import java.util.Set;

public class FullScreenVideoAdPresenter implements TTAdNative.FullScreenVideoAdListener, FullScreenAdController {
    AdSlot adSlot;
    TTAdNative adNative;
    TTFullScreenVideoAd fullScreenAd;
    private AdData adData;
    /**
     * Set only by onFullScreenVideoCached; isReady needs it together with a non-null fullScreenAd.
     */
    boolean cached = false;

    /**
     * A HashSet, so adding the same listener twice keeps one entry, and the order in which
     * listeners are notified is not defined.
     */
    Set<AdInteractionListener> listeners = new HashSet<>();
    private boolean loading = false;
    Activity activity;
    FullScreenVideoAdView adView;

    public FullScreenVideoAdPresenter(Activity activity, FullScreenVideoAdView adView, AdData adData) {
        this.activity = activity;
        this.adView = adView;
        init(activity, adData);
    }

    /**
     * Built on first use and then reused until init or release clears it. It asks for one ad, with
     * a 640x320 image size.
     */
    private AdSlot getAdSlot() {
        if (null == adSlot) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(adData.adMediaId)//广告id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(640, 320)
                    .setOrientation(1)
                    .setAdCount(1) //请求广告数量
                    .build();
        }
        return adSlot;
    }

    /**
     * Can be called again to point the presenter at another activity and adData. It creates a new
     * adNative from the shared manager, which loadAd needs before any request.
     */
    public void init(Activity activity, AdData adData) {
        this.activity = activity;
        this.adData = adData;
        // The cached adSlot is dropped here, so the next load builds it from the new adData.
        this.adSlot = null;
        this.adNative = TtAdManagerProvider.getAdManager().createAdNative(activity);
    }

    @Override
    public AdData getAdData() {
        return adData;
    }

    @Override
    public void load() {
        //调用loadFullScreenVideoAd加载全屏视频广告
        loadAd();
    }

    @Override
    public void release() {
        // Listeners and adNative are kept. After this, isReady is false, so a show() reports
        // "video not cached" to the listeners.
        activity = null;
        adSlot = null;
        fullScreenAd = null;
        cached = false;
        loading = false;
    }

    @Override
    public boolean isReady() {
        // An ad that has loaded but whose video is still being stored gives false here.
        return fullScreenAd != null && cached;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void onHide() {
        if (fullScreenAd != null) {
            if (cached) {
            }
        }
    }

    @Override
    public void onResume() {
        if (fullScreenAd != null) {
            if (cached) {
            }
        }
    }

    @Override
    public void show() {
        if (isReady()) {
            //展示广告，并传入广告展示的activity
            fullScreenAd.showFullScreenVideoAd(activity);
        } else {
            // Iterates over an array copy, so a listener can remove itself during the callback
            // without breaking the loop.
            for (AdInteractionListener listener : listeners.toArray(new AdInteractionListener[0])) {
                listener.onVideoFailed(adData, -1, "video not cached");
            }

        }
    }

    @Override
    public void addListener(@NonNull AdListener listener) {
        // The listener must implement AdInteractionListener; any other AdListener makes the cast
        // throw ClassCastException.
        listeners.add((AdInteractionListener) listener);
    }

    @Override
    public void removeListener(@NonNull AdListener listener) {
        listeners.remove((AdInteractionListener) listener);
    }


    @Override
    public void onError(int code, String message) {
        // All state is cleared, so the next load() is not blocked by a stale loading flag.
        fullScreenAd = null;
        loading = false;
        cached = false;
        for (AdInteractionListener listener : listeners.toArray(new AdInteractionListener[0])) {
            listener.onVideoFailed(adData, code, message);
        }
    }

    private void loadAd() {
        // A load() made while a request is outstanding is ignored. Only onError or
        // onFullScreenVideoAdLoad clear the flag.
        if (loading) {
            return;
        }
        loading = true;
        fullScreenAd = null;
        cached = false;
        // This object is passed as the SDK callback, so the result returns through onError or
        // onFullScreenVideoAdLoad.
        adNative.loadFullScreenVideoAd(getAdSlot(), this);
    }

    @Override
    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
        loading = false;
        // A null ad is reported as a failure with code -1. loading is already cleared, so load()
        // can retry.
        if (ad == null) {
            for (AdInteractionListener listener : listeners.toArray(new AdInteractionListener[0])) {
                listener.onVideoFailed(adData, -1, "load AD data Failed..");
            }
        } else {
            this.fullScreenAd = ad;
            ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    // The reference is dropped as soon as playback starts, so isReady turns false
                    // and a second show() reports a failure instead of replaying.
                    fullScreenAd = null;
                    cached = false;
                    for (AdInteractionListener listener : listeners.toArray(new AdInteractionListener[0])) {
                        listener.onVideoShow(adData);
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    // Drops the ad without notifying the listeners.
                    fullScreenAd = null;
                    cached = false;
                }

                @Override
                public void onAdClose() {
                    fullScreenAd = null;
                    cached = false;
                    for (AdInteractionListener listener : listeners.toArray(new AdInteractionListener[0])) {
                        listener.onVideoClose();
                    }
                }

                //视频播放完成回调
                @Override
                public void onVideoComplete() {
                    fullScreenAd = null;
                    cached = false;
                    for (AdInteractionListener listener : listeners.toArray(new AdInteractionListener[0])) {
                        listener.onVideoComplete(adData);
                    }
                }

                @Override
                public void onSkippedVideo() {
                    // A skip drops the ad without notifying the listeners.
                    fullScreenAd = null;
                    cached = false;
                }
            });
        }
    }

    @Override
    public void onFullScreenVideoCached() {
        // loadAd clears this flag before each request, so isReady turns true once this callback
        // and onFullScreenVideoAdLoad have both run, in either order.
        cached = true;
    }

    @Override
    public void setDebugMode(boolean debugMode) {

    }

    @Override
    public boolean isShown() {
        return false;
    }
}
