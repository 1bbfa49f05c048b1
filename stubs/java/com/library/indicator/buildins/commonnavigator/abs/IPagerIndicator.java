// Stand-in for MagicIndicator (com.library.indicator.buildins.commonnavigator.abs.IPagerIndicator): the mark under the selected tab of a CommonNavigator.
package com.library.indicator.buildins.commonnavigator.abs;

import com.library.indicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /** The titles' places, index by index, after each layout. */
    void onPositionDataProvide(List<PositionData> dataList);
}
