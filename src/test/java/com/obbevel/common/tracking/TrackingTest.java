/*
 * Robolectric tests that send the app an install-referrer broadcast, run the game through AppRun
 * and call TrackingHelper directly, then check the common saves and the events FirebaseAnalytics
 * recorded. setUp starts the stub server, takes the application and counts the events already
 * logged, so logged only looks at what the current test produced. Broadcasts, clicks and idle
 * timers only reach their handlers once the main looper is idled, which every test does before
 * asserting.
 */
package com.obbevel.common.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.GridView;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.stub.AppRun;
import com.obbevel.stub.StubServer;
import com.obbevel.tile.master.R;
import com.obbevel.tile.master.TilerMaster;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The install referrer. Event analytics of the game's play and ads. AdManager
 * times inactivity with System.currentTimeMillis: instrumenting its package lets the looper's
 * clock drive it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.obbevel.tile.master.util")
public class TrackingTest {

	Application app;
	FirebaseAnalytics analytics;
	/**
	 * Number of events logged before the current test; logged skips that many entries of the
	 * shared list, which keeps growing across tests.
	 */
	int logMark;

	@Before
	public void setUp() {
		StubServer.ensureStarted();
		app = RuntimeEnvironment.getApplication();
		analytics = FirebaseAnalytics.getInstance(app);
		logMark = analytics.getLoggedEvents().size();
		// A static flag outlives each test, so it is reset here and in tearDown to keep one test's
		// value from reaching the next.
		ObbevelActivity.NO_AD_NO_LINKS = false;
	}

	@After
	public void tearDown() {
		// Test purchases also outlive a test; the hint purchase added below would otherwise be
		// present at later starts.
		BillingClient.clearTestPurchases();
		ObbevelActivity.NO_AD_NO_LINKS = false;
	}

	@Test
	public void installReferrerBroadcastStoresTheCampaign() {
		// A referrer with gclid and campaignid; the test expects the boolean set and campaignid
		// 12345 kept as the string under the same key.
		app.sendBroadcast(referrer("utm_source=google&gclid=abc1&campaignid=12345&adgroupid=9"));
		// The broadcast is only delivered when the main looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		SavesHandler common = new SavesHandler(app, "common");
		assertTrue(common.getBooleanParam("TrafficCPC", false));
		assertEquals("12345", common.getStringParam("TrafficCPC", null));
	}

	@Test
	public void referrerWithoutAdClickIsNotStored() {
		// No gclid and an organic medium; the campaignid alone must not be saved.
		app.sendBroadcast(referrer("utm_source=google-play&utm_medium=organic&campaignid=777&x=1"));
		shadowOf(Looper.getMainLooper()).idle();
		SavesHandler common = new SavesHandler(app, "common");
		assertFalse(common.getBooleanParam("TrafficCPC", false));
		assertNull(common.getStringParam("TrafficCPC", null));
	}

	@Test
	public void levelWonWithHintsReachesAnalytics() {
		// With this purchase, two hint taps are expected to finish level 1, giving one saved game
		// and LvDone1.
		BillingClient.addTestPurchase("10hints");
		TilerMaster game = AppRun.start();
		game.findViewById(R.id.hintButton).performClick();
		game.findViewById(R.id.hintButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, new SavesHandler(app, TilerMaster.GAME_NAME).getSavedTOTALGames());
		assertTrue(logged("LvDone1"));
		// The save's first start is logged, a later one is not.
		assertTrue(logged("FirstStart"));
		// Moving the mark makes the next check see only the second start's events.
		logMark = analytics.getLoggedEvents().size();
		AppRun.start();
		assertFalse(logged("FirstStart"));
	}

	@Test
	public void levelDoneIsLoggedForEachOfTheFirstFiftyThenEveryHundredth() {
		SavesHandler saves = new SavesHandler(app, TilerMaster.GAME_NAME);
		// 50 is within the first fifty and logged; 51 and 73 are past it and not multiples of 100,
		// so not logged; 200 is a multiple of 100 and logged.
		TrackingHelper.levelDone(saves, analytics, 50);
		TrackingHelper.levelDone(saves, analytics, 51);
		TrackingHelper.levelDone(saves, analytics, 73);
		TrackingHelper.levelDone(saves, analytics, 200);
		assertTrue(logged("LvDone50"));
		assertFalse(logged("LvDone51"));
		assertFalse(logged("LvDone73"));
		assertTrue(logged("LvDone200"));
	}

	@Test
	public void interstitialShownAfterAMinuteIdleReachesAnalytics() {
		TilerMaster game = AppRun.start();
		// Checked first, so a missing ShowInter later cannot come from an unloaded ad.
		assertTrue(game.isAdMobInterReady());
		tapFirstCell(game);
		// 70 s of looper time passes the 60 s idle span; since AdManager's package is
		// instrumented, its currentTimeMillis follows this clock, and the event's label is
		// expected to be 60000.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
		assertTrue(logged("InactiveStat2", "ShowInter", "60000"));
	}

	@Test
	public void withAdsRemovedIdleShowsNoAdAndThatIsLogged() {
		// Set before the start, so the start already sees ads removed and logs NoAds with an empty
		// label.
		new SavesHandler(app, TilerMaster.GAME_NAME).setAdRemoved(true);
		TilerMaster game = AppRun.start();
		assertTrue(logged("InactiveStat2", "NoAds", ""));
		tapFirstCell(game);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
		// Same idle span as the previous test, yet no ShowInter event may appear.
		assertFalse(logged("InactiveStat2", "ShowInter", "60000"));
	}

	Intent referrer(String referrer) {
		// Explicit broadcast for this package; the receiver reads the string from the referrer
		// extra.
		return new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
				.putExtra("referrer", referrer);
	}

	/** The player touches the board's top-left cell. */
	void tapFirstCell(TilerMaster game) {
		GridView board = (GridView) game.findViewById(R.id.board);
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (1, 1) in the first child's coordinates, with no ACTION_UP;
		// recycle returns the event to MotionEvent's pool once dispatched.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
		board.getChildAt(0).dispatchTouchEvent(down);
		down.recycle();
	}

	/** Whether this test logged the event (Firebase form: name only, or EventTracker's category, action, label). */
	boolean logged(String name, String... actionAndLabel) {
		List<Pair<String, Bundle>> events = analytics.getLoggedEvents();
		// Only events from logMark onward, the ones this test produced.
		for (Pair<String, Bundle> event : events.subList(logMark, events.size())) {
			if (!event.first.equals(name)) {
				continue;
			}
			// With no action and label, a name match is enough; otherwise the bundle's action and
			// label strings must both match, so a null bundle never does.
			if (actionAndLabel.length == 0 || (event.second != null
					&& actionAndLabel[0].equals(event.second.getString("action"))
					&& actionAndLabel[1].equals(event.second.getString("label")))) {
				return true;
			}
		}
		return false;
	}
}
