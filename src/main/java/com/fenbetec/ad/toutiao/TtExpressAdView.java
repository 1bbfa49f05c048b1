package com.fenbetec.ad.toutiao;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.fenbetec.ad.api.AdViewFactory;
import com.fenbetec.ad.view.SdkAdViewHost;

import java.util.List;

/**
 * Pangle banner, feed and vertical ad: one native express ad, rendered by the SDK into a view
 * that fills this host. The banner asks for a 600:90 strip, the feed for the screen width with
 * the height the SDK picks, the vertical ad for the whole screen.
 */
public class TtExpressAdView extends SdkAdViewHost {

    private TTAdNative adNative;
    private TTNativeExpressAd expressAd;

    public TtExpressAdView(@NonNull Activity activity) {
        super(activity);
    }

    @Override
    protected void requestAd() {
        if (adNative == null) {
            adNative = TtAdManagerProvider.getAdManager().createAdNative(activity);
        }
        float width = widthDp();
        float height;
        if (adData.adType == AdViewFactory.TYPE_BANNER) {
            height = width * 90 / 600;
        } else if (adData.adType == AdViewFactory.TYPE_VERTICAL) {
            height = heightDp();
        } else {
            // 0 lets the SDK pick the height.
            height = 0;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adData.adMediaId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, height)
                .setImageAcceptedSize(640, 320)
                .build();
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                notifyFailed(code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (released) {
                    if (ads != null) {
                        for (TTNativeExpressAd ad : ads) {
                            ad.destroy();
                        }
                    }
                    return;
                }
                if (ads == null || ads.isEmpty()) {
                    notifyFailed(-1, "no express ad");
                    return;
                }
                renderAd(ads.get(0));
            }
        });
    }

    private void renderAd(TTNativeExpressAd ad) {
        if (expressAd != null) {
            expressAd.destroy();
        }
        expressAd = ad;
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                notifyClick();
            }

            @Override
            public void onAdShow(View view, int type) {
                notifyShow();
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                notifyFailed(code, msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The ad is counted as delivered once it is rendered and in the host.
                showAdContent(view);
                notifyLoaded();
            }
        });
        ad.render();
    }

    @Override
    protected void releaseAd() {
        if (expressAd != null) {
            expressAd.destroy();
        }
        expressAd = null;
        adNative = null;
    }
}
