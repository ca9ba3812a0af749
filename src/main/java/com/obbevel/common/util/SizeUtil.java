/*
 * Gives screen sizes in pixels from DisplayMetrics. The portrait getters ignore rotation; the game
 * getters follow the current orientation. With 1080 by 1920 pixels, portrait gives width 1080 and
 * height 1920, and landscape gives 1920 and 1080.
 */
package com.obbevel.common.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class SizeUtil {

	public static int getPortraitHeight(DisplayMetrics dm) {
		return Math.max(dm.heightPixels, dm.widthPixels);
	}
	
	public static int getPortraitWidth(DisplayMetrics dm) {
		return Math.min(dm.heightPixels, dm.widthPixels);
	}
	
	public static int getGameScreenWidth(Activity act, DisplayMetrics dm) {
		if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return Math.min(dm.heightPixels, dm.widthPixels);
		} else {
			return Math.max(dm.heightPixels, dm.widthPixels);
		}
	}
	
	public static int getGameScreenHeight(Activity act, DisplayMetrics dm) {
		if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			return Math.max(dm.heightPixels, dm.widthPixels);
		} else {
			return Math.min(dm.heightPixels, dm.widthPixels);
		}
	}

}
