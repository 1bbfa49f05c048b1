/*
 * Sends splash and creative analytics events to Umeng. Each public report method maps to one
 * private sender, which fills a three-entry map and posts it under its own event name.
 * isAdSuppressed decides from the user account whether ads are to be withheld.
 */
package com.fenbetec.ad;

import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.common.AdTrackerContract;
import com.pelsatra.reader.entity.UserAccount;

import java.util.HashMap;
import java.util.Map;

/**
 * Each report sends one analytics event with uid, cid and the plan's adMediaId as posId. data and
 * GlobalApp.getUserAccount() are dereferenced directly, so callers must pass non-null data.
 */
public class AdStatsReporter implements AdTrackerContract {


    /**
     * Receives load failures from RewardVideoAdView.onAdFailed but sends no event.
     */
    public static void onAdLoadFailed(AdData data, int errorCode, String errorMessage) {

    }

    public static void reportSplashRender(AdData data) {
        sendRenderEvent(data);
    }

    public static void reportSplashShow(AdData data) {
        sendShowEvent(data);
    }

    public static void reportSplashClick(AdData data) {
        sendClickEvent(data);
    }

    public static void reportSplashFetch(AdData data) {
        sendFetchEvent(data);
    }


    /**
     * The four senders differ only in event name. uid comes from the current account, and posId
     * carries adMediaId, not adPosId.
     */
    private static void sendFetchEvent(AdData data) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(GlobalApp.getUserAccount().uid));
        map.put("cid", String.valueOf(data.adCid));
        map.put("posId", data.adMediaId);
        com.umeng.analytics.MobclickAgent.onEvent(GlobalApp.getContext(), "splash_ad_fetch", map);

    }

    private static void sendShowEvent(AdData data) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(GlobalApp.getUserAccount().uid));
        map.put("cid", String.valueOf(data.adCid));
        map.put("posId", data.adMediaId);
        com.umeng.analytics.MobclickAgent.onEvent(GlobalApp.getContext(), "splash_ad_show", map);

    }

    private static void sendRenderEvent(AdData data) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(GlobalApp.getUserAccount().uid));
        map.put("cid", String.valueOf(data.adCid));
        map.put("posId", data.adMediaId);
        com.umeng.analytics.MobclickAgent.onEvent(GlobalApp.getContext(), "ad_creative_render", map);
    }

    private static void sendClickEvent(AdData data) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(GlobalApp.getUserAccount().uid));
        map.put("cid", String.valueOf(data.adCid));
        map.put("posId", data.adMediaId);
        com.umeng.analytics.MobclickAgent.onEvent(GlobalApp.getContext(), "splash_ad_click", map);
    }

    /**
     * True when UserAccount.isVip() holds or, failing that, when server time is still earlier than
     * the account's vipEnd.
     */
    public static boolean isAdSuppressed() {
        return UserAccount.isVip() || (GlobalApp.getApp().getServerTime() < UserAccount.getInstance().vipEnd);
    }

}
