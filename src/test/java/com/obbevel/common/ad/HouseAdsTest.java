package com.obbevel.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.obbevel.stub.AppRun;
import com.obbevel.stub.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

	static List<Object> offered(AdHandler ads) {
		List<Object> offered = new ArrayList<Object>();
		for (LinearLayout item : ads.getOfferItems()) {
			offered.add(item.getTag());
		}
		return offered;
	}

	@Test
	public void offersAndAMenuBannerAreLoaded() throws Exception {
		AdHandler ads = AppRun.adHandler(AppRun.start());
		AppRun.until("offers and menu banner", () -> ads.getOfferItems().size() == 3 && ads.isObbevelMenuAdLoaded());
		assertEquals(Arrays.asList("com.obbevel.standin.blocks", "com.obbevel.standin.lines", "com.obbevel.standin.dots"), offered(ads));
		assertEquals(3, ads.getBanners().size());
		assertTrue(offered(ads).contains(ads.getMenuGameAdPackage()));
	}

	@Test
	public void installedGameIsNotOffered() throws Exception {
		AppRun.settings("offers=com.obbevel.standin.lines,com.obbevel.standin.blocks");
		AppRun.install("com.obbevel.standin.lines");
		AdHandler ads = AppRun.adHandler(AppRun.start());
		// The installed game comes first in the answer: once the second is in, the first was passed.
		AppRun.until("offers", () -> ads.getOfferItems().size() > 0);
		assertEquals(Arrays.asList("com.obbevel.standin.blocks"), offered(ads));
	}
}
