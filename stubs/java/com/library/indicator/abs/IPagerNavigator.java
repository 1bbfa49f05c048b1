// Stand-in for MagicIndicator (com.library.indicator.abs.IPagerNavigator): what a MagicIndicator shows and forwards pager events to.
package com.library.indicator.abs;

public interface IPagerNavigator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    /** The navigator was put into a MagicIndicator: build its views. */
    void onAttachToMagicIndicator();
}
