/*
 * Shares a level string through ShareDataHandler, loads it back by its code, exercises the like
 * threads, and checks score sharing through SocialManager. The listener collects shared codes and
 * loaded level and code pairs, and await polls these lists while idling the main looper. run
 * starts a thread built with a main-looper Handler and returns the obj of the first message that
 * Handler receives.
 */
package com.obbevel.common.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.duel.SocialManager;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.stub.StubServer;
import com.obbevel.tile.master.R;
import com.obbevel.tile.master.TilerMaster;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	TilerMaster activity;
	SavesHandler saves;
	/** A game of its own, so no level shared on the stand-in server by another run is seen. */
	String game = "tilemaster" + System.nanoTime();
	final List<String> shared = new ArrayList<String>();
	/**
	 * Each load adds two entries: the level, then its code.
	 */
	final List<Object> loaded = new ArrayList<Object>();
	final ShareResultListener listener = new ShareResultListener() {
		public void currentLevelShared(String code) {
			shared.add(code);
		}

		public void notifyLevelLoaded(Object level, String code) {
			loaded.add(level);
			loaded.add(code);
		}
	};

	@Before
	public void start() {
		StubServer.ensureStarted();
		activity = Robolectric.buildActivity(TilerMaster.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		saves = new SavesHandler(activity, DataProvider.getInstance().getGameName());
	}

	/** Waits until the list holds n items, running the main looper meanwhile. */
	static void await(List<?> list, int n) throws InterruptedException {
		// Gives up after at most 200 rounds of 25 ms, then fails unless the size is exactly n.
		for (int i = 0; i < 200 && list.size() < n; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(n, list.size());
	}

	/** Runs a share thread made with the given handler and returns its message's obj. */
	interface ThreadMaker {
		Thread make(Handler handler);
	}

	static Object run(ThreadMaker maker) throws InterruptedException {
		final List<Object> got = new ArrayList<Object>();
		// The Handler runs on the main looper, so its messages are handled only while await idles
		// that looper.
		maker.make(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message message) {
				got.add(message.obj);
			}
		}).start();
		await(got, 1);
		return got.get(0);
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void aSharedLevelGetsACodeThatLoadsItBackAndItsLikesAreCounted() throws Exception {
		// The level contains spaces, =, & and ;, plus a unique suffix, and is compared back
		// character for character.
		final String level = "5x5 r=01&10;" + System.nanoTime();
		new ShareDataHandler(listener, saves, game, level).showShareDialog(activity);
		await(shared, 1);
		final String code = shared.get(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog shown after sharing includes the code.
		assertTrue(text(dialog, R.id.error_text).contains(code));

		dialog.findViewById(R.id.error_close).performClick();
		// Closing the dialog starts a chooser whose inner send intent carries the share text with
		// the code, the game name and the code again.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(activity.getString(R.string.share_send_text, code, DataProvider.getInstance().getGameName(), code),
				send.getStringExtra(Intent.EXTRA_TEXT));

		new ShareDataHandler(listener, saves, game, null).loadSharedLevel(activity, code);
		await(loaded, 2);
		assertEquals(level, loaded.get(0));
		assertEquals(code, loaded.get(1));
		// loadTestLevel also delivers the same level, at indexes 2 and 3.
		new ShareDataHandler(listener, saves, game, null).loadTestLevel(activity, code);
		await(loaded, 4);
		assertEquals(level, loaded.get(2));

		final String liker = "liker" + System.nanoTime();
		ThreadMaker check = new ThreadMaker() {
			public Thread make(Handler handler) {
				return new CheckLikeLevelThread(handler, game, liker);
			}
		};
		// The check thread reports TRUE for this liker before the like and FALSE after the send
		// thread answers "1"; the load thread returns the code and level joined by ";".
		assertEquals(Boolean.TRUE, run(check));
		assertEquals(code + ";" + level, run(new ThreadMaker() {
			public Thread make(Handler handler) {
				return new LoadLikeLevelThread(handler, game, liker, 2, 0);
			}
		}));
		assertEquals("1", run(new ThreadMaker() {
			public Thread make(Handler handler) {
				return new SendLikeLevelThread(handler, game, liker, level, 2, code, 1);
			}
		}));
		assertEquals(Boolean.FALSE, run(check));
	}

	@Test
	public void aLevelKeepsItsCodeAndAnUnknownCodeFailsToLoad() throws Exception {
		String level = "4x4;" + System.nanoTime();
		new ShareDataHandler(listener, saves, game, level).showShareDialog(activity);
		await(shared, 1);
		Dialog first = ShadowDialog.getLatestDialog();
		// Sharing the same level again gives a new dialog with the first code and no second
		// listener call within 200 ms.
		new ShareDataHandler(listener, saves, game, level).showShareDialog(activity);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("the second share asks the server nothing", 1, shared.size());
		assertNotSame(first, ShadowDialog.getLatestDialog());
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.error_text).contains(shared.get(0)));

		// An unknown code hands the listener a null level and shows level_loading_fail with that
		// code.
		new ShareDataHandler(listener, saves, game, null).loadSharedLevel(activity, "nosuchcode");
		await(loaded, 2);
		assertNull(loaded.get(0));
		assertEquals(activity.getString(R.string.level_loading_fail, "nosuchcode"),
				text(ShadowDialog.getLatestDialog(), R.id.error_text));
	}

	@Test
	public void scoreSharingHandsTheChooserATextWithTheScore() {
		// The chooser's text/plain send intent fills send_text with the app name, 1234 and the
		// package name.
		SocialManager.getInstance().share(activity, 1234);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals(activity.getString(R.string.send_text, activity.getString(R.string.app_name), 1234, activity.getPackageName()),
				send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
