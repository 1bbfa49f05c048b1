/*
 * Runs the ad code against a local test server. host() signs a guest in and waits until the
 * server's ad plans reach AdManager; each test then drives an ad view, records its callbacks as
 * short words in heard and compares that list in order. The server and its store are shared by
 * every test in the class, so a test that edits the store puts the value back in a finally block.
 */
package com.fenbetec.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Message;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.pelsatra.reader.AppRunner;
import com.pelsatra.reader.common.GlobalApp;
import com.pelsatra.reader.entity.UserAccount;

import com.google.gson.JsonElement;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import server.Server;
import server.Store;

/** Ads: the positions' plans from the server, each kind of ad view with the callbacks its host waits for, ad-free time. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    static Server server;

    @BeforeClass
    public static void server() {
        // The server is started once for the class, and the tests read and change its store
        // through this field.
        server = AppRunner.startServer();
    }

    private final AppRunner runner = new AppRunner();
    /**
     * Holds callback names in arrival order. Tests compare its string form, so both order and
     * count matter.
     */
    private final List<String> heard = new ArrayList<>();

    /** Signs the guest in and waits for the ad plans of the server. */
    private Activity host() throws Exception {
        UserAccount.getInstance().relogin();
        runner.settle(1500);
        AdManager.getInstance(GlobalApp.getApp());
        // Polls up to 30 times at 200 ms, about six more seconds at most, until position 21 has a
        // strategy.
        for (int i = 0; i < 30 && AdManager.getStrategy(GlobalApp.getApp(), "21") == null; i++) {
            runner.settle(200);
        }
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void plansComeFromTheServerAndTheViewsShowTheirAds() throws Exception {
        Activity activity = host();
        AdStrategy reward = AdManager.getStrategy(activity, "21");
        // Expects the plan the server's store holds for position 21, and for position 22
        // full-screen video with a skip-chapter value of 3.
        assertEquals(211, reward.getAvailablePlan().id);
        AdStrategy video = AdManager.getStrategy(activity, "22");
        assertTrue(video.isShowFullVideo());
        assertEquals(3, video.getFullVideoSkipChapter());
        // an answer without its ad list keeps the positions known
        JsonElement adlist = server.store().ads.remove("adlist");
        try {
            AdManager.getInstance(activity).fetchStrategies();
            runner.settle(1000);
        } finally {
            server.store().ads.add("adlist", adlist);
        }
        // This compares identity, not equality: the earlier strategy object must not have been
        // replaced.
        assertTrue(reward == AdManager.getStrategy(activity, "21"));

        // the shelf's in-grid ad
        AdView shelfAd = AdView.create(activity, "20");
        shelfAd.setAdEventListener(new AdEventListener() {
            @Override
            public void onShow() {
                heard.add("show");
            }

            @Override
            public void onFinish() {
                heard.add("finish");
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(shelfAd);
        shelfAd.load();
        runner.settle(1000);
        // Only the show callback may arrive; a finish would make the list differ.
        assertEquals("[show]", heard.toString());
        assertTrue(shelfAd.isReady());
        shelfAd.destroy();

        // the splash, as the splash screen shows it when it resumes
        heard.clear();
        // The screen is created and started but not yet resumed, so resumeAd and showAd are called
        // before it comes to the front.
        ActivityController<Activity> splashScreen = Robolectric.buildActivity(Activity.class).create().start();
        activity = splashScreen.get();
        BYSplashADView splash = BYSplashADView.create(activity, new AdLoadListener() {
            @Override
            public void onAdFinished() {
                heard.add("over");
            }

            @Override
            public void onAdReady(AdData adData) {
                heard.add("ready " + adData.id);
            }

            @Override
            public void onLoadFailed() {
                heard.add("failed");
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(splash);
        splash.resumeAd();
        splash.showAd();
        splashScreen.resume().visible();
        // Five seconds covers the splash's three seconds plus the load before it.
        runner.settle(5000);
        // shown, then over after its three seconds
        assertEquals("[ready 11, over]", heard.toString());
        splash.destroyAd();
        // the splash screen goes: the ad's view is released with it
        assertEquals(0, splash.getChildCount());
    }

    @Test
    public void rewardVideoGrantsItsMinutesAndFullScreenVideoCompletes() throws Exception {
        Activity activity = host();
        RewardVideoAdView reward = RewardVideoAdView.createWithPosId(activity, "21");
        reward.addListener(new RewardVideoAdView.RewardAdListener() {
            public void onAdLoaded(AdData data) { heard.add("loaded"); }
            public void onRewardReached(AdData data, int minute) { heard.add("reward " + minute); }
            public void onLoadFailed(AdData data, int code, String message) { heard.add("failed"); }
            public void onAdExposed(AdData data) { }
            public void onPlayFailed(AdData data, int code, String message) { heard.add("play failed"); }
            public void onVideoStart(AdData data) { }
        });
        reward.loadAd();
        runner.settle(1000);
        assertEquals("[loaded]", heard.toString());
        assertTrue(reward.isAdCached());
        TTRewardVideoAd.rewardNextShow();
        reward.showVideo();
        runner.settle(2000);
        // Checks only that a 30-minute reward is among the events, and uses the whole list as the
        // failure message.
        assertTrue(heard.toString(), heard.contains("reward 30"));
        reward.destroy();

        heard.clear();
        FullScreenVideoAdView video = FullScreenVideoAdView.create(activity, "22");
        video.addListener(new FullScreenVideoAdView.VideoAdEventListener() {
            public void onReady(AdData adData) { heard.add("ready"); }
            public void onClose() { heard.add("close"); }
            public void onReward(AdData adData) { heard.add("done"); }
            public void onError(AdData adData) { heard.add("error"); }
        });
        video.requestAd();
        runner.settle(1000);
        assertTrue(video.isCached());
        // Pausing the host after the ad is cached must by itself yield ready, done and close, in
        // that order.
        video.onActivityPause(activity);
        runner.settle(2000);
        assertEquals("[ready, done, close]", heard.toString());
        video.destroyAd();
    }

    /**
     * The class is inner and public so EventBus can call it and it can write to heard. Only
     * messages with that what value are recorded.
     */
    public class Bus {
        @Subscribe
        public void on(Message m) {
            if (m.what == 2147483633) heard.add("ad-free over");
        }
    }

    @Test
    public void adFreeTimeSuppressesAdsUntilItRunsOut() throws Exception {
        host();
        assertFalse(AdStatsReporter.isAdSuppressed());
        Store.User user = server.store().user(UserAccount.getInstance().uid);
        // Ad-free time ends three seconds from now, in Unix seconds.
        user.vipEnd = (int) (System.currentTimeMillis() / 1000) + 3;
        UserAccount.refreshUserInfo();
        runner.settle(500);
        assertTrue(AdStatsReporter.isAdSuppressed());

        Bus bus = new Bus();
        EventBus.getDefault().register(bus);
        try {
            // A real sleep lets the wall clock pass vipEnd, and the settle that follows gives the
            // app time to react.
            Thread.sleep(3500);
            runner.settle(6000);
            assertFalse(AdStatsReporter.isAdSuppressed());
            assertEquals("[ad-free over]", heard.toString());
        } finally {
            EventBus.getDefault().unregister(bus);
            // Reset so the shared server user is not left with ad-free time.
            user.vipEnd = 0;
        }
    }
}
