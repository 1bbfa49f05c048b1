/*
 * Listener interface for an ad load: finished, ready with its AdData, or failed.
 */
package com.fenbetec.ad;

public interface AdLoadListener {
    void onAdFinished();
    void onAdReady(AdData adData);
    void onLoadFailed();
}
