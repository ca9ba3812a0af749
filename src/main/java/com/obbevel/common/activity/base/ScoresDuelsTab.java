/*
 * Full-screen tab screen with three score lists: classic, total and duels. onCreate reads the game
 * name from the intent extras, adds the tabs with this class as their content factory, and selects
 * the tab named by the saved score tab. createTabContent builds a ScoreListView for each tag with
 * the device ID from SavesHandler. It uses the string resources for total and duels and the passed
 * descMain for classic.
 */
package com.obbevel.common.activity.base;

import android.app.TabActivity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.ScoreListView;
import com.obbevel.tile.master.R;

@SuppressWarnings("deprecation")
public class ScoresDuelsTab extends TabActivity implements TabHost.TabContentFactory {

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String gameName = getIntent().getExtras().getString("gameName");

		if (gameName == null)
			finish();


		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		final TabHost mTabHost = getTabHost();

		// Adding order fixes the indexes used below: classic 0, total 1, duels 2. The tags are
		// what createTabContent receives.
		mTabHost.addTab(mTabHost.newTabSpec("classic").setIndicator(getResources().getString(R.string.top_ten)).setContent(this));
		mTabHost.addTab(mTabHost.newTabSpec("total").setIndicator(getResources().getString(R.string.total_tab)).setContent(this));
		mTabHost.addTab(mTabHost.newTabSpec("duels").setIndicator(getResources().getString(R.string.duel_tab)).setContent(this));
		
		SavesHandler savesHandler = new SavesHandler(this, gameName);
		
		// A null or "classic" saved tab selects index 0 and "total" selects 1. Any other value,
		// such as "duels" or an unknown name, selects 2.
		if (savesHandler.getScoreTab() == null || "classic".equals(savesHandler.getScoreTab())) {
			mTabHost.setCurrentTab(0);
		} else if ("total".equals(savesHandler.getScoreTab())) {
			mTabHost.setCurrentTab(1);
		} else {
			mTabHost.setCurrentTab(2);
		}
		
		
		// Screen size is read from this screen's own window, so it also works when the system
		// restores this screen without the game activity.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Any exception here, such as a failed cast or missing child, is printed and the headers
        // keep their default look.
        try {
        	for (int i=0; i<3; i++) {
            	// Each header gets a tenth of the screen height, e.g. 192 pixels on a
            	// 1920-pixel-tall display.
            	mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = metrics.heightPixels / 10;

				// Child 1 of a header is cast to TextView and allowed to wrap onto several lines.
				// Headers of other layout classes are left as they are.
				if (mTabHost.getTabWidget().getChildAt(i) instanceof LinearLayout) {
            		((TextView) ((LinearLayout) mTabHost.getTabWidget().getChildAt(i)).getChildAt(1)).setSingleLine(false);
					
				} else if (mTabHost.getTabWidget().getChildAt(i) instanceof RelativeLayout) {
            		((TextView) ((RelativeLayout) mTabHost.getTabWidget().getChildAt(i)).getChildAt(1)).setSingleLine(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@SuppressWarnings("deprecation")
	public View createTabContent(String tag) {
        String gameName = getIntent().getExtras().getString("gameName");
        String descMain = getIntent().getExtras().getString("descMain");
		
		if (gameName == null)
			finish();
		
		SavesHandler savesHandler = new SavesHandler(this, gameName);
		
		if ("total".equals(tag)) {
	        return new ScoreListView(this, gameName, tag, savesHandler.getDeviceId(), getResources().getString(R.string.total_desc));
		} else if ("duels".equals(tag)) {
	        return new ScoreListView(this, gameName, tag, savesHandler.getDeviceId(), getResources().getString(R.string.duel_desc));
		} else {
	        // Any tag other than total or duels, in practice classic, shows descMain, which is
	        // null when the caller sent none.
	        return new ScoreListView(this, gameName, tag, savesHandler.getDeviceId(), descMain);
		}
	}

}
