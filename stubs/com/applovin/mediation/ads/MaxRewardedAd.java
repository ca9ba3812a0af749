// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.ads.MaxRewardedAd): loads at once with no
// network; showing it reports display, reward and close at once.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd {

	/** The SDK's error code for showing an ad that is not ready. */
	private static final int FULLSCREEN_AD_NOT_READY = -24;

	private final String adUnitId;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private MaxRewardedAdListener listener;
	private MaxAdRevenueListener revenueListener;
	private MaxAd ad;
	private boolean destroyed = false;

	private MaxRewardedAd(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** Each call gives a fresh ad object: the stand-in keeps no ads across activities. */
	public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
		return new MaxRewardedAd(adUnitId);
	}

	public void setListener(MaxRewardedAdListener listener) {
		this.listener = listener;
	}

	public void setRevenueListener(MaxAdRevenueListener revenueListener) {
		this.revenueListener = revenueListener;
	}

	public void loadAd() {
		if (destroyed) {
			return;
		}
		final MaxAd loaded = new MaxAd(adUnitId);
		ad = loaded;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null && !destroyed) {
					listener.onAdLoaded(loaded);
				}
			}
		});
	}

	public boolean isReady() {
		return ad != null && !destroyed;
	}

	/** Uses up the loaded ad: displayed, user rewarded, then hidden, on the main thread. */
	public void showAd() {
		final MaxAd shown = ad;
		ad = null;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null) {
					return;
				}
				if (shown == null || destroyed) {
					listener.onAdDisplayFailed(new MaxAd(adUnitId), new MaxError(FULLSCREEN_AD_NOT_READY));
					return;
				}
				listener.onAdDisplayed(shown);
				if (revenueListener != null) {
					revenueListener.onAdRevenuePaid(shown);
				}
				listener.onUserRewarded(shown, new MaxReward());
				listener.onAdHidden(shown);
			}
		});
	}

	public void destroy() {
		destroyed = true;
		ad = null;
	}
}
