// Stand-in for the Pangle (TT) ad SDK's TTRewardVideoAd: a plain reward video without content; showing it plays
// through at once (shown, video complete, reward, closed), each callback on the main thread. Nobody watched it, so
// the reward is not verified unless a test has called rewardNextShow().
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verify, int amount, String name);

        void onSkippedVideo();
    }

    private static boolean rewardNext;

    private final AdSlot slot;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardAdInteractionListener listener;
    private TTAppDownloadListener downloadListener;
    private boolean shown;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /** The plain ad offers no app, so the download listener is kept but never called. */
    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    /** For tests only: the next show verifies its reward. */
    public static void rewardNextShow() {
        rewardNext = true;
    }

    public void showRewardVideoAd(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
        final boolean verify = rewardNext;
        rewardNext = false;
        handler.post(new Runnable() {
            int step;

            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                switch (step++) {
                    case 0:
                        listener.onAdShow();
                        break;
                    case 1:
                        listener.onVideoComplete();
                        break;
                    case 2:
                        listener.onRewardVerify(verify, slot.getRewardAmount(), slot.getRewardName());
                        break;
                    default:
                        listener.onAdClose();
                        return;
                }
                handler.post(this);
            }
        });
    }
}
