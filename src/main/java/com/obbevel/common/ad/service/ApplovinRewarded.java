/*
 * Wraps one AppLovin MAX rewarded ad for a single ad unit and reports its load, failure, open,
 * close and reward events to the AdService2 passed in. The constructor fetches the SDK's rewarded
 * object by ad unit id and registers this object as its listener. setAdListener registers it again
 * and adds the revenue listener. showRewarded displays only a ready ad, and onUserRewarded is
 * where adService learns the reward was earned. Unlike the interstitial, getUpdateTime returns the
 * fixed interval with no backoff.
 */
package com.obbevel.common.ad.service;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

public class ApplovinRewarded implements RewardedVideo, MaxRewardedAdListener, MaxAdRevenueListener {

    MaxRewardedAd rewardedAd;
    AdService2 adService;
    Activity activity;
    String AD_ID;
    long updateTime;
    RewardedVideo thisRewarded;
    boolean initialized = false;
    private boolean isDestroyed = false;

    ApplovinRewarded(String id, Activity activity, long updateTime, AdService2 adService) {
        this.AD_ID = id;
        this.activity = activity;
        this.updateTime = updateTime;
        this.adService = adService;

        initialized = false;
        // The SDK hands out the rewarded ad through getInstance, keyed by ad unit id and activity,
        // instead of a constructor.
        rewardedAd = MaxRewardedAd.getInstance(id, activity);
        // Registering here means load callbacks arrive even if setAdListener is never called.
        rewardedAd.setListener(this);
        thisRewarded = this;
    }

    @Override
    public MaxRewardedAd getRewardedVideoAd() {
        return rewardedAd;
    }

    @Override
    public void setInitialized() {
        initialized = true;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public String getID() {
        return AD_ID;
    }

    public void loadAd() {
        rewardedAd.loadAd();
    }

    @Override
    public void setAdListener(final AdService2 adService) {
        rewardedAd.setListener(this);
        rewardedAd.setRevenueListener(this);
    }

    /**
     * @return update time
     */
    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * @return is rewarded video loaded
     */
    public boolean isVideoLoaded() {
        return rewardedAd != null && rewardedAd.isReady();
    }

    /**
     * show rewarded video
     */
    public void showRewarded() {
        // If no ad is ready nothing happens, so adService.rewardedAdOpened is not called for a
        // show that never starts.
        if (isVideoLoaded()) {
            adService.rewardedAdOpened();
            rewardedAd.showAd();
        }
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        System.err.println("TEST!!! Loaded rewarded=" + ad.getAdUnitId());
        adService.rewardedAdLoaded(thisRewarded);
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        Log.v("MaxApplovin Rewarded", "Started");
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        Log.v("MaxApplovin Rewarded", "Completed");
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        Log.v("MaxApplovin Rewarded", "Rewarded");
        // The reward is reported only from this callback, not from video completion, which just
        // logs.
        adService.videoIsRewarded();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Log.v("MaxApplovin Rewarded", "Displayed");
        // rewardedAdListener may be null; when it is present, it is asked to refresh its button
        // both when the ad is displayed and when it is clicked.
        if (adService.rewardedAdListener != null) {
            adService.rewardedAdListener.updateButton();
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Log.v("MaxApplovin Rewarded", "Hidden");
        // Closing is reported on its own, whether or not onUserRewarded ran for this view.
        adService.rewardedAdClosed();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        if (adService.rewardedAdListener != null) {
            adService.rewardedAdListener.updateButton();
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        System.err.println("TEST!!! Failed rewarded=" + adUnitId + "   " + error.getCode());
        adService.rewardedAdFailed(thisRewarded);
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError errorCode) {
        // A display failure is reported through the same path as a load failure.
        adService.rewardedAdFailed(thisRewarded);
    }

    @Override
    public void destroy() {
        rewardedAd.destroy();
        isDestroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    @Override
    public void onAdRevenuePaid(MaxAd maxAd) {
        double revenue = maxAd.getRevenue();
        final AppLovinSdkConfiguration sdkConfiguration = AppLovinSdk.getInstance(activity).getConfiguration();
        String countryCode = sdkConfiguration.getCountryCode();
        String networkName = maxAd.getNetworkName();
        String adUnitId = maxAd.getAdUnitId();
    }
}
