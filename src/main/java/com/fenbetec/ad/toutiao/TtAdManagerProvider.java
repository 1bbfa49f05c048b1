/*
 * Hands out the ad SDK's TTAdManager and sets it up the first time it is asked for. The download
 * service and the reward video ad here both reach the SDK this way.
 */
package com.fenbetec.ad.toutiao;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.pelsatra.reader.R;
import com.pelsatra.reader.common.GlobalApp;

public class TtAdManagerProvider {
    private static boolean initialized = false;

    public static TTAdManager getAdManager() {
        // The manager comes from the factory on each call. Only configuration is guarded, by a
        // check, the class lock and a second check, so it runs once.
        TTAdManager adManager = TTAdManagerFactory.getInstance(GlobalApp.getContext());
        if (!initialized) {
            synchronized (TtAdManagerProvider.class) {
                if (!initialized) {
                    configure(adManager, GlobalApp.getContext());
                    initialized = true;
                }
            }
        }

        return adManager;
    }

    /**
     * Applies the app id, the app_name resource as the name, and the SDK's display and download
     * options in one builder chain.
     */
    private static void configure(TTAdManager ttAdManager, Context context) {
        if (!TextUtils.isEmpty("YOUR_TT_APP_ID")) {
            ttAdManager
                    .setAppId("YOUR_TT_APP_ID")
                    .setName(context.getResources().getString(R.string.app_name))
                    .setTitleBarTheme(1)
                    .setAllowShowNotifiFromSDK(true)
                    .setAllowLandingPageShowWhenScreenLock(true)
                    .isUseTextureView(true)
                    .setDirectDownloadNetworkType(4);
        }

    }
}
