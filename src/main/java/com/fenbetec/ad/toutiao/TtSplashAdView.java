/*
 * Requests one Pangle splash ad through the SDK loader and hands its splash view to the inherited
 * host plumbing. An SDK error, a timeout and an empty answer all end in notifyFailed. A delivered
 * ad is first put in the host and then reported as loaded. Skip and time-over both end the splash
 * the same way.
 */
package com.fenbetec.ad.toutiao;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.fenbetec.ad.BYSplashADView;
import com.fenbetec.ad.view.SdkAdViewHost;

/**
 * Pangle splash ad: the SDK's splash view fills this host. Its skip and time-over tell the
 * splash to move on; no ad within BYSplashADView.TIMEOUT_MS counts as a failure.
 */
public class TtSplashAdView extends SdkAdViewHost {

    private TTAdNative adNative;
    private TTSplashAd splashAd;

    public TtSplashAdView(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    protected void requestAd() {
        // The loader is made once and reused by later requests; releaseAd clears it, so a request
        // after that builds a new one.
        if (adNative == null) {
            adNative = TtAdManagerProvider.getAdManager().createAdNative(activity);
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adData.adMediaId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        adNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                notifyFailed(code, message);
            }

            @Override
            public void onTimeout() {
                notifyFailed(-1, "splash timeout");
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                // An answer that arrives after release is dropped, so a released host never shows
                // a view.
                if (released) {
                    return;
                }
                if (ad == null) {
                    notifyFailed(-1, "no splash ad");
                    return;
                }
                splashAd = ad;
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        notifyClick();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        notifyShow();
                    }

                    @Override
                    public void onAdSkip() {
                        notifySplashOver();
                    }

                    @Override
                    public void onAdTimeOver() {
                        notifySplashOver();
                    }
                });
                // The view is in the host before listeners hear that the ad was delivered.
                showAdContent(ad.getSplashView());
                notifyLoaded();
            }
        }, BYSplashADView.TIMEOUT_MS);
    }

    @Override
    protected void releaseAd() {
        // Only the references are cleared here; the SDK call itself lives in requestAd.
        splashAd = null;
        adNative = null;
    }
}
