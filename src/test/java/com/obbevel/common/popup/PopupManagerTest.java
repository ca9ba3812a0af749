/*
 * Checks that a duel name that is too short, confirmed with ENTER, raises a popup window with the
 * name error that closes after exactly one second of looper time. The name dialog stays open
 * throughout. The main looper is idled after the activity is built so its start-up work runs
 * first.
 */
package com.obbevel.common.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.duel.DuelDialogs;
import com.obbevel.common.duel.service.DuelService;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.tile.master.R;
import com.obbevel.tile.master.TilerMaster;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PopupManagerTest {

	@Test
	public void aTooShortDuelNameShowsTheTopPopupForASecondAndKeepsTheDialog() {
		TilerMaster activity = Robolectric.buildActivity(TilerMaster.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		SavesHandler saves = new SavesHandler(activity, DataProvider.getInstance().getGameName());
		// The service gets a null listener, since this test waits for no answer.
		DuelService service = new DuelService(activity, null, "g", "id", "n");
		DuelDialogs.showNameDialog(activity, service, saves, activity.getResources().getDisplayMetrics(), service);
		Dialog nameDialog = ShadowDialog.getLatestDialog();

		EditText edit = (EditText) nameDialog.findViewById(R.id.submit_score_edit);
		// "Al" is two characters long, and the popup text below shows it is refused.
		edit.setText("Al");
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		// The application's latest popup window is the one raised by the refused name.
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertNotNull(popup);
		assertTrue(popup.isShowing());
		assertEquals(activity.getString(R.string.name_error), ((TextView) popup.getContentView()).getText().toString());
		assertTrue(nameDialog.isShowing());

		// With the looper paused, 999 ms leaves the popup up, and one more millisecond reaches
		// 1000 ms and dismisses it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
		assertTrue(popup.isShowing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertFalse(popup.isShowing());
		assertTrue(nameDialog.isShowing());
	}
}
