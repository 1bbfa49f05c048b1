package com.fenbetec.ad.base;

import android.app.Activity;

import com.fenbetec.ad.AdData;

/**
 * Listener of a full-screen video renderer: the plain ad events plus the playback events of the
 * video.
 */
public interface AdInteractionListener extends AdListener {

    /**
     * The video could not be loaded or played.
     */
    void onVideoFailed(AdData adData, int code, String msg);

    /**
     * The video is on screen.
     */
    void onVideoShow(AdData adData);

    /**
     * The video was closed.
     */
    void onVideoClose();

    /**
     * The video played to its end.
     */
    void onVideoComplete(AdData adData);

    /**
     * The host activity hands over the screen; a ready video is shown then.
     */
    void onActivityPause(Activity activity);
}
