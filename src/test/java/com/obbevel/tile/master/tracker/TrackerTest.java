/*
 * Wins level one in a started game, then asks the tracker, through a TrackerService made for the
 * same device id and game name, until it answers "1"; errors while asking count as not yet.
 */
package com.obbevel.tile.master.tracker;

import com.obbevel.common.saves.SavesHandler;
import com.obbevel.stub.AppRun;
import com.obbevel.stub.StubServer;
import com.obbevel.tile.master.TilerMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

	@Test
	public void wonLevelIsReportedToTheLevelTracker() throws Exception {
		StubServer.ensureStarted();
		TilerMaster game = AppRun.start();
		AppRun.winLevelOne(game);
		// An empty level reads back what the tracker keeps for this device.
		TrackerService kept = new TrackerService(new SavesHandler(game, TilerMaster.GAME_NAME).getDeviceId(), TilerMaster.GAME_NAME, "");
		// AppRun.until keeps calling the check; an exception from getTrack counts as false, so the
		// wait goes on rather than failing the test.
		AppRun.until("level 1 kept", () -> {
			try {
				return "1".equals(kept.getTrack());
			} catch (Exception e) {
				return false;
			}
		});
	}
}
