package com.fenbetec.ad.base;

import com.fenbetec.ad.AdData;

/**
 * Events a renderer reports about the plan it renders, always with that plan's AdData. Every
 * renderer of the module (reward and full-screen presenters, view hosts) reports through this one
 * set, and every ad view of the module listens through it.
 */
public interface AdListener {

    /**
     * A request for the plan was sent to the ad platform.
     */
    void onAdRequest(AdData adData);

    /**
     * The platform answered the request with an error, or had no ad.
     */
    void onAdFailed(AdData adData, int code, String msg);

    /**
     * The platform delivered an ad for the plan.
     */
    void onAdLoaded(AdData adData);

    /**
     * The ad was put on screen.
     */
    void onAdShow(AdData adData);

    /**
     * A video ad started playing.
     */
    void onAdVideoStart(AdData adData);

    /**
     * The platform counted an exposure of its own.
     */
    void onAdExposure(AdData adData);

    /**
     * The ad was clicked, or a reward video was opened.
     */
    void onAdClick(AdData adData);

    /**
     * The click area of a playing video was clicked.
     */
    void onAdVideoClick(AdData adData);
}
