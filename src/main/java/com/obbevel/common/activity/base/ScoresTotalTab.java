/*
 * Full-screen screen with two score tabs, classic and total. onCreate reads the game name from the
 * extras, adds both tabs with this class as content factory, and selects the saved tab.
 * createTabContent builds a ScoreListView for each tag with the device ID from SavesHandler.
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
public class ScoresTotalTab extends TabActivity implements TabHost.TabContentFactory {

	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String gameName = getIntent().getExtras().getString("gameName");

		if (gameName == null)
			finish();


		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		final TabHost mTabHost = getTabHost();

		mTabHost.addTab(mTabHost.newTabSpec("classic").setIndicator(getResources().getString(R.string.top_ten)).setContent(this));
		mTabHost.addTab(mTabHost.newTabSpec("total").setIndicator(getResources().getString(R.string.total_tab)).setContent(this));
		
		SavesHandler savesHandler = new SavesHandler(this, gameName);
		
		// Null or "classic" selects index 0. Every other saved value, including a leftover
		// "duels", selects total at 1.
		if (savesHandler.getScoreTab() == null || "classic".equals(savesHandler.getScoreTab())) {
			mTabHost.setCurrentTab(0);
		} else {
			mTabHost.setCurrentTab(1);
		}
		
		
		// Screen size is read from this screen's own window, so it also works when the system
		// restores this screen without the game activity.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Any exception in this layout tweak is printed and the tabs keep their default size.
        try {
        	for (int i=0; i<2; i++) {
            	// Headers take a tenth of the screen height, e.g. 128 pixels on a 1280-pixel-tall
            	// display.
            	mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = metrics.heightPixels / 10;

				// Child 1 of a header is cast to TextView and made multi-line so long titles can
				// wrap.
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
		} else {
	        // The classic tab, and any other tag, shows descMain, which is null if the caller had
	        // no description.
	        return new ScoreListView(this, gameName, tag, savesHandler.getDeviceId(), descMain);
		}
	}

}
