/*
 * Wraps one AppLovin MAX interstitial for a single ad unit and reports load, failure, open and
 * close events to the AdService2 passed in. setAdListener registers this object for ad and revenue
 * callbacks. loadAd starts a request, and show tells adService the ad opened before asking the SDK
 * to display it. A failure counter, raised on each load failure and reset on success, scales the
 * interval returned by getUpdateTime.
 */
package com.obbevel.common.ad.service;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

public class ApplovinInterstitial implements Interstitial, MaxAdListener, MaxAdRevenueListener {

    MaxInterstitialAd interstitial;
    AdService2 adService;
    Activity activity;
    String AD_ID;
    long updateTime;
    Interstitial thisInterstitial;
    boolean initialized = false;
    private boolean isDestroyed = false;
    /**
     * Backoff multiplier, kept between 1 and 10; getUpdateTime squares it.
     */
    int failCounter = 1;

    ApplovinInterstitial(String id, Activity activity, long updateTime, AdService2 adService) {
        this.AD_ID = id;
        this.activity = activity;
        this.updateTime = updateTime;
        this.adService = adService;

        initialized = false;
        interstitial = new MaxInterstitialAd(id, activity);
        thisInterstitial = this;
    }


    @Override
    public MaxInterstitialAd getInterstitial() {
        return interstitial;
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

    @Override
    public void loadAd() {
        interstitial.loadAd();

        System.err.println("TEST!!! Load inter=" + AD_ID);

    }

    @Override
    public void setAdListener(final AdService2 adService) {

        interstitial.setListener(this);
        interstitial.setRevenueListener(this);
    }

    @Override
    public void destroy() {
        interstitial.destroy();
        isDestroyed = true;
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    /**
     * @return is loaded
     */
    public boolean isLoaded() {
        // Readiness comes straight from the SDK's isReady.
        return interstitial.isReady();
    }

    public void show() {
        // adService is notified before showAd is called.
        adService.interstitialAdOpened();
        interstitial.showAd();
    }

    /**
     * @return update time
     */
    public long getUpdateTime() {
        // Quadratic backoff: with updateTime 30 and three load failures in a row, failCounter is 4
        // and the result is 30*4*4 = 480. At the cap of 10 the result is 100 times updateTime.
        return updateTime * failCounter * failCounter;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        System.err.println("WATER TEST!!! Loaded inter=" + ad.getAdUnitId());
        // A successful load clears the backoff, so the next interval is the base updateTime.
        failCounter = 1;
        adService.intertitialAdLoaded(thisInterstitial);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {

    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdHidden(MaxAd ad) {
        // Closing the ad is reported to adService as the interstitial closing.
        adService.interstitialAdClosed();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError errorCode) {
        System.err.println("WATER TEST!!! Failed inter=" + adUnitId);
        adService.intertitialAdFailed(thisInterstitial);

        // The cap keeps the multiplier at no more than 100; display failures below do not change
        // it.
        if (failCounter < 10) {
            failCounter++;
        }
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError errorCode) {
        System.err.println("WATER TEST!!! Failed display inter=" + ad.getAdUnitId());
        adService.intertitialAdFailed(thisInterstitial);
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
