package com.pelsatra.reader.read.view.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.fenbetec.ad.AdView;
import com.fenbetec.ad.RewardVideoAdView;
import com.pelsatra.reader.R;

/**
 * 章节首页广告
 * Ad page shown over the page at a chapter boundary: the chapter title, the ad, optionally the
 * reward video entry, and a button to go on reading. It takes the touches while shown.
 */
public class ReadChapterStartADPageView extends AdPageView {

    private final TextView mTitle;
    private final TextView mTip;

    public ReadChapterStartADPageView(Context context) {
        this(context, null);
    }

    public ReadChapterStartADPageView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.layout_read_chapter_start_ad_page, R.id.chapter_start_ad_container,
                R.id.chapter_start_ad_reward_container, R.id.chapter_start_ad_next);
        mTitle = findViewById(R.id.chapter_start_ad_title);
        mTip = findViewById(R.id.chapter_start_ad_tip);
    }

    /**
     * isEnd: the ad follows the chapter's last page rather than preceding its first.
     */
    public void showAd(boolean isEnd, String chapterTitle, AdView adView, RewardVideoAdView rewardVideoAdView) {
        mTitle.setText(chapterTitle);
        mTip.setText(isEnd ? R.string.read_ad_page_chapter_end : R.string.read_ad_page_chapter_start);
        show(adView, rewardVideoAdView);
    }
}
