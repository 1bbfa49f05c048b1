package com.pelsatra.reader.read.view.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenbetec.ad.AdView;
import com.fenbetec.ad.RewardVideoAdView;
import com.pelsatra.reader.R;

/**
 * 章节首页广告
 * Ad page shown over the page at a chapter boundary: the chapter title, the ad, optionally the
 * reward video entry, and a button to go on reading. It takes the touches while shown.
 */
public class ReadChapterStartADPageView extends FrameLayout {

    private final TextView mTitle;
    private final TextView mTip;
    private final FrameLayout mAdContainer;
    private final FrameLayout mRewardContainer;
    private AdPageListener mNextListener;

    public ReadChapterStartADPageView(Context context) {
        this(context, null);
    }

    public ReadChapterStartADPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_read_chapter_start_ad_page, this, true);
        mTitle = findViewById(R.id.chapter_start_ad_title);
        mTip = findViewById(R.id.chapter_start_ad_tip);
        mAdContainer = findViewById(R.id.chapter_start_ad_container);
        mRewardContainer = findViewById(R.id.chapter_start_ad_reward_container);
        findViewById(R.id.chapter_start_ad_next).setOnClickListener(new OnClickListener() {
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

    /**
     * isEnd: the ad follows the chapter's last page rather than preceding its first.
     */
    public void showAd(boolean isEnd, String chapterTitle, AdView adView, RewardVideoAdView rewardVideoAdView) {
        mTitle.setText(chapterTitle);
        mTip.setText(isEnd ? R.string.read_ad_page_chapter_end : R.string.read_ad_page_chapter_start);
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
