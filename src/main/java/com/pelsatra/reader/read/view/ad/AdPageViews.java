package com.pelsatra.reader.read.view.ad;

import android.view.View;
import android.view.ViewGroup;

/**
 * Moves an ad view into an ad page's container; a view can have only one parent.
 */
final class AdPageViews {

    private AdPageViews() {
    }

    static void attach(ViewGroup container, View adView) {
        if (adView.getParent() == container) {
            return;
        }
        ViewGroup parent = (ViewGroup) adView.getParent();
        if (parent != null) {
            parent.removeView(adView);
        }
        container.removeAllViews();
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setVisibility(View.VISIBLE);
    }
}
