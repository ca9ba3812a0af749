/*
 * Drives two duel players through the name and duel dialogs and DuelService against StubServer,
 * then checks what each side learns of the other's result. It also checks that a finished duel
 * with no answer yet is stored and restored across starts. Answers collects every ResponseInfo the
 * service hands to its listener, and await polls that list while idling the main looper so that
 * answers posted there are delivered. The first test must run in order: Alice opens the duel, Bob
 * joins it by its id, Alice submits first, Bob submits, and then Alice asks for the outcome.
 */
package com.obbevel.common.duel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.duel.service.DuelResultListener;
import com.obbevel.common.duel.service.DuelService;
import com.obbevel.common.duel.service.ResponseInfo;
import com.obbevel.common.duel.service.ResponseResult;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.util.Point;
import com.obbevel.stub.AppRun;
import com.obbevel.stub.StubServer;
import com.obbevel.tile.master.R;
import com.obbevel.tile.master.TilerMaster;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DuelTest {

	/** Collects the duel service's answers. */
	static class Answers implements DuelResultListener {
		/**
		 * Answers are kept in arrival order, and await(n) reads index n-1, so the n-th answer must
		 * be the one the caller expects.
		 */
		final List<ResponseInfo> got = new ArrayList<ResponseInfo>();

		public void duelResultToProcess(ResponseInfo info) {
			got.add(info);
		}

		/** Waits for the n-th answer (counting from 1), running the main looper meanwhile. */
		ResponseInfo await(int n) throws InterruptedException {
			// Gives up after at most 200 rounds of 25 ms, about five seconds; each round idles the
			// main looper so that posted callbacks run.
			for (int i = 0; i < 200 && got.size() < n; i++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Fails if fewer than n answers came in time, and also if more than n arrived, since
			// the size must equal n exactly.
			assertEquals(n, got.size());
			return got.get(n - 1);
		}
	}

	/**
	 * Sends a single ENTER key-down to the name field, so the name is confirmed by the key path
	 * and not by the OK button.
	 */
	static void pressEnter(Dialog dialog, String name) {
		EditText edit = (EditText) dialog.findViewById(R.id.submit_score_edit);
		edit.setText(name);
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	@Test
	public void twoPlayersDuelAndGetWinAndLoose() throws Exception {
		StubServer.ensureStarted();
		TilerMaster activity = AppRun.start();
		// A game of its own, so no open duel left on the shared stand-in server gets joined.
		String game = DataProvider.getInstance().getGameName() + System.nanoTime();
		SavesHandler saves = new SavesHandler(activity, DataProvider.getInstance().getGameName());
		Answers alice = new Answers();
		// Alice uses the saved device id as her player id.
		DuelService aliceService = new DuelService(activity, alice, game, saves.getDeviceId(), "nobody");

		DuelDialogs.showNameDialog(activity, aliceService, saves, activity.getResources().getDisplayMetrics(), aliceService);
		// The name contains & and =, and it is checked back character for character, both in the
		// saves here and later in what Bob receives.
		pressEnter(ShadowDialog.getLatestDialog(), "Alice & Co=1");
		assertEquals("Alice & Co=1", saves.getSavedNameForScore());
		// After the name is accepted, a duel dialog appears; its OK starts the duel, and the first
		// answer carries the duel id that both players share.
		ShadowDialog.getLatestDialog().findViewById(R.id.duel_ok).performClick();
		ResponseInfo started = alice.await(1);
		assertEquals(ResponseResult.ok, started.getResult());
		String duelID = started.getDuelID();

		// Bob names himself with the OK button.
		Answers bob = new Answers();
		// Bob gets an id from the nanosecond clock, so the server sees two different players.
		DuelService bobService = new DuelService(activity, bob, game, "bob" + System.nanoTime(), "");
		DuelDialogs.showNameDialog(activity, bobService, saves, activity.getResources().getDisplayMetrics(), bobService);
		Dialog name = ShadowDialog.getLatestDialog();
		((EditText) name.findViewById(R.id.submit_score_edit)).setText("Bob the twenty-six letters");
		name.findViewById(R.id.submit_score_ok).performClick();
		// "Bob the twenty-six letters" is 26 characters, one over the limit, so the dialog stays
		// open.
		assertTrue("a name over 25 characters is refused", name.isShowing());
		((EditText) name.findViewById(R.id.submit_score_edit)).setText("Bob");
		name.findViewById(R.id.submit_score_ok).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.duel_ok).performClick();
		// Bob joins Alice's open duel because the game name is unique to this run.
		assertEquals(duelID, bob.await(1).getDuelID());

		// Records Alice's play: figures 3 and 5, one move of figure 3 with rotate index 1 at row
		// 2, col 4, and a final score of 120.
		DuelManager duel = new DuelManager(saves, duelID);
		duel.registerFigure(3);
		duel.registerFigure(5);
		duel.registerMove(3, 1, new Point(2, 4));
		duel.finalizeDuel(120);
		aliceService.submitResult(duelID, duel.getFinalScore(), duel.getMoves(), duel.getFigures());
		// Alice submits first, and with no opponent result yet the answer is wait.
		assertEquals(ResponseResult.wait, alice.await(2).getResult());

		// Bob submits 80 with no moves or figures; 80 is below 120, so he loses and gets Alice's
		// data back.
		bobService.submitResult(duelID, 80, new Vector<DuelMove>(), new Vector<Integer>());
		ResponseInfo lost = bob.await(2);
		assertEquals(ResponseResult.loose, lost.getResult());
		assertEquals(120, lost.getScore());
		assertEquals("Alice & Co=1", lost.getName());
		// The figures print in the order they were registered.
		assertEquals("[3, 5]", lost.getFigures().toString());
		DuelMove move = lost.getMoves().get(0);
		assertEquals(3, move.getFigure());
		assertEquals(1, move.getFigRotateIndex());
		assertEquals(2, move.getPlace().getRow());
		assertEquals(4, move.getPlace().getCol());

		// Both results now exist, and 120 beats 80, so Alice gets win along with Bob's score and
		// name.
		aliceService.requestResult(duelID);
		ResponseInfo won = alice.await(3);
		assertEquals(ResponseResult.win, won.getResult());
		assertEquals(80, won.getScore());
		assertEquals("Bob", won.getName());
		// Handing the opponent's answer to the manager marks the result ready and stores 80 as the
		// opponent's final points.
		duel.setOpponentResult(won.getMoves(), won.getFigures(), won.getScore(), won.getCups(),
				won.getCupsyou(), won.getCupsopp(), won.getName(), won.getOppID());
		assertTrue(duel.isOpponentResultReady());
		assertEquals(80, duel.getDuel().getOpponentFinalPoints());
	}

	@Test
	public void aPendingDuelSurvivesRestartsUntilItsResultArrives() {
		TilerMaster activity = AppRun.start();
		SavesHandler saves = new SavesHandler(activity, DataProvider.getInstance().getGameName());
		DuelManager duel = new DuelManager(saves, "d7");
		// Before finalizeDuel nothing is stored as pending, so populate returns null.
		assertNull("a duel still being played is not pending", DuelManager.populate(saves));
		duel.finalizeDuel(42);

		// Each pass reads the stored state through a fresh SavesHandler, as a new start would; two
		// passes show that restoring does not consume the pending state.
		for (int restart = 0; restart < 2; restart++) {
			DuelManager restored = DuelManager.populate(new SavesHandler(activity, DataProvider.getInstance().getGameName()));
			assertNotNull(restored);
			assertTrue(restored.isOpponentToLoad());
			assertEquals("d7", restored.getDuelID());
			assertEquals(42, restored.getFinalScore());
			// A restored duel waits for its opponent and allows no more moves.
			assertFalse(restored.canMove());
			duel = restored;
		}

		// Once the opponent's result is set, even with null moves and figures, the duel is no
		// longer pending and populate returns null.
		duel.setOpponentResult(null, null, 10, 5, 105, 95, "Bob", "b1");
		assertNull(DuelManager.populate(saves));
	}
}
