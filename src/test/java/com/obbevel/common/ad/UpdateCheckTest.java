/*
 * Checks the update prompt that TilerMaster opens at start when StubServer reports a newer
 * version. Each test starts the server first. Afterwards the AppRun settings are cleared and the
 * static UPDATE_SHOWN is reset, because the first test leaves it set.
 */
package com.obbevel.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	@Before
	public void server() {
		StubServer.ensureStarted();
	}

	@After
	public void reset() {
		AppRun.clearSettings();
		ObbevelActivity.UPDATE_SHOWN = false;
	}

	@Test
	public void newerVersionOnTheServerOpensTheUpdateDialogThatLeadsToTheStore() throws Exception {
		// The server reports 7 as the latest version, and the app at start compares it with its
		// own.
		AppRun.settings("update.latest=7");
		TilerMaster game = AppRun.start();
		AppRun.until("update dialog", () -> ObbevelActivity.UPDATE_SHOWN);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Update", ((TextView) dialog.findViewById(R.id.error_title)).getText().toString());
		// Closing the dialog opens the app's store page and writes update_accepted into the game's
		// saves, with the value the test expects.
		dialog.findViewById(R.id.error_close).performClick();
		assertEquals("market://details?id=com.obbevel.tile.master", shadowOf(game).getNextStartedActivity().getDataString());
		assertEquals(6, new SavesHandler(game, TilerMaster.GAME_NAME).getIntParam("update_accepted", -1));
	}

	@Test
	public void noDialogWhenTheServerHasNoNewerVersion() {
		// With no latest version set, the server reports nothing newer.
		TilerMaster game = AppRun.start();
		// The app's check runs on a thread of its own; this one, made as the app makes it, is waited for.
		new UpdateChecker(new SavesHandler(game, TilerMaster.GAME_NAME), game).loadUpdateInfo();
		// Runs any main-looper work the check posted, so that a dialog, if one were opened, would
		// already exist at the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ObbevelActivity.UPDATE_SHOWN);
		assertNull(ShadowDialog.getLatestDialog());
	}
}
