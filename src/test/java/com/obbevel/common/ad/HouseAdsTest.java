/*
 * Tests the maker's ads that the started TilerMaster's AdHandler loads from StubServer. The server
 * is started before each test, and AppRun settings are cleared afterwards so one test's server
 * answers do not carry over into the next. Loading happens in the background, so each test waits
 * with AppRun.until before it checks anything.
 */
package com.obbevel.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbevel.stub.AppRun;
import com.obbevel.stub.StubServer;
import com.obbevel.tile.master.R;
import com.obbevel.tile.master.TilerMaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The maker's own ads from the ad server stand-in, as the started game's AdHandler loads them. */
@RunWith(RobolectricTestRunner.class)
public class HouseAdsTest {

	@Before
	public void server() {
		StubServer.ensureStarted();
	}

	@After
	public void settings() {
		AppRun.clearSettings();
	}

	/**
	 * Collects the tag of each offer item, which holds the offered package name, in the order the
	 * handler keeps them.
	 */
	static List<Object> offered(AdHandler ads) {
		List<Object> offered = new ArrayList<Object>();
		for (LinearLayout item : ads.getOfferItems()) {
			offered.add(item.getTag());
		}
		return offered;
	}

	@Test
	public void offersAndAMenuBannerAreLoaded() throws Exception {
		TilerMaster game = AppRun.start();
		AdHandler ads = AppRun.adHandler(game);
		AppRun.until("offers and menu banner", () -> ads.getOfferItems().size() == 3 && ads.isObbevelMenuAdLoaded());
		// The three offers keep the server's order, and there is one banner for each offer.
		assertEquals(Arrays.asList("com.obbevel.standin.blocks", "com.obbevel.standin.lines", "com.obbevel.standin.dots"), offered(ads));
		assertEquals(3, ads.getBanners().size());
		String menuAd = ads.getMenuGameAdPackage();
		// The menu ad is chosen from among the offered games.
		assertTrue(offered(ads).contains(menuAd));
		// After a win, the menu's highscore dialog shows the stand-in's menu banner (480x75); a tap
		// opens its store page.
		AppRun.winLevelOne(game);
		// Menu item 1 is the highscore dialog in TilerMaster's options menu.
		shadowOf(game).clickMenuItem(1);
		ImageView banner = (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.adLayout)).getChildAt(0);
		Bitmap image = ((BitmapDrawable) banner.getDrawable()).getBitmap();
		assertEquals("480x75", image.getWidth() + "x" + image.getHeight());
		banner.performClick();
		// The tap opens the store page of the menu ad's package. Its referrer carries GAME_NAME
		// together with the medium and campaign of the menu ad.
		assertEquals("https://play.google.com/store/apps/details?id=" + menuAd
				+ "&referrer=utm_source%3Dtilemaster%26utm_medium%3Downgame%26utm_campaign%3Dmenuad",
				shadowOf(game).getNextStartedActivity().getDataString());
	}

	@Test
	public void installedGameIsNotOffered() throws Exception {
		// The server offers two packages, and the first one is installed before the game starts,
		// so only the second may appear.
		AppRun.settings("offers=com.obbevel.standin.lines,com.obbevel.standin.blocks");
		AppRun.install("com.obbevel.standin.lines");
		AdHandler ads = AppRun.adHandler(AppRun.start());
		// The installed game comes first in the answer: once the second is in, the first was passed.
		AppRun.until("offers", () -> ads.getOfferItems().size() > 0);
		assertEquals(Arrays.asList("com.obbevel.standin.blocks"), offered(ads));
	}
}
