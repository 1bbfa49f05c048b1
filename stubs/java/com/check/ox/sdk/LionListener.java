// Stand-in for the TUIA float-ad SDK's listener (renamed LionListener in this tree).
package com.check.ox.sdk;

public interface LionListener {
    void onReceiveAd();

    void onFailedToReceiveAd();

    void onLoadFailed();

    void onCloseClick();

    void onAdClick();

    void onAdExposure();
}
