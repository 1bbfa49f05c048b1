// Stand-in for the GDT (Tencent ads) SDK's UnifiedBannerView: a plain banner view without content. loadAD answers
// on the main thread (received, then exposed once the view is on screen); a tap reports a click. Nothing is fetched.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {

    private static final int ERROR_BAD_PARAMS = 4001;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String appId;
    private final String posId;
    private UnifiedBannerADListener listener;
    private boolean received;
    private boolean exposed;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap here only reports the click. The real SDK also opens the ad's landing page
                // or download, which this stub never does, so onADOpenOverlay, onADCloseOverlay
                // and onADLeftApplication are never called.
                if (received && UnifiedBannerView.this.listener != null) {
                    UnifiedBannerView.this.listener.onADClicked();
                }
            }
        });
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(ERROR_BAD_PARAMS, "invalid app id or position id"));
                    return;
                }
                received = true;
                listener.onADReceive();
                if (getWindowToken() != null) {
                    reportExposure();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportExposure();
    }

    private void reportExposure() {
        if (received && !exposed && listener != null) {
            exposed = true;
            listener.onADExposure();
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
