/*
 * Checks that SavesHandler values set during one start are read back on the next, which keys
 * belong to one game and which are shared, and that scores stored by SavesHandlerEnc are moved
 * into SavesHandler's keys only once. Each AppRun.start builds a new app, and its handler is read
 * from the private saves field.
 */
package com.obbevel.common.saves;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.widget.TextView;

import com.obbevel.stub.AppRun;
import com.obbevel.tile.master.R;
import com.obbevel.tile.master.TilerMaster;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The saved data, as the game's saves keep it across starts. */
@RunWith(RobolectricTestRunner.class)
public class SavesTest {

	static SavesHandler saves(TilerMaster app) {
		return ReflectionHelpers.getField(app, "saves");
	}

	@Test
	public void keepsWhatItIsGivenAcrossAStart() {
		SavesHandler saves = saves(AppRun.start());
		saves.setSavedScore(120);
		saves.setNumberOfHints(3);
		saves.setVibrate(false);
		saves.setLongParam("lastplay", 42L);
		String id = saves.getDeviceId();

		TilerMaster again = AppRun.start();
		saves = saves(again);
		// The hint count of 3 is read back through the hint button's text.
		assertEquals(again.getString(R.string.hint_count, 3), ((TextView) again.findViewById(R.id.hintButton)).getText().toString());
		assertFalse(saves.canVibrate());
		assertEquals(Long.valueOf(42), saves.getLongParam("lastplay", 0L));
		assertEquals(id, saves.getDeviceId());
		// The device id parses as a UUID and prints back unchanged, so it is in canonical UUID
		// form.
		assertEquals(id, UUID.fromString(id).toString());
		// Game-keyed values are the game's own; the settings and the device id are shared.
		SavesHandler other = new SavesHandler(again, "othergame");
		assertEquals(0, other.getSavedScore());
		// A saves handler for another game name still sees vibrate as false and gets the same
		// device id.
		assertFalse(other.canVibrate());
		assertEquals(id, other.getDeviceId());
	}

	@Test
	public void aScoreStoredByTheHashedHandlerMovesToThePlainKeysOnce() {
		Context ctx = RuntimeEnvironment.getApplication();
		String game = TilerMaster.GAME_NAME;
		// The plain handler stores 25 and 7 first; then the hashed handler stores 40 and 300.
		new SavesHandler(ctx, game, false).setSavedScore(25);
		new SavesHandler(ctx, game, false).setSavedTOTALScore(7);
		SavesHandlerEnc enc = new SavesHandlerEnc(ctx, game, false);
		enc.setSavedScore(40);
		enc.setSavedTOTALScore(300);
		// A hashed value that no longer matches its hash reads 0, so nothing of it moves.
		enc.setIntParam("obbevel." + game + ".total.savedts", 301);

		SavesHandler saves = saves(AppRun.start());
		// The best becomes 25 + 40 = 65, while the total stays 7 because the altered hashed total
		// reads 0; the second start still shows 65, not 105, so the move is not repeated.
		assertEquals(65, saves.getSavedScore());
		assertEquals(7, saves.getSavedTOTALScore());
		saves = saves(AppRun.start());
		assertEquals(65, saves.getSavedScore());
		assertEquals(7, saves.getSavedTOTALScore());
	}
}
