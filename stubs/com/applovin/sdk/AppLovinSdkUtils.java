// Stand-in for the AppLovin MAX SDK (com.applovin.sdk.AppLovinSdkUtils).
package com.applovin.sdk;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class AppLovinSdkUtils {

	public static class Size {
		private final int width;
		private final int height;

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}

		public int getHeight() {
			return height;
		}
	}

	public static int dpToPx(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/** A tablet has a smallest screen side of at least 600 dp. */
	public static boolean isTablet(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return Math.min(dm.widthPixels, dm.heightPixels) / dm.density >= 600;
	}
}
