/*
 * Hosts the SDK float-ad view, inflated from a layout, inside a FrameLayout and forwards its
 * events to a list of AdListeners and an optional splash callback. An AdView that allows loading
 * must be set through setAdView before setAdData, or setAdData does not start the load. loadAd
 * sends one request per setAdData, guarded by adLoaded, and passes the media id to the SDK as an
 * integer. Debug mode 2 fakes the request without calling the SDK. Debug mode 1 sends the real
 * request and then reports a failure. release() destroys the SDK view, after which isReady is
 * false and loadAd returns early.
 */
package com.fenbetec.ad.view;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.check.ox.sdk.LionListener;
import com.check.ox.sdk.LionWallView;
import com.fenbetec.ad.AdData;
import com.fenbetec.ad.AdLoadListener;
import com.fenbetec.ad.AdView;
import com.fenbetec.ad.base.AdListener;
import com.fenbetec.ad.base.AdViewHost;
import com.pelsatra.reader.R;

import java.util.ArrayList;
import java.util.List;

public class TUIASDK_FloatAdView extends FrameLayout implements AdViewHost, LionListener {

    private final int requestCode = 1001;

    private LionWallView lionWallView;

    private Handler handler;

    private int debugMode;

    private AdView adView;
    private AdData adData;
    private boolean adLoaded = false;
    private boolean pending = false;
    private List<AdListener> listeners;
    private AdLoadListener splashCallback;

    public TUIASDK_FloatAdView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_tuia_float_ad, this);
        lionWallView = findViewById(R.id.lionWallView);
        // The SDK reports its events to this view through the LionListener callbacks below.
        lionWallView.setAdListener(this);
    }

    @Override
    public void setAdData(@NonNull AdData adData) {
        this.adData = adData;
        // Reset so that new data can be loaded even if the previous data already was.
        adLoaded = false;

        final AdView adView = this.adView;
        if (this.adData == null || adView == null) return;

        if (adView.canLoadAd()) {
            loadAd();
        }
    }

    @Override
    public boolean isReady() {
        // Does not depend on adLoaded; it only checks that data, host and SDK view are present.
        return adData != null && adView != null && lionWallView != null;
    }

    @Override
    public int getDebugMode() {
        return debugMode;
    }

    @Override
    public void setDebugMode(int mode) {
        debugMode = mode;
    }

    @Override
    public View getRealView() {
        return this;
    }

    @Override
    public void loadAd() {
        if (adData == null || adView == null || !adView.canLoadAd() || adLoaded) {//依赖adView，adView不允许加载时不触发广告加载
            return;
        }
        // The media id must be non-empty digits, so "12345" is requested as 12345. "12a" returns
        // here without notifying any listener. An all-digit id too large for an int, such as
        // "99999999999", passes this check, throws in Integer.valueOf, and is reported by the
        // catch below.
        if (lionWallView == null || TextUtils.isEmpty(adData.adMediaId) || !TextUtils.isDigitsOnly(adData.adMediaId)) {
            return;
        }
        // Mode 2 notifies onAdRequest and marks the ad as loaded without calling the SDK, so no
        // SDK callback follows.
        if (getDebugMode() == 2) {
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onAdRequest(adData);
                }
            }
            adLoaded = true;
            return;
        }
        try {
            lionWallView.loadAd(Integer.valueOf(adData.adMediaId));
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onAdRequest(adData);
                }
            }
            adLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onAdFailed(adData, 0, "debug error");
                }
            }
        }

        // Runs after the real request or its failure. Listeners therefore see onAdRequest followed
        // by onAdFailed, or two failures if the request threw.
        if (getDebugMode() == 1) {//异常调试，自动回调报错
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    listeners.get(i).onAdFailed(adData, 0, "ad error");
                }
            }
        }

    }

    @Override
    public boolean isLoaded() {
        return adLoaded;
    }

    @Override
    public void prepare() {
        if (adData == null) return;

    }

    @Override
    public void release() {
        // adData and the listeners are kept. Only the SDK view and the host are dropped.
        if (lionWallView != null) {
            lionWallView.destroy();//回收资源（只回收）
            lionWallView = null;
        }
        adView = null;
    }

    @Override
    public AdData getADData() {
        return adData;
    }

    @Override
    public void onCloseClick() {
        if (splashCallback != null) splashCallback.onAdFinished();

    }

    @Override
    public void onReceiveAd() {
        // The splash callback is told first. Then all listeners get onAdLoaded, and after that all
        // get onAdShow.
        if (splashCallback != null) splashCallback.onAdReady(adData);
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onAdLoaded(adData);
            }
        }
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onAdShow(adData);
            }
        }
    }

    @Override
    public void onFailedToReceiveAd() {
        // Handled the same way as onLoadFailed, except for the message sent to the listeners.
        if (splashCallback != null) splashCallback.onLoadFailed();
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onAdFailed(adData, 0, "onFailedToReceiveAd");
            }
        }
    }

    @Override
    public void onLoadFailed() {
        if (splashCallback != null) splashCallback.onLoadFailed();
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onAdFailed(adData, 0, "onLoadFailed");
            }
        }
    }


    @Override
    public void onPaused() {

    }


    @Override
    public void onAdClick() {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onAdClick(adData);
            }
        }
    }

    @Override
    public void onAdExposure() {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onAdExposure(adData);
            }
        }
    }

    @Override
    public synchronized void addListener(@NonNull AdListener listener) {
        // The list is created on first use, and adding a listener that is already present does
        // nothing.
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void removeListener(@NonNull AdListener listener) {
        if (listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public synchronized void clearListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    @Override
    public void setAdView(AdView adView) {
        // Does not start a load by itself; setAdData or loadAd must follow.
        this.adView = adView;
    }

    @Override
    public void setOnSplashAdCallback(AdLoadListener callback) {
        this.splashCallback = callback;
    }

}
