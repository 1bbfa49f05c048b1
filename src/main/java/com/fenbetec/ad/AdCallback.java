/*
 * Callback interface with three no-argument signals: loaded, closed and error.
 */
package com.fenbetec.ad;

public interface AdCallback {
    void notifyLoaded();
    void notifyClosed();
    void notifyError();
}
