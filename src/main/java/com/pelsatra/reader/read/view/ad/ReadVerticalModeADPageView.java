package com.pelsatra.reader.read.view.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.fenbetec.ad.AdView;
import com.pelsatra.reader.R;

/**
 * 中间页广告
 * A full page for an ad in vertical (portrait video/picture) mode, under the page header, with a
 * button to go on reading. It takes the touches while shown.
 */
public class ReadVerticalModeADPageView extends FrameLayout {

    private final FrameLayout mAdContainer;
    private AdPageListener mNextListener;

    public ReadVerticalModeADPageView(Context context) {
        this(context, null);
    }

    public ReadVerticalModeADPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_read_vertical_ad_page, this, true);
        mAdContainer = findViewById(R.id.vertical_ad_container);
        findViewById(R.id.vertical_ad_next).setOnClickListener(new OnClickListener() {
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

    public void setData(AdView adView) {
        AdPageViews.attach(mAdContainer, adView);
        adView.show();
    }

    /**
     * Takes the ad out and hides the page.
     */
    public void reset() {
        mAdContainer.removeAllViews();
        setVisibility(GONE);
    }

    public void release() {
        reset();
        mNextListener = null;
    }
}
