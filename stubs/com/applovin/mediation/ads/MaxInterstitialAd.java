// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.ads.MaxInterstitialAd): loads at once with no
// network; showing it reports display and close at once.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends MaxFullscreenAd {

	private MaxAdListener listener;

	public MaxInterstitialAd(String adUnitId, Activity activity) {
		super(adUnitId);
	}

	public void setListener(MaxAdListener listener) {
		this.listener = listener;
	}

	@Override
	MaxAdListener listener() {
		return listener;
	}
}
