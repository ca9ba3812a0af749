/*
 * Stores scores through ScoreService and checks the world place ScorePlaceFlipper shows for a
 * score, the custom header's text sizes, and the world rank added to a new record's finish dialog.
 * The first test uses a fresh game name of its own. The last test uses the app's own game with
 * scores large enough to rank above any others.
 */
package com.obbevel.common.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obbevel.common.Game;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.record.RecordHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.stub.AppRun;
import com.obbevel.stub.StubServer;
import com.obbevel.tile.master.R;
import com.obbevel.tile.master.TilerMaster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * World rank of a score among the stored ones, for a game of its own (a fresh name per test) whose
 * records other players stored.
 */
@RunWith(RobolectricTestRunner.class)
public class WorldRankTest {

	TilerMaster game;
	String gameName = "rank" + System.nanoTime();

	@Before
	public void start() {
		StubServer.ensureStarted();
	}

	void store(String gameName, int... values) {
		for (int value : values) {
			// Each value gets its own user id and the name "P" plus the value, and submitRecord
			// must report success.
			assertTrue(new ScoreService(gameName, "classic", "user" + value + gameName, "P" + value, value, null).submitRecord());
		}
	}

	@Test
	public void headerFlipsToTheWorldPlaceOfTheScore() {
		AppRun.records(1);
		game = AppRun.start();
		DataProvider.initInstance(game, gameName);
		store(gameName, 600, 400, 200);
		TableRow row = new TableRow(game);
		ScorePlaceFlipper header = new ScorePlaceFlipper();
		header.initScoreHeader(row, 500);
		TextView place = (TextView) header.getFlipper().getChildAt(1);
		// Among 600, 400 and 200, a score of 500 has one higher score and so is place 2;
		// updateScore is repeated until the loaded ranks show it.
		AppRun.until("place 2", () -> {
			header.updateScore(500);
			return place.getText().toString().equals("World #2 ");
		});
		// 400 ties the stored 400 and still shows place 2, while 399 drops to place 3 and the
		// flipper turns to its other child.
		header.updateScore(400);
		assertEquals("World #2 ", place.getText().toString());
		int shown = header.getFlipper().getDisplayedChild();
		header.updateScore(399);
		assertEquals("World #3 ", place.getText().toString());
		assertEquals(1 - shown, header.getFlipper().getDisplayedChild());
	}

	@Test
	public void customHeaderShowsTheScoreInItsGivenSizes() {
		game = AppRun.start();
		ScorePlaceFlipperCustom header = new ScorePlaceFlipperCustom(400, 20, 30);
		TableRow row = new TableRow(game);
		header.initScoreHeader(row, 70);
		// The custom header puts a ViewFlipper into the row, and the points text is the first view
		// of its first child.
		TextView points = (TextView) ((LinearLayout) ((ViewFlipper) row.getChildAt(0)).getChildAt(0)).getChildAt(0);
		assertEquals("70", points.getText().toString());
		// The given 30 is scaled by screen density, within 0.5 px, while getTextSize returns the
		// given 20 unscaled.
		assertEquals(30 * game.getResources().getDisplayMetrics().density, points.getTextSize(), 0.5f);
		assertEquals(20, header.getTextSize());
	}

	/** The game's start loads its records once; larger than any other test stores. */
	@Test
	public void newRecordAtTheEndOfAGameGetsItsWorldPlace() throws Exception {
		store(TilerMaster.GAME_NAME, 900000, 800000, 700000);
		AppRun.records();
		game = AppRun.start();
		// 750000 is below 900000 and 800000, so the test waits until the loaded ranks place it
		// third.
		AppRun.until("ranks", () -> GlobalPositionServiceOptimal.getWorldPosition(750000) == 3);
		SavesHandler saves = new SavesHandler(game, TilerMaster.GAME_NAME);
		Game played = new Game(game);
		played.setGameScore(750000);
		new RecordHandler(saves, AppRun.adHandler(game)).finishGame(0, RecordHandler.GAME_MODE_CLASSIC, played, "1");
		String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.finishgame_best)).getText().toString();
		assertTrue(text, text.startsWith("New record: 750000!") && text.endsWith("World rank: 3"));
		// The saved place is polled because it is written after the dialog appears.
		AppRun.until("saved place", () -> saves.getSavedPosition() == 3);
	}
}
