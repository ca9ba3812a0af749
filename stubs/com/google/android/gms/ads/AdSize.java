// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdSize).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {

	/** Full screen width; the height follows the screen height. */
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}

	/** Smart banner heights: 32 dp up to a 400 dp screen height, 50 dp up to 720 dp, 90 dp above. */
	public int getHeightInPixels(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float screenHeightDp = dm.heightPixels / dm.density;
		int heightDp = screenHeightDp <= 400 ? 32 : screenHeightDp <= 720 ? 50 : 90;
		return Math.round(heightDp * dm.density);
	}
}
