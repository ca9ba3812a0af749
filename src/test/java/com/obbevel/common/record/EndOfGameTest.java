/*
 * Ends games through RecordHandler.finishGame and checks the finish dialog it shows, the stored
 * best, the games count, the totals, and what the dialog's buttons do. start gets the app's own
 * handler, sets a stored best of 50 and clears the active network. finish builds a Game with the
 * given score, picks either the four-argument call or the six-argument call, and returns the
 * dialog that call showed.
 */
package com.obbevel.common.record;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbevel.common.Game;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.stub.AppRun;
import com.obbevel.stub.StubServer;
import com.obbevel.tile.master.R;
import com.obbevel.tile.master.TilerMaster;
import com.obbevel.tile.master.levels.LevelsBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The framework's end-of-game flow, started by a game's call on its RecordHandler. */
@RunWith(RobolectricTestRunner.class)
public class EndOfGameTest {

	TilerMaster app;
	RecordHandler records;
	SavesHandler saves;

	@Before
	public void start() {
		StubServer.ensureStarted();
		// No world rank: the start fetches no records and none are left.
		AppRun.records(1);
		app = AppRun.start();
		AppRun.records();
		// Reads the handler the app itself uses from its private field, so the dialog and the
		// saves are the app's own.
		records = ReflectionHelpers.getField(app, "recordHandler");
		saves = records.getSaves();
		// A best of 50 is the bar every test scores against: 30 is below it, 50 ties it and 80
		// beats it.
		saves.setSavedScore(50);
		// Offline: a new record asks for no world position (the network tests cover that part).
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Ends a game with the score; withTotals takes the 4-argument call that also counts the totals. */
	Dialog finish(int mode, int score, boolean withTotals) {
		Game g = new Game(app);
		g.setGameScore(score);
		if (withTotals) {
			records.finishGame(0, mode, g, "addon" + score);
		} else {
			records.finishGame(0, mode, g, "addon" + score, false, "classic");
		}
		// Fails unless finishGame has just shown a dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	static boolean offersSubmit(Dialog d) {
		return d.findViewById(R.id.finishgame_send).getVisibility() == View.VISIBLE;
	}

	/**
	 * Builds the expected totals text: the saved total score and total games, each after a blank
	 * line, read after finish so they include the game just ended.
	 */
	String totals() {
		return "\n\n" + app.getString(R.string.total_score_all, saves.getSavedTOTALScore())
				+ "\n\n" + app.getString(R.string.total_score_game, saves.getSavedTOTALGames());
	}

	@Test
	public void withoutRecordShowsTryAgainWithScoreAndBest() {
		int games = saves.getGamesNum();
		LinearLayout pieces = (LinearLayout) app.findViewById(R.id.figures);
		// Laying a hint leaves one child in the figures row; after Try again the row holds two,
		// the count for a fresh level 1.
		AppRun.layPiece(app, LevelsBuilder.initLevel1().getHints().get(0));
		assertEquals(1, pieces.getChildCount());
		Dialog d = finish(RecordHandler.GAME_MODE_CLASSIC, 30, false);
		assertEquals(app.getString(R.string.game_over_moves), text(d, R.id.finishgame_title));
		// your_scores is filled with this game's 30 and the unchanged best of 50.
		assertEquals(app.getString(R.string.your_scores, 30, 50), text(d, R.id.finishgame_best));
		assertEquals(app.getString(R.string.dialog_try_again), text(d, R.id.finishgame_ok));
		assertFalse(offersSubmit(d));
		assertEquals(50, saves.getSavedScore());
		// The games counter rises even when there is no record.
		assertEquals(games + 1, saves.getGamesNum());
		// Try again starts the level afresh.
		d.findViewById(R.id.finishgame_ok).performClick();
		assertFalse(d.isShowing());
		assertEquals(2, pieces.getChildCount());
	}

	@Test
	public void newRecordIsStoredAndOffersTheSubmit() throws Exception {
		// Waits for the menu banner so the finish dialog's ad layout gets an ImageView as its
		// first child.
		AppRun.until("menu banner", AppRun.adHandler(app)::isObbevelMenuAdLoaded);
		int total = saves.getSavedTOTALScore(), totalGames = saves.getSavedTOTALGames();
		saves.setSavedNameForScore("Ann");
		Dialog d = finish(RecordHandler.GAME_MODE_CLASSIC, 80, true);
		assertEquals(80, saves.getSavedScore());
		assertEquals("addon80", saves.getSavedAddon());
		// 80 beats 50, so it becomes the best with its addon string, and the four-argument call
		// adds 80 and one game to the totals.
		assertEquals(total + 80, saves.getSavedTOTALScore());
		assertEquals(totalGames + 1, saves.getSavedTOTALGames());
		assertTrue(text(d, R.id.finishgame_best).startsWith(app.getString(R.string.new_highscore, 80) + totals()));
		assertEquals(app.getString(R.string.new_game), text(d, R.id.finishgame_ok));
		assertEquals(app.getString(R.string.submit_high_score), text(d, R.id.finishgame_send));
		assertTrue(offersSubmit(d));
		assertTrue(((ViewGroup) d.findViewById(R.id.adLayout)).getChildAt(0) instanceof ImageView);
		// The dialog is not cancelable, so one of its buttons must be used.
		assertFalse(shadowOf(d).isCancelable());
		// Submit asks for the name to submit under.
		d.findViewById(R.id.finishgame_send).performClick();
		assertFalse(d.isShowing());
		Dialog name = ShadowDialog.getLatestDialog();
		assertTrue(name.isShowing());
		// The name dialog is prefilled with the stored name.
		assertEquals("Ann", text(name, R.id.submit_score_edit));
	}

	@Test
	public void aTieOrAZeroScoreOffersNoSubmit() {
		// 50 only ties the best, so it is no record and no submit is offered.
		assertFalse(offersSubmit(finish(RecordHandler.GAME_MODE_CLASSIC, 50, false)));
		assertEquals(50, saves.getSavedScore());
		// A zero game counts in the totals, but a zero total is not offered.
		int totalGames = saves.getSavedTOTALGames();
		// A zero score adds a game to the totals, but no submit is offered for it.
		assertFalse(offersSubmit(finish(RecordHandler.GAME_MODE_CLASSIC, 0, true)));
		assertEquals(totalGames + 1, saves.getSavedTOTALGames());
	}

	@Test
	public void timedModeKeepsItsOwnBestAndNewGameClearsOnlyWhatWasOffered() {
		// A timed best of 10 and a classic best of 50 mean a timed score of 20 beats only the
		// timed best.
		saves.setSavedScoreTimed(10);
		saves.setGlobalSavedScore(50);
		saves.setGlobalSavedTOTALScore(100);
		Dialog d = finish(RecordHandler.GAME_MODE_TIME, 20, false);
		assertEquals(20, saves.getSavedScoreTimed());
		assertEquals(50, saves.getSavedScore());
		assertEquals(app.getString(R.string.new_highscore, 20), text(d, R.id.finishgame_best));
		d.findViewById(R.id.finishgame_ok).performClick();
		// After a timed record, New game sets both the global best and the global total to -1.
		assertEquals(-1, saves.getGlobalSavedScore());
		assertEquals(-1, saves.getGlobalSavedTOTALScore());

		// No record but a total: the total is offered, and declining keeps the submitted best.
		saves.setGlobalSavedScore(50);
		// 30 is below the best, but the totals shown make a submit available; New game then resets
		// only the global total and keeps the global best of 50.
		d = finish(RecordHandler.GAME_MODE_CLASSIC, 30, true);
		assertTrue(text(d, R.id.finishgame_best).startsWith(app.getString(R.string.your_scores, 30, 50) + totals()));
		assertTrue(offersSubmit(d));
		d.findViewById(R.id.finishgame_ok).performClick();
		assertEquals(50, saves.getGlobalSavedScore());
		assertEquals(-1, saves.getGlobalSavedTOTALScore());
	}
}
