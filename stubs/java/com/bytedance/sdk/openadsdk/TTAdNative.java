// Stand-in for the Pangle (TT) ad SDK's TTAdNative: a load answers later on the main thread with a plain ad without
// content (or an error for a missing code id); nothing is fetched.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

public class TTAdNative {

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    private static final int ERROR_BAD_SLOT = 40006;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String appId;
    private Context context;

    TTAdNative(String appId) {
        this.appId = appId;
    }

    TTAdNative(String appId, Context context) {
        this.appId = appId;
        this.context = context;
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(slot.getCodeId())) {
                    listener.onError(ERROR_BAD_SLOT, "invalid app id or code id");
                    return;
                }
                // Loaded and cached are reported back to back in the same main-thread turn, while
                // the SDK reports cached only once the video has been downloaded.
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                listener.onRewardVideoCached();
            }
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(slot.getCodeId())) {
                    listener.onError(ERROR_BAD_SLOT, "invalid app id or code id");
                    return;
                }
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                listener.onFullScreenVideoCached();
            }
        });
    }

    /** Answers with one plain express ad (banner, feed or vertical) of the slot's express size. */
    public void loadNativeExpressAd(final AdSlot slot, final NativeExpressAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(slot.getCodeId()) || context == null) {
                    listener.onError(ERROR_BAD_SLOT, "invalid app id or code id");
                    return;
                }
                // Always one ad, whatever ad count the slot asks for, while the SDK can answer
                // with up to that many.
                listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, slot)));
            }
        });
    }

    /** Answers with a plain splash ad, or onTimeout when the answer would come after timeout ms (never here). */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeout) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(slot.getCodeId()) || context == null) {
                    listener.onError(ERROR_BAD_SLOT, "invalid app id or code id");
                    return;
                }
                listener.onSplashAdLoad(new TTSplashAd(context));
            }
        });
    }
}
