package com.pelsatra.reader.read.view.ad;

import android.content.Context;
import android.util.AttributeSet;

import com.fenbetec.ad.AdView;
import com.pelsatra.reader.R;

/**
 * 中间页广告
 * A full page for an ad in vertical (portrait video/picture) mode, under the page header, with a
 * button to go on reading. It takes the touches while shown.
 */
public class ReadVerticalModeADPageView extends AdPageView {

    public ReadVerticalModeADPageView(Context context) {
        this(context, null);
    }

    public ReadVerticalModeADPageView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.layout_read_vertical_ad_page, R.id.vertical_ad_container, 0, R.id.vertical_ad_next);
    }

    public void setData(AdView adView) {
        show(adView, null);
    }
}
