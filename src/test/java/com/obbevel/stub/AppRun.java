/*
 * Static helpers for the Robolectric tests: start the game and idle the main looper, poll until a
 * condition holds, write the settings file the server reads, preset the world records, reach the
 * game's AdHandler, mark packages installed, and lay level 1's pieces by cell clicks. They act on
 * Robolectric's application and main looper, so they belong on the test thread. The settings path
 * is relative to the working directory and matches the file StubServer passes to the server when
 * tests run from the project base.
 */
package com.obbevel.stub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.GridView;

import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.billing.ObbevelBillingActivity;
import com.obbevel.common.score.GlobalPositionServiceOptimal;
import com.obbevel.common.ui.Cell;
import com.obbevel.tile.master.R;
import com.obbevel.tile.master.TilerMaster;
import com.obbevel.tile.master.levels.Hint;
import com.obbevel.tile.master.levels.LevelsBuilder;
import com.obbevel.common.util.Point;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helpers: start the game, wait for the server stand-in's answers, change its settings.
 */
public final class AppRun {

	static final File SETTINGS = new File("target/stub-settings.properties");

	private AppRun() {
	}

	public static TilerMaster start() {
		// setup runs create, start and resume; idling then runs what those posted.
		TilerMaster game = Robolectric.buildActivity(TilerMaster.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return game;
	}

	/**
	 * Sets the world records that the ranks are read from; a list left non-empty keeps a start
	 * from fetching the game's own.
	 */
	public static void records(Integer... values) {
		// Replaces the static field by reflection with a new Vector of the values; a call with no
		// values gives an empty list.
		ReflectionHelpers.setStaticField(GlobalPositionServiceOptimal.class, "records", new Vector<Integer>(Arrays.asList(values)));
	}

	/** Runs the main looper until the condition holds; fails after 10 s. */
	public static void until(String what, BooleanSupplier condition) {
		// Wall-clock deadline of 10 s; each round idles the looper, checks, then sleeps 50 ms so
		// background threads can progress.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt becomes an unchecked failure.
				throw new IllegalStateException(e);
			}
		}
	}

	/** Writes settings ("key=value" lines) that the server reads on each request. */
	public static void settings(String... lines) throws IOException {
		// FileWriter without append replaces the whole file; each line ends in a newline.
		try (FileWriter w = new FileWriter(SETTINGS)) {
			for (String line : lines) {
				w.write(line + "\n");
			}
		}
	}

	public static void clearSettings() {
		// delete's result is ignored, so a missing file is no error.
		SETTINGS.delete();
	}

	/** The started game's AdHandler. */
	public static AdHandler adHandler(TilerMaster game) throws Exception {
		// The field is declared on ObbevelBillingActivity, so it is looked up there and read from
		// the game instance.
		Field field = ObbevelBillingActivity.class.getDeclaredField("adHandler");
		field.setAccessible(true);
		return (AdHandler) field.get(game);
	}

	/** Makes a package "installed" for the package manager. */
	public static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Both PackageInfo and its ApplicationInfo carry the name before the package manager's
		// shadow takes it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** Covers level 1's target as a player does: taps the cells of each piece's place. */
	public static void winLevelOne(TilerMaster game) {
		// Level 1's hints give every piece with its position.
		for (Hint hint : LevelsBuilder.initLevel1().getHints()) {
			layPiece(game, hint);
		}
	}

	/** Taps the cells of the piece's place. */
	public static void layPiece(TilerMaster game, Hint hint) {
		GridView board = (GridView) game.findViewById(R.id.board);
		for (Point p : hint.getFig().getPoints()) {
			// Cell index = row * columns + col: position (2, 1), a point at row 1 col 0 and 5
			// columns give row 2, col 2, index 12.
			int row = hint.getPos().y + p.getRow();
			int col = hint.getPos().x + p.getCol();
			// Calls processSingleClickDown with the adapter's Cell rather than sending a touch
			// event.
			game.processSingleClickDown((Cell) board.getAdapter().getItem(row * board.getNumColumns() + col));
		}
	}
}
