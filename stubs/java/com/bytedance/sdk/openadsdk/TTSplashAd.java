// Stand-in for the Pangle (TT) ad SDK's TTSplashAd: a plain splash ad without content. Its (empty) view reports a
// show once it is on screen, a click when tapped, and its time over three seconds later. Nothing is fetched.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class TTSplashAd {

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        /**
         * Never called here: the empty view has no skip button, while the SDK's splash shows one
         * that reports a skip.
         */
        void onAdSkip();

        void onAdTimeOver();
    }

    private static final int TYPE_SPLASH = 3;
    private static final long SHOW_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FrameLayout view;
    private AdInteractionListener listener;
    private boolean shown;

    TTSplashAd(Context context) {
        view = new FrameLayout(context);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(view, TYPE_SPLASH);
                }
            }
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                reportShow();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                handler.removeCallbacksAndMessages(null);
            }
        });
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        if (view.getWindowToken() != null) {
            reportShow();
        }
    }

    public View getSplashView() {
        return view;
    }

    private void reportShow() {
        if (shown || listener == null) {
            return;
        }
        shown = true;
        listener.onAdShow(view, TYPE_SPLASH);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            }
        }, SHOW_MS);
    }
}
