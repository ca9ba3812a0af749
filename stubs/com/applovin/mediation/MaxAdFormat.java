// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.MaxAdFormat).
package com.applovin.mediation;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdkUtils;

public class MaxAdFormat {

	public static final MaxAdFormat BANNER = new MaxAdFormat();

	private MaxAdFormat() {
	}

	/** Full screen width in dp; 90 dp high on tablets, 50 dp elsewhere. */
	public AppLovinSdkUtils.Size getAdaptiveSize(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		int widthDp = (int) (dm.widthPixels / dm.density);
		return new AppLovinSdkUtils.Size(widthDp, AppLovinSdkUtils.isTablet(activity) ? 90 : 50);
	}
}
