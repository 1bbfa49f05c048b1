package com.fenbetec.ad.view;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

/**
 * GDT banner (also used for the feed and vertical types): the SDK's banner view fills this host.
 */
public class GdtBannerAdView extends SdkAdViewHost implements UnifiedBannerADListener {

    private UnifiedBannerView bannerView;

    public GdtBannerAdView(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    protected void requestAd() {
        if (bannerView != null) {
            bannerView.destroy();
        }
        bannerView = new UnifiedBannerView(activity, "YOUR_GDT_APP_ID", adData.adMediaId, this);
        showAdContent(bannerView);
        bannerView.loadAD();
    }

    @Override
    protected void releaseAd() {
        if (bannerView != null) {
            bannerView.destroy();
        }
        bannerView = null;
    }

    @Override
    public void onNoAD(AdError error) {
        notifyFailed(error != null ? error.getErrorCode() : -1, error != null ? error.getErrorMsg() : "no banner ad");
    }

    @Override
    public void onADReceive() {
        notifyLoaded();
    }

    @Override
    public void onADExposure() {
        notifyShow();
    }

    @Override
    public void onADClosed() {
        // The banner was closed by the user: it leaves the screen.
        setVisibility(GONE);
    }

    @Override
    public void onADClicked() {
        notifyClick();
    }

    @Override
    public void onADLeftApplication() {
        // The click opened another app; the click itself was reported.
    }

    @Override
    public void onADOpenOverlay() {
        // The SDK's landing page opened over the app.
    }

    @Override
    public void onADCloseOverlay() {
        // The SDK's landing page closed.
    }
}
