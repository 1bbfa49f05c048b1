// Stand-in for MagicIndicator (com.library.indicator.buildins.commonnavigator.abs.IPagerTitleView): one tab title of a CommonNavigator.
package com.library.indicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {

    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /** While the pager scrolls away from this title; {@code leavePercent} goes 0 to 1. */
    void onLeave(int index, int totalCount, float leavePercent);

    /** While the pager scrolls towards this title; {@code enterPercent} goes 0 to 1. */
    void onEnter(int index, int totalCount, float enterPercent);
}
