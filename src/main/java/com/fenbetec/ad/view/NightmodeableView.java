package com.fenbetec.ad.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelsatra.reader.read.view.ReadSettings;

/**
 * Box of the reader that holds ad views. In the reader's night mode the ads are dimmed by a dark
 * layer drawn over them.
 */
public class NightmodeableView extends FrameLayout {

    private static final int NIGHT_MASK_COLOR = 0x99000000;

    public NightmodeableView(@NonNull Context context) {
        super(context);
    }

    public NightmodeableView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NightmodeableView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Adds the ad view, full width, taken out of any earlier parent. A view already in the box is
     * not added twice.
     */
    public void addAdView(View adView) {
        if (adView == null || adView.getParent() == this) {
            return;
        }
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        addView(adView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void removeAdView(View adView) {
        if (adView != null && adView.getParent() == this) {
            removeView(adView);
        }
    }

    public void clearAdViews() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (isAdView(getChildAt(i))) {
                removeViewAt(i);
            }
        }
    }

    public boolean hasAdView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (isAdView(getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every child of the box is an ad view.
     */
    protected boolean isAdView(View child) {
        return true;
    }

    /**
     * Applies the reader's current day or night mode.
     */
    public void refreshNightMode() {
        setForeground(ReadSettings.isNightMode() ? new ColorDrawable(NIGHT_MASK_COLOR) : null);
    }
}
