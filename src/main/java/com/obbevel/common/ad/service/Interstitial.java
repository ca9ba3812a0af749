/*
 * Contract for one full-screen ad: its ID, an initialized flag, a listener set to an AdService2,
 * loading and showing, an update time, and destruction.
 */
package com.obbevel.common.ad.service;

/**
 * One full-screen ad. AdService2 drives it through this interface.
 */
public interface Interstitial {

    /**
     * Typed as Object. ApplovinInterstitial returns its MaxInterstitialAd here.
     */
    Object getInterstitial();

    void setInitialized();

    boolean isInitialized();

    String getID();

    void loadAd();

    void setAdListener(AdService2 adService);

    void destroy();

    boolean isDestroyed();

    boolean isLoaded();

    void show();

    long getUpdateTime();
}
