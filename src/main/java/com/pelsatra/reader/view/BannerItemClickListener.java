package com.pelsatra.reader.view;

import com.pelsatra.reader.entity.Recommend;

/**
 * Hears a tap on a recommendation shown by a banner or a recommendation list (after the
 * recommendation itself has been opened).
 */
public interface BannerItemClickListener {
    void onItemClick(Recommend recommend);
}
