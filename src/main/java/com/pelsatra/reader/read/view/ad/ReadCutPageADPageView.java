package com.pelsatra.reader.read.view.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.fenbetec.ad.AdView;
import com.pelsatra.reader.R;

/**
 * 翻页广告
 * Ad shown in the gap the page layout leaves in the middle of every fourth page. Touches outside
 * the ad go on to the page, so the reader can turn it.
 */
public class ReadCutPageADPageView extends FrameLayout {

    private final FrameLayout mAdContainer;

    public ReadCutPageADPageView(Context context) {
        this(context, null);
    }

    public ReadCutPageADPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_read_cut_ad_page, this, true);
        mAdContainer = findViewById(R.id.cut_ad_container);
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
    }
}
