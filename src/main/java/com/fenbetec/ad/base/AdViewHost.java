package com.fenbetec.ad.base;

import android.support.annotation.NonNull;
import android.view.View;

import com.fenbetec.ad.AdData;
import com.fenbetec.ad.AdLoadListener;
import com.fenbetec.ad.AdView;

/**
 * A view that renders one plan of a view ad (splash, banner, feed, float) with its platform's
 * SDK. AdViewFactory makes one per plan; the AdView or splash container adds getRealView() to
 * itself and listens through addListener.
 */
public interface AdViewHost {

    /**
     * Binds the plan. The host loads at once when its AdView allows loading.
     */
    void setAdData(@NonNull AdData adData);

    boolean isReady();

    int getDebugMode();

    void setDebugMode(int mode);

    View getRealView();

    /**
     * Requests the ad of the bound plan and puts it on screen when it arrives.
     */
    void loadAd();

    /**
     * True once a request went out for the bound plan.
     */
    boolean isLoaded();

    /**
     * The host is on screen again (resumed).
     */
    void prepare();

    /**
     * Drops the SDK objects; the host is not used again afterwards.
     */
    void release();

    AdData getADData();

    void addListener(@NonNull AdListener listener);

    void removeListener(@NonNull AdListener listener);

    void clearListeners();

    /**
     * The AdView the host is shown in; null for a host outside an AdView (splash).
     */
    void setAdView(AdView adView);

    /**
     * The host left the screen (paused).
     */
    void onPaused();

    /**
     * True while the host is attached and visible (View.isShown()).
     */
    boolean isShown();

    /**
     * Splash results: onAdReady when the ad is on screen, onLoadFailed when there is none,
     * onAdFinished when the ad is over and the splash may move on.
     */
    void setOnSplashAdCallback(AdLoadListener callback);
}
