/*
 * Contract for one rewarded video: its ID, an initialized flag, a listener set to an AdService2,
 * loading, a loaded check, showing, an update time, and destruction.
 */
package com.obbevel.common.ad.service;

/**
 * One rewarded video ad. AdService2 drives it, and the game shows it, through this interface.
 */
public interface RewardedVideo {

    /**
     * Typed as Object. ApplovinRewarded returns its MaxRewardedAd here.
     */
    Object getRewardedVideoAd();

    void setInitialized();

    boolean isInitialized();

    String getID();

    void loadAd();

    void setAdListener(AdService2 adService);

    long getUpdateTime();

    boolean isVideoLoaded();

    void showRewarded();

    void destroy();

    boolean isDestroyed();
}
