/*
 * Callbacks for the stages of a rewarded video and for a button refresh.
 */
package com.obbevel.common.ad.service;

public interface RewardedAdListener {

    void videoLoaded();

    void updateButton();

    void videoFailed();

    void videoRewarded();

    void videoClosed();

    void videoOpened();
}
