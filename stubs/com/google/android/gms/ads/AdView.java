// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView): a banner view that shows a plain placeholder,
// served at once with no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {

	private String adUnitId;
	private AdSize adSize;
	private AdListener adListener;
	private TextView placeholder;

	public AdView(Context context) {
		super(context);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSize(AdSize adSize) {
		this.adSize = adSize;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/** Shows the placeholder at the ad size's height, then reports the load on the main thread. */
	public void loadAd(AdRequest request) {
		if (adUnitId == null || adSize == null) {
			throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (placeholder == null) {
					placeholder = new TextView(getContext());
					placeholder.setText("Ad");
					placeholder.setTextColor(Color.GRAY);
					placeholder.setBackgroundColor(Color.LTGRAY);
					placeholder.setGravity(Gravity.CENTER);
					placeholder.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (adListener != null) {
								adListener.onAdClicked();
							}
						}
					});
					addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, adSize.getHeightInPixels(getContext())));
				}
				if (adListener != null) {
					adListener.onAdLoaded();
				}
			}
		});
	}

	/** The stand-in never refreshes its placeholder, so there is nothing to pause. */
	public void pause() {
	}

	/** See pause. */
	public void resume() {
	}
}
