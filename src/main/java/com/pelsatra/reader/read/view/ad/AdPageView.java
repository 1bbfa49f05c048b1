package com.pelsatra.reader.read.view.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenbetec.ad.AdView;
import com.fenbetec.ad.RewardVideoAdView;

/**
 * What the reader's ad pages share: the layout with the ad's container, the reward video entry's
 * container and the next button where the page has them (id 0 where not). A page with a next
 * button takes the touches while shown.
 */
abstract class AdPageView extends FrameLayout {

    private final FrameLayout mAdContainer;
    private final FrameLayout mRewardContainer;
    private AdPageListener mNextListener;

    AdPageView(Context context, AttributeSet attrs, int layout, int adContainerId, int rewardContainerId, int nextId) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(layout, this, true);
        mAdContainer = findViewById(adContainerId);
        mRewardContainer = rewardContainerId == 0 ? null : (FrameLayout) findViewById(rewardContainerId);
        if (nextId != 0) {
            findViewById(nextId).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNextListener != null) {
                        mNextListener.onAdsRefresh();
                    } else {
                        reset();
                    }
                }
            });
            setClickable(true);
        }
    }

    public void setOnNextListener(AdPageListener listener) {
        mNextListener = listener;
    }

    /** Moves the ad (and the reward video entry, if given) into the page and shows it. */
    void show(AdView adView, RewardVideoAdView rewardVideoAdView) {
        attach(mAdContainer, adView);
        adView.show();
        if (mRewardContainer == null) {
            return;
        }
        if (rewardVideoAdView != null) {
            attach(mRewardContainer, rewardVideoAdView);
            mRewardContainer.setVisibility(VISIBLE);
        } else {
            mRewardContainer.removeAllViews();
            mRewardContainer.setVisibility(GONE);
        }
    }

    /** A view can have only one parent: it leaves the one it has. */
    private static void attach(ViewGroup container, View adView) {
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

    /**
     * Takes the ads out and hides the page.
     */
    public void reset() {
        mAdContainer.removeAllViews();
        if (mRewardContainer != null) {
            mRewardContainer.removeAllViews();
        }
        setVisibility(GONE);
    }

    public void release() {
        reset();
        mNextListener = null;
    }
}
