/*
 * Base activity that holds a SavesHandler for subclasses and opens the score screens. showRecords
 * dereferences saves first, so a subclass must assign it before calling. It stores the tab to
 * highlight, puts the game name from DataProvider and an optional description into extras, then
 * opens the duels or totals tab screen depending on isSupportDuels.
 */
package com.obbevel.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.activity.base.ScoresDuelsTab;
import com.obbevel.common.activity.base.ScoresTotalTab;
import com.obbevel.common.saves.SavesHandler;

public abstract class ObbevelBaseActivity extends Activity implements IGameHandler {

	
	protected SavesHandler saves;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public Drawable getDrawableResource(int resId) {
		// Lollipop added getDrawable with a theme; older versions only have the one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return getResources().getDrawable(resId, getTheme());
		} else {
			return getResources().getDrawable(resId);
		}
	}
	
	
	protected abstract int getDescMain();
	
	@Override
	public void showRecords(String highlight, boolean showSelection) {
		saves.setScoreTab(highlight);
		Bundle extras = new Bundle();
		extras.putString("gameName", DataProvider.getInstance().getGameName());
		
		// A getDescMain of 0 means no description, so the descMain extra is left out.
		if (getDescMain() != 0) {
			extras.putString("descMain", getResources().getString(getDescMain()));
		}

		Intent intent = null;
		
		if (!isSupportDuels()) {
			intent = new Intent(getBaseContext(), ScoresTotalTab.class);
		} else {
			intent = new Intent(getBaseContext(), ScoresDuelsTab.class);
		}

		intent.putExtras(extras);

		if (showSelection) {
			// Request code 2 lets this activity match the result when the records screen returns.
			startActivityForResult(intent, 2);
		} else {
			startActivity(intent);
		}
	}
	
	protected boolean isSupportDuels() {
		return false;
	}
	
}
