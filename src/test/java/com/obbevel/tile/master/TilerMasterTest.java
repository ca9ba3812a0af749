/*
 * Drives the tile game through Robolectric: each test starts the game with AppRun.start, taps
 * board cells through cell, tap and trace, and then reads views, saves, dialogs and the sound,
 * music and vibration managers. Static state shared by all tests, the billing stub's purchases and
 * ObbevelActivity.NO_AD_NO_LINKS, is reset before and after each test, and the stub server is
 * started first. Every tap idles the main looper, so asserts see work the game posted. PIECE_1 and
 * PIECE_2 lay level 1; later levels are laid from the game's own hintCells.
 */
package com.obbevel.tile.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.ad.service.Banner;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.sound.MusicManager;
import com.obbevel.common.sound.SoundManager;
import com.obbevel.common.vibro.VibroManager;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.util.Point;
import com.obbevel.stub.AppRun;
import com.obbevel.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * NATIVE graphics mode makes Robolectric draw real pixels, which the start screen's PNG in the
 * first test needs; with legacy graphics the drawn bitmap would stay blank.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TilerMasterTest {

	// Level 1's solution: each piece's cells on the 3x3 ring in the board's corner.
	static final int[][] PIECE_1 = {{0, 0}, {1, 0}, {2, 0}, {2, 1}};
	/**
	 * Together with PIECE_1 this covers the eight ring cells around (1,1); the centre is no
	 * target, and the first test checks that it shows the shadow drawable.
	 */
	static final int[][] PIECE_2 = {{0, 1}, {0, 2}, {1, 2}, {2, 2}};

	/**
	 * The stub's purchases and NO_AD_NO_LINKS are static, so they would carry over from one test
	 * to the next unless they are reset here.
	 */
	@Before
	public void server() throws Exception {
		StubServer.ensureStarted();
		BillingClient.clearTestPurchases();
		ObbevelActivity.NO_AD_NO_LINKS = false;
	}

	/**
	 * Clears the same static state after each test, so a purchase made in a test cannot reach
	 * later test classes.
	 */
	@After
	public void noPurchases() {
		BillingClient.clearTestPurchases();
		ObbevelActivity.NO_AD_NO_LINKS = false;
	}

	/**
	 * The adapter holds the board row by row, so the index is row * columns + col; on the 5-column
	 * board, (2, 1) is item 11.
	 */
	static Cell cell(TilerMaster game, int row, int col) {
		GridView board = (GridView) game.findViewById(R.id.board);
		return (Cell) board.getAdapter().getItem(row * board.getNumColumns() + col);
	}

	/**
	 * Sends a down and an up event at (1, 1) inside the cell with the same timestamp, then idles
	 * the main looper so the game's posted work runs before the caller asserts.
	 */
	static void tap(TilerMaster game, int row, int col) {
		Cell cell = cell(game, row, col);
		long now = SystemClock.uptimeMillis();
		cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Taps the cells in array order; once every cell of a piece has been tapped the piece is laid,
	 * and the piece count drops by one.
	 */
	static void trace(TilerMaster game, int[][] cells) {
		for (int[] c : cells) {
			tap(game, c[0], c[1]);
		}
	}

	/**
	 * Same as the array form, for cell lists such as those that hintCells returns.
	 */
	static void trace(TilerMaster game, Vector<Point> cells) {
		for (Point p : cells) {
			tap(game, p.getRow(), p.getCol());
		}
	}

	/**
	 * Pieces still to be laid are the children of the figures row, so the count falls by one for
	 * each piece laid.
	 */
	static int pieces(TilerMaster game) {
		return ((LinearLayout) game.findViewById(R.id.figures)).getChildCount();
	}

	static String text(TilerMaster game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	/**
	 * Level 1 is a 5 x 5 board, 25 cells, with two pieces, no hints, and the main menu showing.
	 */
	@Test
	public void startShowsLevelOneBoardAndItsTwoPieces() throws Exception {
		TilerMaster game = AppRun.start();
		GridView board = (GridView) game.findViewById(R.id.board);
		assertEquals(5, board.getNumColumns());
		assertEquals(25, board.getAdapter().getCount());
		assertEquals(2, pieces(game));
		assertEquals("Level 1", text(game, R.id.levelName));
		assertEquals("Hint (0)", text(game, R.id.hintButton));
		assertTrue(game.findViewById(R.id.mainMenu).isShown());
		assertEquals(R.drawable.shadow, shadowOf(cell(game, 1, 1).getBGImage()).getCreatedFromResId());
		// The start's first screen, as a picture (README: the start command).
		View root = game.getWindow().getDecorView();
		// The size comes from the decor view after layout; Bitmap.createBitmap throws if the width
		// or height is 0.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/tilemaster-start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(png.length() > 0);
	}

	/** With no network the banner's load throws: it is asked again after its fail time. */
	@Test
	public void aBannerWhoseLoadThrowsIsAskedAgainAfterItsFailTime() throws Exception {
		TilerMaster game = AppRun.start();
		// An array element rather than a local int, because the lambda can only capture
		// effectively final locals but may change an array's contents.
		int[] loads = new int[1];
		// A dynamic proxy plays the banner: loadAd counts and throws, getFailUpdateTime gives 5000
		// ms, boolean methods give false and every other method gives null.
		Banner banner = (Banner) Proxy.newProxyInstance(Banner.class.getClassLoader(), new Class<?>[] {Banner.class},
				(proxy, method, args) -> {
					if (method.getName().equals("loadAd")) {
						loads[0]++;
						throw new IllegalStateException("no network");
					}
					return method.getName().equals("getFailUpdateTime") ? 5000L
							: method.getReturnType() == boolean.class ? false : null;
				});
		AppRun.adHandler(game).getAdService().checkBannerUpdate(banner);
		// The first idle runs the first load: one call. Moving the looper's clock forward by the
		// 5000 ms fail time runs the retry: two calls.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, loads[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(2, loads[0]);
	}

	@Test
	public void tracingAPieceColoursItsCellsAndAWrongCellClearsTheSelection() {
		TilerMaster game = AppRun.start();
		// Cell (1, 2) is not tapped in this test, so its image serves as the image of a blank
		// cell.
		Cell untouched = cell(game, 1, 2);
		tap(game, 0, 0);
		// A tapped cell shows another image object than a blank cell; once the selection is
		// cleared, the cell goes back to the same object.
		assertNotSame(untouched.getImage(), cell(game, 0, 0).getImage());
		// No piece covers (0,0) and (2,2) together: the selection is cleared.
		tap(game, 2, 2);
		assertSame(untouched.getImage(), cell(game, 0, 0).getImage());
		assertSame(untouched.getImage(), cell(game, 2, 2).getImage());
		assertEquals(2, pieces(game));

		// Tracing the four cells lays the first piece, so the row of pieces goes from 2 to 1.
		trace(game, PIECE_1);
		assertEquals(1, pieces(game));
		for (int[] c : PIECE_1) {
			assertNotSame(com.obbevel.common.ui.Type.BALL_0, cell(game, c[0], c[1]).getElementType());
		}
		// (0, 1) belongs to PIECE_2 and is still an uncovered target, so it keeps BALL_0.
		assertEquals(com.obbevel.common.ui.Type.BALL_0, cell(game, 0, 1).getElementType());
		// Covered cells take no more taps.
		tap(game, 0, 0);
		assertEquals(1, pieces(game));
	}

	@Test
	public void coveringAllCellsWinsAndTheNextLevelStaysAfterARestart() {
		TilerMaster game = AppRun.start();
		SavesHandler saves = new SavesHandler(game, TilerMaster.GAME_NAME);
		// Raises the games count to 24, so that the win below is the 25th game, which the rating
		// dialog waits for.
		for (int i = 0; i < 24; i++) {
			saves.increaseGamesNum();
		}
		trace(game, PIECE_1);
		trace(game, PIECE_2);
		assertEquals("Level 2", text(game, R.id.levelName));
		// The score and the saved totals count only the one level won in this test, not the 24
		// increments above.
		assertEquals("Score: 1", text(game, R.id.totalScore));
		assertTrue(pieces(game) >= 2);
		assertEquals(1, saves.getSavedTOTALGames());
		assertEquals(1, saves.getSavedTOTALScore());
		// The 25th won game asks for a rating, the 55th for a share.
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.rate_ok));
		// Adds 29 more games (25 to 53); with the 25 held after the win, the next win is the 55th,
		// which brings up the share dialog.
		for (int i = 25; i < 54; i++) {
			saves.increaseGamesNum();
		}

		// A fresh start reads the saved progress, so it opens on level 2 with the same number of
		// pieces.
		TilerMaster again = AppRun.start();
		assertEquals("Level 2", text(again, R.id.levelName));
		assertEquals(pieces(game), pieces(again));
		// Iterates over a copy, because laying a piece removes it from remaining.
		for (int piece : new ArrayList<Integer>(again.remaining)) {
			trace(again, again.hintCells(piece));
		}
		assertEquals("Level 3", text(again, R.id.levelName));
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.share_ok));
	}

	@Test
	public void hintWithoutHintsShowsTheDialogAndAPurchasedHintPlacesAPiece() {
		TilerMaster game = AppRun.start();
		// With no hints held the click lays nothing, and the piece count stays at 2.
		game.findViewById(R.id.hintButton).performClick();
		assertEquals(2, pieces(game));

		// The restarted game finds this purchase through the billing stub, which shows as 10 hints
		// on the button.
		BillingClient.addTestPurchase("10hints");
		game = AppRun.start();
		assertEquals("Hint (10)", text(game, R.id.hintButton));
		game.findViewById(R.id.hintButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pieces(game));
		assertEquals("Hint (9)", text(game, R.id.hintButton));
		for (int[] c : PIECE_1) {
			assertNotSame(com.obbevel.common.ui.Type.BALL_0, cell(game, c[0], c[1]).getElementType());
		}

		// Level 2 has two pieces of one shape: tracing the second one's place lays that one, and
		// hints lay the rest.
		trace(game, PIECE_2);
		// By now the game is on level 2. The loop looks for the first piece j whose hint cells fit
		// the shape of an earlier piece i, that is, the second piece of the shared shape, and
		// keeps raising j until it finds one.
		int second = 0;
		for (int j = 1; second == 0; j++) {
			for (int i = 0; i < j; i++) {
				if (game.level.getFigures().get(i).matchFigure(game.hintCells(j), game.level.getRows(), game.level.getCols())) {
					second = j;
				}
			}
		}
		trace(game, game.hintCells(second));
		assertFalse(game.remaining.contains(second));
		// At most 9 clicks, the hints left; the loop stops as soon as the level name changes.
		for (int i = 0; i < 9 && "Level 2".equals(text(game, R.id.levelName)); i++) {
			game.findViewById(R.id.hintButton).performClick();
		}
		assertEquals("Level 3", text(game, R.id.levelName));
	}

	/**
	 * Collects the texts of all TextViews depth first, each followed by a newline; buttons and
	 * checkboxes count too, since they extend TextView, and other views add nothing.
	 */
	static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "\n";
		}
		String all = "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				all += texts(((ViewGroup) view).getChildAt(i));
			}
		}
		return all;
	}

	/**
	 * Clicks the options menu item with the given id through Robolectric, idles so the dialog can
	 * open, then returns the texts of the latest dialog.
	 */
	static String dialogAfterMenuItem(TilerMaster game, int item) {
		assertTrue(shadowOf(game).clickMenuItem(item));
		shadowOf(Looper.getMainLooper()).idle();
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
	}

	@Test
	public void menuOpensRecordsAndTheRemoveAdsPurchase() {
		TilerMaster game = AppRun.start();
		// Menu item 1 opens the dialog that shows the high scores.
		assertTrue(dialogAfterMenuItem(game, 1).contains(game.getString(R.string.highscores)));

		// Unpaid: the billing flow is cancelled and ads stay.
		assertTrue(shadowOf(game).clickMenuItem(4));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new SavesHandler(game, TilerMaster.GAME_NAME).isAdRemoved());
		// Once the store holds the no-ads product, the same flow reports it as purchased, and the
		// saves mark ads as removed.
		BillingClient.addTestPurchase(game.getNoAdsIAPID());
		assertTrue(shadowOf(game).clickMenuItem(4));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new SavesHandler(game, TilerMaster.GAME_NAME).isAdRemoved());
	}

	@Test
	public void soundMusicAndVibrationFollowTheSettings() {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Sets the music stream's volume to 5 before the game starts.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		TilerMaster game = AppRun.start();
		assertTrue(SoundManager.getInstance().getSoundOn());
		assertTrue(MusicManager.getInstance().getMusicOn());
		shadowOf(game).clickMenuItem(2);
		Dialog settings = ShadowDialog.getLatestDialog();
		CheckBox sound = (CheckBox) settings.findViewById(R.id.checkBox_sound);
		CheckBox vibration = (CheckBox) settings.findViewById(R.id.checkBox_vibro);
		assertTrue(sound.isChecked() && vibration.isChecked());
		// Turning off the sound box also turns off music, as the next asserts show.
		sound.performClick();
		vibration.performClick();
		assertFalse(SoundManager.getInstance().getSoundOn());
		assertFalse(MusicManager.getInstance().getMusicOn());
		assertFalse(VibroManager.getInstance().getVibroOn());

		trace(game, PIECE_1);
		assertFalse(shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		shadowOf(game).clickMenuItem(2);
		assertFalse(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkBox_sound)).isChecked());
		((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkBox_vibro)).performClick();
		// Laying PIECE_2 finishes level 1 with vibration on, so the vibrator runs this time.
		trace(game, PIECE_2);
		assertTrue(shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}
}
