/*
 * Submits a total score from the menu's highscore dialog and checks the score tab that follows,
 * the error path when the server refuses the submit, and score screens opened on their own. submit
 * wins level 1, opens the highscore dialog from the menu, and confirms a name through the name
 * dialog; a successful submit then starts ScoresTotalTab. Settings are cleared after each test
 * because one test changes them through AppRun.settings.
 */
package com.obbevel.common.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.activity.base.ScoresDuelsTab;
import com.obbevel.common.activity.base.ScoresTotalTab;
import com.obbevel.stub.AppRun;
import com.obbevel.stub.StubServer;
import com.obbevel.tile.master.R;
import com.obbevel.tile.master.TilerMaster;
import com.obbevel.tile.master.util.GameData;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	@Before
	public void server() {
		StubServer.ensureStarted();
	}

	@After
	public void settings() {
		AppRun.clearSettings();
	}

	/** Wins level 1, then submits from the menu's highscore dialog through the name dialog. */
	static TilerMaster submit(String name) {
		TilerMaster game = AppRun.start();
		AppRun.winLevelOne(game);
		// Menu item 1 opens the highscore dialog that must offer a submit.
		shadowOf(game).clickMenuItem(1);
		View send = ShadowDialog.getLatestDialog().findViewById(R.id.highscores_send);
		assertNotNull("highscore dialog offers a submit", send);
		send.performClick();
		Dialog nameDialog = ShadowDialog.getLatestDialog();
		((EditText) nameDialog.findViewById(R.id.submit_score_edit)).setText(name);
		nameDialog.findViewById(R.id.submit_score_ok).performClick();
		return game;
	}

	@Test
	public void submittedTotalIsListedSelectedInTheScoreTab() {
		// The nanoTime suffix makes the name unique, so its row can be found among rows from other
		// runs.
		String name = "Player" + System.nanoTime();
		TilerMaster game = submit(name);
		Intent[] started = new Intent[1];
		// The lambda stores each started intent in started[0] and polls until the game has started
		// an activity.
		AppRun.until("score tabs", () -> (started[0] = shadowOf(game).getNextStartedActivity()) != null);
		assertEquals(ScoresTotalTab.class.getName(), started[0].getComponent().getClassName());

		ScoresTotalTab tabs = Robolectric.buildActivity(ScoresTotalTab.class, started[0]).setup().get();
		assertEquals("total", tabs.getTabHost().getCurrentTabTag());
		ScoreListView list = (ScoreListView) tabs.getTabHost().getCurrentView();
		ListAdapter rows = list.getAdapter();
		AppRun.until("score rows", () -> rows.getCount() > 0);
		View mine = null;
		// The last matching row is kept; with a unique name there is exactly one.
		for (int i = 0; i < rows.getCount(); i++) {
			View row = rows.getView(i, null, list);
			if (((TextView) row.findViewById(R.id.name)).getText().toString().contains(name)) {
				mine = row;
			}
		}
		assertNotNull("own row listed", mine);
		// The player's own row is drawn in blue, and its record equals the level score, which must
		// be above zero.
		assertEquals(Color.BLUE, ((TextView) mine.findViewById(R.id.name)).getCurrentTextColor());
		assertEquals("" + GameData.getInstance().getGameScore(), ((TextView) mine.findViewById(R.id.record)).getText().toString());
		assertTrue(GameData.getInstance().getGameScore() > 0);
	}

	@Test
	public void rejectedSubmitShowsTheConnectionErrorAndKeepsTheTotalOffered() throws Exception {
		// With another hash.salt the submit is refused: a Connection error is shown, no score
		// screen starts, and the highscore dialog still offers a submit.
		AppRun.settings("hash.salt=another");
		TilerMaster game = submit("Player" + System.nanoTime());
		AppRun.until("error dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.error_close) != null);
		assertEquals("Connection error", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.error_title)).getText().toString());
		assertNull(shadowOf(game).getNextStartedActivity());
		shadowOf(game).clickMenuItem(1);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.highscores_send));
	}

	/** After the process was killed, the system restores a score screen without the game. */
	@Test
	public void scoreTabsAreRestoredWithoutTheGameActivity() throws Exception {
		// Clears DataProvider's static INSTANCE by reflection, as after a killed process; each
		// screen gets only the game name extra and must still show a ScoreListView.
		Field provider = DataProvider.class.getDeclaredField("INSTANCE");
		provider.setAccessible(true);
		provider.set(null, null);
		Intent intent = new Intent().putExtra("gameName", TilerMaster.GAME_NAME);
		for (Class<? extends TabActivity> screen : Arrays.asList(ScoresTotalTab.class, ScoresDuelsTab.class)) {
			TabActivity tabs = Robolectric.buildActivity(screen, intent).setup().get();
			assertTrue(tabs.getTabHost().getCurrentView() instanceof ScoreListView);
		}
	}
}
