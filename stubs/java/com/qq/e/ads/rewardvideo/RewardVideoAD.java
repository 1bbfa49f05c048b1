// Stand-in for the GDT (Tencent ads) SDK's RewardVideoAD: a load answers later on the main thread with a plain
// video without content (valid 30 minutes); showing it plays through at once (shown, exposed, video complete,
// closed). Nobody watched it, so there is no reward unless a test has called rewardNextShow(). Nothing is fetched.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {

    private static final long VALID_MS = 30 * 60 * 1000L;
    private static final int ERROR_BAD_PARAMS = 4001;

    private static boolean rewardNext;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private long expireTimestamp;
    private boolean loaded;
    private boolean shown;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onError(new AdError(ERROR_BAD_PARAMS, "invalid app id or position id"));
                    return;
                }
                loaded = true;
                shown = false;
                expireTimestamp = SystemClock.elapsedRealtime() + VALID_MS;
                listener.onADLoad();
                listener.onVideoCached();
            }
        });
    }

    /** For tests only: the next show gives its reward. */
    public static void rewardNextShow() {
        rewardNext = true;
    }

    public void showAD() {
        if (!loaded || shown) {
            return;
        }
        shown = true;
        final boolean reward = rewardNext;
        rewardNext = false;
        handler.post(new Runnable() {
            int step;

            @Override
            public void run() {
                switch (step++) {
                    case 0:
                        listener.onADShow();
                        break;
                    case 1:
                        listener.onADExpose();
                        break;
                    case 2:
                        if (reward) {
                            listener.onReward();
                        }
                        break;
                    case 3:
                        listener.onVideoComplete();
                        break;
                    default:
                        listener.onADClose();
                        return;
                }
                handler.post(this);
            }
        });
    }

    public boolean hasShown() {
        return shown;
    }

    public long getExpireTimestamp() {
        return expireTimestamp;
    }
}
