package com.fenbetec.ad.view;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

import com.fenbetec.ad.AdData;
import com.fenbetec.ad.AdLoadListener;
import com.fenbetec.ad.AdView;
import com.fenbetec.ad.base.AdListener;
import com.fenbetec.ad.base.AdViewHost;

import java.util.ArrayList;
import java.util.List;

/**
 * What every SDK view host shares: the bound plan, the AdView around it, the listeners, the
 * splash callback and the load state. A subclass sends the request to its SDK in requestAd and
 * drops its SDK objects in releaseAd; it reports the answers through the notify methods.
 */
public abstract class SdkAdViewHost extends FrameLayout implements AdViewHost {

    protected final Activity activity;
    protected AdData adData;
    protected AdView adView;
    protected AdLoadListener splashCallback;
    private int debugMode;
    private final List<AdListener> listeners = new ArrayList<>();

    /**
     * A load was asked for the bound plan (it waits while the host may not load yet).
     */
    private boolean loadWanted = false;
    /**
     * The request went out for the bound plan.
     */
    private boolean requested = false;
    /**
     * The SDK delivered the ad of the bound plan.
     */
    private boolean received = false;
    private boolean paused = false;
    protected boolean released = false;

    public SdkAdViewHost(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Sends the request for adData to the SDK.
     */
    protected abstract void requestAd();

    /**
     * Drops the SDK objects of the last request.
     */
    protected abstract void releaseAd();

    @Override
    public void setAdData(@NonNull AdData adData) {
        this.adData = adData;
        requested = false;
        received = false;
        loadWanted = false;
        // Inside an AdView the plan loads at once when the AdView allows it, otherwise on loadAd.
        if (adView != null && adView.canLoadAd()) {
            loadAd();
        }
    }

    @Override
    public boolean isReady() {
        return !released && adData != null && received;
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
        if (released || adData == null || requested) {
            return;
        }
        loadWanted = true;
        if (paused || (adView != null && !adView.canLoadAd())) {
            return;
        }
        requested = true;
        notifyRequest();
        requestAd();
    }

    @Override
    public boolean isLoaded() {
        return requested;
    }

    @Override
    public void prepare() {
        paused = false;
        // A load that had to wait starts now.
        if (loadWanted && !requested) {
            loadAd();
        }
    }

    @Override
    public void onPaused() {
        paused = true;
    }

    @Override
    public void release() {
        if (released) {
            return;
        }
        released = true;
        releaseAd();
        removeAllViews();
        clearListeners();
        splashCallback = null;
        adView = null;
    }

    @Override
    public AdData getADData() {
        return adData;
    }

    @Override
    public synchronized void addListener(@NonNull AdListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void removeListener(@NonNull AdListener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized void clearListeners() {
        listeners.clear();
    }

    @Override
    public void setAdView(AdView adView) {
        this.adView = adView;
    }

    @Override
    public void setOnSplashAdCallback(AdLoadListener callback) {
        this.splashCallback = callback;
    }

    /**
     * Puts the SDK's ad view in the host, full size.
     */
    protected void showAdContent(View content) {
        if (content == null) {
            return;
        }
        if (content.getParent() == this) {
            return;
        }
        if (content.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) content.getParent()).removeView(content);
        }
        removeAllViews();
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private synchronized List<AdListener> snapshot() {
        return new ArrayList<>(listeners);
    }

    protected void notifyRequest() {
        for (AdListener l : snapshot()) {
            l.onAdRequest(adData);
        }
    }

    protected void notifyLoaded() {
        if (released) return;
        received = true;
        for (AdListener l : snapshot()) {
            l.onAdLoaded(adData);
        }
    }

    protected void notifyFailed(int code, String msg) {
        if (released) return;
        // The next loadAd may ask again.
        requested = false;
        loadWanted = false;
        for (AdListener l : snapshot()) {
            l.onAdFailed(adData, code, msg);
        }
        if (splashCallback != null) {
            splashCallback.onLoadFailed();
        }
    }

    protected void notifyShow() {
        if (released) return;
        for (AdListener l : snapshot()) {
            l.onAdShow(adData);
        }
        if (splashCallback != null) {
            splashCallback.onAdReady(adData);
        }
    }

    protected void notifyExposure() {
        if (released) return;
        for (AdListener l : snapshot()) {
            l.onAdExposure(adData);
        }
    }

    protected void notifyClick() {
        if (released) return;
        for (AdListener l : snapshot()) {
            l.onAdClick(adData);
        }
    }

    /**
     * The splash ad is over (skipped, timed out or dismissed): the splash may move on.
     */
    protected void notifySplashOver() {
        if (released) return;
        if (splashCallback != null) {
            splashCallback.onAdFinished();
        }
    }

    protected int widthDp() {
        return (int) (getResources().getDisplayMetrics().widthPixels / getResources().getDisplayMetrics().density);
    }

    protected int heightDp() {
        return (int) (getResources().getDisplayMetrics().heightPixels / getResources().getDisplayMetrics().density);
    }
}
