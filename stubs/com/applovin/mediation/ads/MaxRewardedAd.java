// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.ads.MaxRewardedAd): loads at once with no
// network; showing it reports display, reward and close at once.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends MaxFullscreenAd {

	private MaxRewardedAdListener listener;

	private MaxRewardedAd(String adUnitId) {
		super(adUnitId);
	}

	/** Each call gives a fresh ad object: the stand-in keeps no ads across activities. */
	public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
		return new MaxRewardedAd(adUnitId);
	}

	public void setListener(MaxRewardedAdListener listener) {
		this.listener = listener;
	}

	@Override
	MaxAdListener listener() {
		return listener;
	}

	/** The user is rewarded between display and close. */
	@Override
	void shown(MaxAd ad) {
		listener.onUserRewarded(ad, new MaxReward());
	}
}
