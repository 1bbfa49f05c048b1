// Stand-in for MagicIndicator (com.library.indicator.buildins.commonnavigator.model.PositionData): where one title sits in the navigator.
package com.library.indicator.buildins.commonnavigator.model;

public class PositionData {
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;
    /** Horizontal bounds of the title's text (its padding left out). */
    public int mContentLeft;
    public int mContentRight;

    public int width() {
        return mRight - mLeft;
    }

    public int horizontalCenter() {
        return mLeft + width() / 2;
    }
}
