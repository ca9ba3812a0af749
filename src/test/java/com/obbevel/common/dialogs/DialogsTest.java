/*
 * Opens the framework's dialog helpers inside a running TilerMaster and checks their texts, cancel
 * behaviour and layout. Each test starts the activity, runs the main looper so the start-up work
 * settles, and reads the inherited saves field by reflection. The info dialogs share one layout,
 * so assertInfo compares the error_title, error_text and error_close views with the expected
 * strings. shown fails unless the latest dialog is still showing.
 */
package com.obbevel.common.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevel.common.saves.SavesHandler;
import com.obbevel.stub.AppRun;
import com.obbevel.tile.master.R;
import com.obbevel.tile.master.TilerMaster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The framework's dialog helpers, opened in the running game. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	TilerMaster app;
	SavesHandler saves;

	@Before
	public void start() {
		app = Robolectric.buildActivity(TilerMaster.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// saves is inherited and not reachable from the test, so it is read by reflection.
		saves = ReflectionHelpers.getField(app, "saves");
	}

	static Dialog shown() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		return d;
	}

	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	void assertInfo(Dialog d, int title, String text, int button) {
		assertEquals(app.getString(title), text(d, R.id.error_title));
		assertEquals(text, text(d, R.id.error_text));
		assertEquals(app.getString(button), text(d, R.id.error_close));
	}

	@Test
	public void aboutOpensFromTheMenuWithTheAppNameAndCredits() {
		// Menu item 3 opens the about dialog.
		shadowOf(app).clickMenuItem(3);
		Dialog d = shown();
		assertEquals(app.getString(R.string.about), text(d, R.id.error_title));
		assertEquals("Tile Master\n\nDeveloped by\nVadim\nSasha\nObbevel", text(d, R.id.error_text));
		// The about dialog can be cancelled, and its close button dismisses it.
		assertTrue(shadowOf(d).isCancelable());
		d.findViewById(R.id.error_close).performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void infoDialogsShowTheirTitleTextAndButton() {
		// The hint button with no hints left.
		saves.setNumberOfHints(0);
		// With zero hints, useHint shows the no-hints dialog and spends nothing.
		app.findViewById(R.id.hintButton).performClick();
		Dialog d = shown();
		assertInfo(d, R.string.hint, app.getString(R.string.no_hints), R.string.dialog_ok);
		d.findViewById(R.id.error_close).performClick();
		assertFalse(d.isShowing());

		DialogsHandler.showNoInternetDialog();
		assertInfo(shown(), R.string.no_connection_title, app.getString(R.string.no_connection_text), R.string.dialog_ok);

		DialogsHandler.showDuelInfoDialog();
		d = shown();
		// The duel text is formatted with the same argument the helper uses.
		assertInfo(d, R.string.duel_dialog_info_title, app.getString(R.string.duel_dialog_text, 50), R.string.dialog_ok);
		// Only the horizontal part of the gravity is compared, so the text must be start-aligned
		// whatever its vertical gravity.
		assertEquals(Gravity.START, ((TextView) d.findViewById(R.id.error_text)).getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);
	}

	@Test
	public void forcedUpdateStaysOpenAndItsButtonOpensTheStore() {
		DialogsHandler.showUpdateDialog(app, R.string.update_title, R.string.update_text, R.string.dialog_ok);
		Dialog d = shown();
		assertInfo(d, R.string.update_title, app.getString(R.string.update_text), R.string.dialog_ok);
		// The forced update dialog cannot be cancelled with back or by a touch outside.
		assertFalse(shadowOf(d).isCancelable());
		assertFalse(shadowOf(d).isCancelableOnTouchOutside());
		d.findViewById(R.id.error_close).performClick();
		// The button opens the game's store page with ACTION_VIEW, and the dialog stays open after
		// the click.
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
		assertTrue(d.isShowing());
	}

	@Test
	public void settingsHideTheRowsTheGameDoesNotSupportAndFitTheirWindow() {
		// Robolectric's default screen, then 1080 x 1920 px.
		for (String screen : new String[] {null, "w360dp-h640dp-xxhdpi"}) {
			if (screen != null) {
				// The app is started again after the qualifiers change, so the settings dialog is
				// built for the new screen.
				RuntimeEnvironment.setQualifiers(screen);
				app = AppRun.start();
			}
			shadowOf(app).clickMenuItem(2);
			Dialog d = shown();
			// Runs the main looper so that the dialog is laid out before heights and positions are
			// read.
			shadowOf(Looper.getMainLooper()).idle();
			// The tile game has the record push, but neither video offers nor a hint setting.
			for (int id : new int[] {R.id.checkBox_ads, R.id.checkBox_hint}) {
				assertEquals(View.GONE, d.findViewById(id).getVisibility());
				// A hidden setting's row takes no height, so it leaves no gap.
				assertEquals(0, ((View) d.findViewById(id).getParent()).getHeight());
			}
			assertEquals(View.VISIBLE, d.findViewById(R.id.checkBox_notif).getVisibility());
			// Laid out at the window's size, each row and Close end inside it.
			int height = d.getWindow().getDecorView().getHeight();
			// The window has been given an explicit height, and the decor view is laid out to
			// exactly that height.
			assertEquals(d.getWindow().getAttributes().height, height);
			ViewGroup rows = d.findViewById(R.id.setting_layout);
			int[] at = new int[2];
			rows.getLocationInWindow(at);
			for (int i = 0; i < rows.getChildCount(); i++) {
				// The row's position in the window plus each child's bottom must not pass the
				// window height.
				assertTrue(screen + " row " + i, at[1] + rows.getChildAt(i).getBottom() <= height);
			}
			d.findViewById(R.id.setting_close).performClick();
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void threeButtonsStandSideBySideInTheirRow() {
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		RelativeLayout row = new RelativeLayout(app);
		Button[] buttons = new Button[3];
		for (int i = 0; i < 3; i++) {
			buttons[i] = new Button(app);
			// Each button takes the layout params that DialogSettings builds for its position in
			// the row.
			row.addView(buttons[i], DialogSettings.setThreeButtonsParams(dm, i + 1, i));
		}
		int size = MeasureSpec.makeMeasureSpec(dm.widthPixels, MeasureSpec.EXACTLY);
		// The row is measured and laid out as a square the width of the screen, so the params are
		// tested at that width.
		row.measure(size, size);
		row.layout(0, 0, dm.widthPixels, dm.widthPixels);
		for (int i = 1; i < 3; i++) {
			// Each button starts at or after the right edge of the one before it, so no two
			// overlap, and the last one ends on screen.
			assertTrue("button " + i, buttons[i].getLeft() >= buttons[i - 1].getRight());
		}
		assertTrue(buttons[2].getRight() <= dm.widthPixels);
	}
}
