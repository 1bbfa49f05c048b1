package com.pelsatra.reader.read.view.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fenbetec.ad.AdView;
import com.fenbetec.ad.RewardVideoAdView;
import com.pelsatra.reader.R;

/**
 * 插页广告
 * A page of its own between two pages of text: the ad, optionally the reward video entry, and a
 * button to go on reading. It takes the touches while shown.
 */
public class ReadInsertADPageView extends FrameLayout {

    private final FrameLayout mAdContainer;
    private final FrameLayout mRewardContainer;
    private AdPageListener mNextListener;

    public ReadInsertADPageView(Context context) {
        this(context, null);
    }

    public ReadInsertADPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_read_insert_ad_page, this, true);
        mAdContainer = findViewById(R.id.insert_ad_container);
        mRewardContainer = findViewById(R.id.insert_ad_reward_container);
        findViewById(R.id.insert_ad_next).setOnClickListener(new OnClickListener() {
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

    public void setOnNextListener(AdPageListener listener) {
        mNextListener = listener;
    }

    public void showAd(AdView adView, RewardVideoAdView rewardVideoAdView) {
        AdPageViews.attach(mAdContainer, adView);
        adView.show();
        if (rewardVideoAdView != null) {
            AdPageViews.attach(mRewardContainer, rewardVideoAdView);
            mRewardContainer.setVisibility(VISIBLE);
        } else {
            mRewardContainer.removeAllViews();
            mRewardContainer.setVisibility(GONE);
        }
    }

    /**
     * Takes the ads out and hides the page.
     */
    public void reset() {
        mAdContainer.removeAllViews();
        mRewardContainer.removeAllViews();
        setVisibility(GONE);
    }

    public void release() {
        reset();
        mNextListener = null;
    }
}
