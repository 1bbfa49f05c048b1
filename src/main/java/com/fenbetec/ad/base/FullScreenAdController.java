package com.fenbetec.ad.base;

import android.support.annotation.NonNull;

import com.fenbetec.ad.AdData;

/**
 * A full-screen video renderer for one plan. Its listeners must be AdInteractionListeners.
 */
public interface FullScreenAdController {

    AdData getAdData();

    void load();

    void release();

    boolean isReady();

    boolean isLoading();

    void onHide();

    void onResume();

    /**
     * Plays a ready video; a video that is not ready is reported as failed.
     */
    void show();

    void addListener(@NonNull AdListener listener);

    void removeListener(@NonNull AdListener listener);

    void setDebugMode(boolean debugMode);

    boolean isShown();
}
