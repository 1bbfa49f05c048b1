package com.fenbetec.ad.view;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.fenbetec.ad.BYSplashADView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * GDT splash ad: the SDK fetches the ad and shows it in this host. Its dismissal tells the splash
 * to move on; no ad within BYSplashADView.TIMEOUT_MS counts as a failure.
 */
public class GdtSplashAdView extends SdkAdViewHost implements SplashADListener {

    private SplashAD splashAD;

    public GdtSplashAdView(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    protected void requestAd() {
        splashAD = new SplashAD(activity, "YOUR_GDT_APP_ID", adData.adMediaId, this, BYSplashADView.TIMEOUT_MS);
        splashAD.fetchAndShowIn(this);
    }

    @Override
    protected void releaseAd() {
        splashAD = null;
    }

    @Override
    public void onADDismissed() {
        notifySplashOver();
    }

    @Override
    public void onNoAD(AdError error) {
        notifyFailed(error != null ? error.getErrorCode() : -1, error != null ? error.getErrorMsg() : "no splash ad");
    }

    @Override
    public void onADPresent() {
        notifyShow();
    }

    @Override
    public void onADClicked() {
        notifyClick();
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        // The countdown is drawn by the SDK.
    }

    @Override
    public void onADExposure() {
        notifyExposure();
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
        notifyLoaded();
    }
}
