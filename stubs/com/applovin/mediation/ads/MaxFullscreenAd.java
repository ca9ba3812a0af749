// Stand-in for the AppLovin MAX SDK: what its interstitial and rewarded ads share. It loads at once
// with no network; showing reports display and close at once.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class MaxFullscreenAd {

	/** The SDK's error code for showing an ad that is not ready. */
	private static final int FULLSCREEN_AD_NOT_READY = -24;

	private final String adUnitId;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private MaxAdRevenueListener revenueListener;
	private MaxAd ad;
	private boolean destroyed = false;

	MaxFullscreenAd(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/** The listener that the subclass was given. */
	abstract MaxAdListener listener();

	/** Called between display and close of a shown ad. */
	void shown(MaxAd ad) {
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
				if (listener() != null && !destroyed) {
					listener().onAdLoaded(loaded);
				}
			}
		});
	}

	public boolean isReady() {
		return ad != null && !destroyed;
	}

	/** Uses up the loaded ad: displayed, then hidden, on the main thread. */
	public void showAd() {
		final MaxAd shown = ad;
		ad = null;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				MaxAdListener listener = listener();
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
				shown(shown);
				listener.onAdHidden(shown);
			}
		});
	}

	public void destroy() {
		destroyed = true;
		ad = null;
	}
}
