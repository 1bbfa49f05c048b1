package com.fenbetec.ad.base;

import android.support.annotation.NonNull;

import com.fenbetec.ad.AdData;

/**
 * A reward video renderer for one plan: it loads the video from its platform, shows it and reports
 * what happens to its listeners.
 */
public interface AdController {

    AdData getAdData();

    /**
     * Requests the video. A request already made is not repeated.
     */
    void load();

    /**
     * Drops the platform objects; the renderer is not used again afterwards.
     */
    void release();

    /**
     * Plays a ready video.
     */
    void show();

    void onHide();

    void onResume();

    /**
     * True while a loaded video can be shown.
     */
    boolean isReady();

    /**
     * True while a request waits for the platform's answer.
     */
    boolean isLoading();

    void addListener(@NonNull AdListener listener);

    void removeListener(@NonNull AdListener listener);

    boolean isDebugMode();

    void setDebugMode(boolean debugMode);
}
