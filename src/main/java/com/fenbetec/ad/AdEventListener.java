/*
 * Listener interface with two no-argument hooks: show and finish.
 */
package com.fenbetec.ad;

public interface AdEventListener {
    void onShow();
    void onFinish();
}
