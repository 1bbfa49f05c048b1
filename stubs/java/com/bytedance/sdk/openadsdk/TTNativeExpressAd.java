// Stand-in for the Pangle (TT) ad SDK's TTNativeExpressAd: a plain express ad without content. render() answers on
// the main thread with its (empty) view; the view reports a show once it is on screen and a click when tapped.
// Nothing is fetched.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class TTNativeExpressAd {

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private static final int TYPE_EXPRESS = 5;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdSlot slot;
    private final FrameLayout view;
    private ExpressAdInteractionListener listener;
    private boolean rendered;
    private boolean shown;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.slot = slot;
        this.view = new FrameLayout(context);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rendered && listener != null) {
                    listener.onAdClicked(view, TYPE_EXPRESS);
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
            }
        });
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public View getExpressAdView() {
        return view;
    }

    /**
     * Rendering always succeeds with the slot's requested size and draws nothing; onRenderFail is
     * never called, unlike the SDK, which can fail to render.
     */
    public void render() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                rendered = true;
                listener.onRenderSuccess(view, slot.getExpressViewAcceptedWidth(), slot.getExpressViewAcceptedHeight());
                if (view.getWindowToken() != null) {
                    reportShow();
                }
            }
        });
    }

    private void reportShow() {
        if (rendered && !shown && listener != null) {
            shown = true;
            listener.onAdShow(view, TYPE_EXPRESS);
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        rendered = false;
    }
}
