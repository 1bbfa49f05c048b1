package com.pelsatra.reader.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager the finger cannot swipe: pages change only through setCurrentItem (tabs above it).
 */
public class CantSlideViewPager extends ViewPager {

    public CantSlideViewPager(Context context) {
        super(context);
    }

    public CantSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
