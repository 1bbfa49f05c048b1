// Stand-in for the Pangle (TT) ad SDK's TTFullScreenVideoAd: a plain full-screen video without content; showing it
// plays through at once (shown, video complete, closed), each callback on the main thread.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTFullScreenVideoAd {

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The activity is ignored and no player opens, while the SDK plays the video in a full-screen
     * screen of its own.
     */
    public void showFullScreenVideoAd(Activity activity) {
        if (shown) {
            return;
        }
        shown = true;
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
                    default:
                        listener.onAdClose();
                        return;
                }
                handler.post(this);
            }
        });
    }
}
