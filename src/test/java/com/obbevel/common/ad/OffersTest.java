/*
 * Tests the ad-removal offers across repeated starts. AppRun.start launches the game again, and a
 * fresh SavesHandler under GAME_NAME reads the values that the app saved. Before each test
 * StubServer is started. Afterwards the settings are cleared and the static NO_AD_NO_LINKS is
 * switched off, so the next test starts without it.
 */
package com.obbevel.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.stub.AppRun;
import com.obbevel.stub.StubServer;
import com.obbevel.tile.master.R;
import com.obbevel.tile.master.TilerMaster;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The two ad-removal offers: their terms come from the server stand-in at the first start, the
 * offer at a later one, and ads go once the terms are met.
 */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

	@Before
	public void server() {
		StubServer.ensureStarted();
	}

	@After
	public void reset() {
		AppRun.clearSettings();
		ObbevelActivity.NO_AD_NO_LINKS = false;
	}

	/** The view of the latest dialog that shows the text, or null. */
	static TextView shown(Context context, int text) {
		// No dialog at all gives null, as does a dialog without that text anywhere in its view
		// tree.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog == null ? null : find(dialog.getWindow().getDecorView(), context.getString(text));
	}

	static TextView find(View view, String text) {
		// A depth-first search for a TextView whose text is exactly the given string; the first
		// match in child order wins.
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void installingTheServersNumberOfTheMakersGamesRemovesAds() throws Exception {
		// The server requires two of the maker's games to be installed.
		AppRun.settings("removead.times=2");
		TilerMaster game = AppRun.start();
		SavesHandler saves = new SavesHandler(game, TilerMaster.GAME_NAME);
		// The first start only stores the server's terms, which become 2 in the saves under
		// removead_downloadnum.
		AppRun.until("terms", () -> saves.getIntParam("removead_downloadnum", 0) == 2);
		// Next start: the offer, and the count of the maker's games installed so far.
		AppRun.start();
		assertNotNull(shown(game, R.string.offer_text));
		AppRun.install("com.obbevel.standin.lines");
		AppRun.start();
		// One installed game is below the count of 2, so the ads stay.
		assertFalse(saves.isAdRemoved());
		AppRun.install("com.obbevel.standin.dots");
		AppRun.start();
		// The second installed game reaches the count, and the next start removes the ads.
		assertTrue(saves.isAdRemoved());
	}

	@Test
	public void downloadingTheOfferedGameRemovesAdsOnReturn() throws Exception {
		// The server sends an offer frequency of 2, which the first start saves under
		// removeaddownload_freq.
		AppRun.settings("download.freq=2");
		TilerMaster game = AppRun.start();
		SavesHandler saves = new SavesHandler(game, TilerMaster.GAME_NAME);
		AppRun.until("terms", () -> saves.getIntParam("removeaddownload_freq", 0) == 2);
		// The offer comes at every third start times the frequency: the sixth.
		for (int start = 2; start < 6; start++) {
			AppRun.start();
			assertNull(shown(game, R.string.offer_title));
		}
		// The sixth start is built with its own controller so that the test can pause and resume
		// that exact activity.
		ActivityController<TilerMaster> sixth = Robolectric.buildActivity(TilerMaster.class).setup();
		AppRun.until("offer", () -> shown(game, R.string.offer_title) != null);
		shown(game, R.string.offer_but_download).performClick();
		// The download button opens the store page of the offered package on the sixth activity.
		assertEquals("market://details?id=com.obbevel.standin.blocks",
				shadowOf(sixth.get()).getNextStartedActivity().getDataString());
		// The ads are removed only when the activity resumes after the install, not at the install
		// itself.
		sixth.pause();
		AppRun.install("com.obbevel.standin.blocks");
		assertFalse(saves.isAdRemoved());
		sixth.resume();
		assertTrue(saves.isAdRemoved());
	}
}
