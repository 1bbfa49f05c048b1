// Stand-in for the TUIA float-ad SDK's view (renamed LionWallView in this tree): a load answers later on the main
// thread with a plain ad without content (received, then exposed if the view is on screen); a tap reports a click.
// Nothing is fetched.
package com.check.ox.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class LionWallView extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private LionListener listener;
    private boolean loaded;

    public LionWallView(Context context) {
        this(context, null);
    }

    public LionWallView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && listener != null) {
                    listener.onAdClick();
                }
            }
        });
    }

    public void setAdListener(LionListener listener) {
        this.listener = listener;
    }

    public void loadAd(int slotId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                loaded = true;
                listener.onReceiveAd();
                if (listener != null && isShown()) {
                    listener.onAdExposure();
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        loaded = false;
    }
}
