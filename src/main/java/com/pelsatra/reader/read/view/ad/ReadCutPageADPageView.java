package com.pelsatra.reader.read.view.ad;

import android.content.Context;
import android.util.AttributeSet;

import com.fenbetec.ad.AdView;
import com.pelsatra.reader.R;

/**
 * 翻页广告
 * Ad shown in the gap the page layout leaves in the middle of every fourth page. Touches outside
 * the ad go on to the page, so the reader can turn it.
 */
public class ReadCutPageADPageView extends AdPageView {

    public ReadCutPageADPageView(Context context) {
        this(context, null);
    }

    public ReadCutPageADPageView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.layout_read_cut_ad_page, R.id.cut_ad_container, 0, 0);
    }

    public void setData(AdView adView) {
        show(adView, null);
    }
}
