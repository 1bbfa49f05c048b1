package com.pelsatra.reader.read.view.ad;

/**
 * Told by the reader's ad pages when the reader moves on from them ("继续阅读"), so the reader
 * screen hides them and lays out its ads again.
 */
public interface AdPageListener {
    void onAdsRefresh();
}
