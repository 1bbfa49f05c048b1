package com.fenbetec.ad.api;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.fenbetec.ad.AdData;
import com.fenbetec.ad.AdTypes;
import com.fenbetec.ad.AdView;
import com.fenbetec.ad.base.AdViewHost;
import com.fenbetec.ad.toutiao.TtExpressAdView;
import com.fenbetec.ad.toutiao.TtSplashAdView;
import com.fenbetec.ad.view.GdtBannerAdView;
import com.fenbetec.ad.view.GdtSplashAdView;
import com.fenbetec.ad.view.TUIASDK_FloatAdView;

/**
 * Picks the SDK view that renders a plan of a view ad, from the plan's platform (server
 * "company_id") and ad type (server "sdk_type"):
 * <pre>
 *   company 1 GDT:    type 1 splash → GdtSplashAdView, types 2 banner / 3 feed / 4 vertical → GdtBannerAdView
 *   company 2 Pangle: type 1 splash → TtSplashAdView,  types 2 banner / 3 feed / 4 vertical → TtExpressAdView
 *   company 3 TUIA:   types 2 to 5 (5 float) → TUIASDK_FloatAdView (it needs an AdView around it)
 * </pre>
 * The video types (6 and 14 reward, 10 full-screen) have no view; they are rendered by
 * RewardVideoAdView and FullScreenVideoAdView.
 */
public class AdViewFactory {

    public static final int COMPANY_GDT = 1;
    public static final int COMPANY_TOUTIAO = 2;
    public static final int COMPANY_TUIA = 3;

    public static final int TYPE_SPLASH = AdTypes.TYPE_1;
    public static final int TYPE_BANNER = AdTypes.TYPE_2;
    public static final int TYPE_FEED = AdTypes.TYPE_3;
    public static final int TYPE_VERTICAL = AdTypes.TYPE_4;
    public static final int TYPE_FLOAT = AdTypes.TYPE_5;
    public static final int TYPE_FULL_SCREEN_VIDEO = 10;

    /**
     * How a reader page shows the ad of a position: FULL hands the page to the full-screen video,
     * VERTICAL fills a whole page, NORMAL sits in the chapter page.
     */
    public enum ViewMode {
        AD_VIEW_MODE_NORMAL,
        AD_VIEW_MODE_VERTICAL,
        AD_VIEW_MODE_FULL
    }

    /**
     * Null when no SDK view renders the plan. The host is told its AdView when the container is
     * one, so it loads only while that AdView allows it.
     */
    public static AdViewHost create(@NonNull Activity activity, ViewGroup container, AdData adData) {
        if (activity == null || adData == null) {
            return null;
        }
        AdViewHost host = null;
        switch (adData.adCid) {
            case COMPANY_GDT:
                if (adData.adType == TYPE_SPLASH) {
                    host = new GdtSplashAdView(activity);
                } else if (adData.adType == TYPE_BANNER || adData.adType == TYPE_FEED
                        || adData.adType == TYPE_VERTICAL) {
                    host = new GdtBannerAdView(activity);
                }
                break;
            case COMPANY_TOUTIAO:
                if (adData.adType == TYPE_SPLASH) {
                    host = new TtSplashAdView(activity);
                } else if (adData.adType == TYPE_BANNER || adData.adType == TYPE_FEED
                        || adData.adType == TYPE_VERTICAL) {
                    host = new TtExpressAdView(activity);
                }
                break;
            case COMPANY_TUIA:
                if (adData.adType >= TYPE_BANNER && adData.adType <= TYPE_FLOAT
                        && container instanceof AdView) {
                    host = new TUIASDK_FloatAdView(activity);
                }
                break;
        }
        if (host != null) {
            host.setDebugMode(adData.getDebugMode());
            if (container instanceof AdView) {
                host.setAdView((AdView) container);
            }
        }
        return host;
    }

    /**
     * The mode of a plan: a full-screen video plan gives FULL, a vertical plan VERTICAL, any other
     * NORMAL.
     */
    public static ViewMode getViewMode(@NonNull AdData adData) {
        if (adData.adType == TYPE_FULL_SCREEN_VIDEO) {
            return ViewMode.AD_VIEW_MODE_FULL;
        }
        if (adData.adType == TYPE_VERTICAL) {
            return ViewMode.AD_VIEW_MODE_VERTICAL;
        }
        return ViewMode.AD_VIEW_MODE_NORMAL;
    }
}
