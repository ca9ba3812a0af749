// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.ads.MaxAdView): a banner view that shows a
// plain placeholder, served at once with no network.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends RelativeLayout {

	private final String adUnitId;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private MaxAdViewAdListener listener;
	private MaxAdRevenueListener revenueListener;
	private TextView placeholder;
	private MaxAd ad;
	private boolean destroyed = false;

	public MaxAdView(String adUnitId, Context context) {
		super(context);
		this.adUnitId = adUnitId;
	}

	/** The placeholder fills whatever size it is given, so no extra parameter changes it. */
	public void setExtraParameter(String key, String value) {
	}

	public void setListener(MaxAdViewAdListener listener) {
		this.listener = listener;
	}

	public void setRevenueListener(MaxAdRevenueListener revenueListener) {
		this.revenueListener = revenueListener;
	}

	/** Shows the placeholder, then reports the load (and its impression) on the main thread. */
	public void loadAd() {
		if (destroyed) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (destroyed) {
					return;
				}
				if (placeholder == null) {
					placeholder = new TextView(getContext());
					placeholder.setText("Ad");
					placeholder.setTextColor(Color.GRAY);
					placeholder.setGravity(Gravity.CENTER);
					placeholder.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (listener != null && ad != null) {
								listener.onAdClicked(ad);
							}
						}
					});
					addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				}
				ad = new MaxAd(adUnitId);
				if (listener != null) {
					listener.onAdLoaded(ad);
				}
				if (revenueListener != null) {
					revenueListener.onAdRevenuePaid(ad);
				}
			}
		});
	}

	/** The stand-in serves one placeholder and never refreshes it, so there is nothing to start. */
	public void startAutoRefresh() {
	}

	/** See startAutoRefresh. */
	public void stopAutoRefresh() {
	}

	public void destroy() {
		destroyed = true;
		removeAllViews();
		placeholder = null;
	}
}
