// Stand-in for the GDT (Tencent ads) SDK's SplashAD: fetchAndShowIn puts a plain splash without content in the
// container on the main thread (loaded, presented, exposed), ticks down three seconds and dismisses it; a tap reports
// a click. Nothing is fetched.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    private static final int ERROR_BAD_PARAMS = 4001;
    private static final long SHOW_MS = 3000;
    private static final long TICK_MS = 1000;
    private static final long VALID_MS = 30 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String appId;
    private final String posId;
    private final SplashADListener listener;
    private final int fetchDelay;

    /**
     * fetchDelay is stored but ignored: this stub answers at once, while the real SDK takes it as
     * the longest time to wait for an ad.
     */
    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
        this.fetchDelay = fetchDelay;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(ERROR_BAD_PARAMS, "invalid app id or position id"));
                    return;
                }
                FrameLayout view = new FrameLayout(activity);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                container.removeAllViews();
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onADLoaded(SystemClock.elapsedRealtime() + VALID_MS);
                listener.onADPresent();
                listener.onADExposure();
                tick(SHOW_MS);
            }
        });
    }

    private void tick(final long left) {
        if (left <= 0) {
            listener.onADDismissed();
            return;
        }
        listener.onADTick(left);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tick(left - TICK_MS);
            }
        }, TICK_MS);
    }
}
