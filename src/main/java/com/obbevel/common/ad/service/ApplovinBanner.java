/*
 * Wraps one AppLovin MAX banner view for a single ad unit and relays its lifecycle to the
 * AdService2 passed in. The constructor builds the view at full width and adaptive banner height.
 * setAdListener then registers this object for ad and revenue callbacks, so load results reach
 * adService only after it has run. Successful loads call adService.bannerLoaded, and load and
 * display failures call bannerFailedToLoad. The isHidden and isDestroyed flags, set by hide, show
 * and destroy, decide in onAdLoaded whether auto refresh resumes.
 */
package com.obbevel.common.ad.service;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkUtils;
import com.obbevel.tile.master.R;

public class ApplovinBanner implements Banner, MaxAdViewAdListener, MaxAdRevenueListener {

    /**
     * The banner view placed in the layout; hide, show and onAdLoaded start and stop its auto
     * refresh.
     */
    MaxAdView adView;
    AdService2 adService;
    Activity activity;
    String AD_ID;
    String id;
    /**
     * Intervals supplied by the caller and returned unchanged by getUpdateTime and
     * getFailUpdateTime; this class does not schedule anything with them itself.
     */
    long updateSuccessTime, updateFailedTime;
    /**
     * Self reference handed to adService from the listener callbacks.
     */
    Banner banner;
    boolean initialized = false;
    private boolean isAutoRequestStopped, isDestroyed = false, isHidden = false;

    ApplovinBanner(String id, Activity activity, long updateSuccessTime,
                   long updateFailedTime, AdService2 adService) {
        this.AD_ID = id;
        this.activity = activity;
        this.updateSuccessTime = updateSuccessTime;
        this.updateFailedTime = updateFailedTime;
        this.adService = adService;
        System.out.println("TEST!!! MaxApplovin Banner Initialize");
        adView = new MaxAdView(id, activity);
        banner = this;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The adaptive banner size is given in dp for this activity, so it is converted to pixels
        // before it becomes the layout height; the width fills the parent.
        int heightPx = AppLovinSdkUtils.dpToPx(activity, MaxAdFormat.BANNER.getAdaptiveSize(activity).getHeight());
        adView.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx));
        // Asks the SDK for an adaptive banner, to match the adaptive height computed above.
        adView.setExtraParameter("adaptive_banner", "true");

        initialized = false;
        isHidden = false;
        adView.setBackgroundColor(activity.getResources().getColor(R.color.banner_background_color));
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
    public long getUpdateTime() {
        return updateSuccessTime;
    }

    @Override
    public long getFailUpdateTime() {
        return updateFailedTime;
    }

    @Override
    public boolean isAutoRequestStopped() {
        return isAutoRequestStopped;
    }

    @Override
    public MaxAdView getAdView() {
        return adView;
    }

    @Override
    public void loadAd() {
        adView.loadAd();

        System.out.println("TEST!!! MaxApplovin Banner Load=" + AD_ID);
    }

    @Override
    public void setAdListener(final AdService2 adService) {
        adView.setListener(this);
        adView.setRevenueListener(this);
    }

    @Override
    public void destroy() {
        // The view is destroyed first; the flag then lets a late onAdLoaded stop refresh instead
        // of reporting the banner as loaded.
        adView.destroy();
        isDestroyed = true;
    }

    @Override
    public void hide() {
        isHidden = true;
        adView.setVisibility(View.GONE);
        // Stopping refresh keeps a hidden banner from fetching new ads until show restarts it.
        adView.stopAutoRefresh();
    }

    @Override
    public void show() {
        isHidden = false;
        adView.setVisibility(View.VISIBLE);
        adView.startAutoRefresh();
    }

    @Override
    public boolean isHidden() {
        return isHidden;
    }

    @Override
    public boolean isDestroyed() {
        return isDestroyed;
    }

    @Override
    public void onAdExpanded(MaxAd ad) {
        System.out.println("TEST!!! MaxApplovin Banner Expanded=" + ad.getAdUnitId());
    }

    @Override
    public void onAdCollapsed(MaxAd ad) {
        System.out.println("TEST!!! MaxApplovin Banner Collapsed=" + ad.getAdUnitId());
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        System.out.println("TEST2!!! Loaded=" + ad.getAdUnitId());

        // A load can finish after destroy; in that case adService is not told and refresh is
        // stopped. Otherwise refresh restarts only when the banner is not hidden, so a hide during
        // the request keeps it stopped.
        if (!isDestroyed) {
            adService.bannerLoaded(banner);
            if (!isHidden) {
                adView.startAutoRefresh();
            }
        } else {
            adView.stopAutoRefresh();
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        System.out.println("TEST!!! MaxApplovin Banner Failed=" + error.getCode() + "    " + adUnitId);
        adService.bannerFailedToLoad(banner);
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        System.out.println("TEST!!! Displayed=" + ad.getAdUnitId());

        // adListener may be null; when it is set, it receives true when a banner ad is displayed
        // and false from onAdHidden.
        if (adService.adListener != null) {
            adService.adListener.closePopup(true);
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        System.out.println("TEST!!! Hidden=" + ad.getAdUnitId());

        if (adService.adListener != null) {
            adService.adListener.closePopup(false);
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {

    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        System.out.println("TEST!!! MaxApplovin Banner Failed=" + ad.getAdUnitId());
        // A display failure goes through the same adService path as a load failure.
        adService.bannerFailedToLoad(banner);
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
