/*
 * Wraps one Google Mobile Ads AdView built at construction with the SMART_BANNER size and the
 * given unit id. It also holds a label, an update time, an initialized flag that callers set, and
 * a link to a following AdViewBanner, so instances can form a chain.
 */
package com.obbevel.common.ad.service;

import android.app.Activity;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdViewBanner {
    String AD_ID;
    Activity activity;
    AdView adView;
    String id;

    protected AdView getAdView() {
        return adView;
    }

    public AdViewBanner getNextBanner() {
        return adNext;
    }

    public String getID() {
        return AD_ID;
    }
    boolean initialized = false;
    long updateTime;

    public long getUpdateTime() {
        return updateTime;
    }

    public void setInitialized() {
        initialized = true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Stored exactly as passed to the constructor and returned by getNextBanner.
     */
    AdViewBanner adNext;

    AdViewBanner(String AD_ID, Activity activity, String bannerAdUnitId, AdViewBanner adNext, long updateSettingsTime) {
        this.AD_ID = AD_ID;
        this.activity = activity;
        this.id = bannerAdUnitId;
        this.adNext = adNext;
        this.updateTime = updateSettingsTime;
        adView = new AdView(activity);
        adView.setAdUnitId(bannerAdUnitId);
        adView.setAdSize(AdSize.SMART_BANNER);
    }
}
