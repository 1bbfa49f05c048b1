package com.pelsatra.reader.read.view.ad;

import android.content.Context;
import android.util.AttributeSet;

import com.fenbetec.ad.AdView;
import com.fenbetec.ad.RewardVideoAdView;
import com.pelsatra.reader.R;

/**
 * 插页广告
 * A page of its own between two pages of text: the ad, optionally the reward video entry, and a
 * button to go on reading. It takes the touches while shown.
 */
public class ReadInsertADPageView extends AdPageView {

    public ReadInsertADPageView(Context context) {
        this(context, null);
    }

    public ReadInsertADPageView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.layout_read_insert_ad_page, R.id.insert_ad_container,
                R.id.insert_ad_reward_container, R.id.insert_ad_next);
    }

    public void showAd(AdView adView, RewardVideoAdView rewardVideoAdView) {
        show(adView, rewardVideoAdView);
    }
}
