/*
 * Checks the level data the game builds. Before each test, saves and GameData are set up on the
 * test application, and Generator takes the level number from the saved total games: a test sets
 * that total and then calls generateNewLevel. assertTiled checks a level by counting, in a grid of
 * the field's size, how often each cell is covered; hintsSaved joins a level's hint save strings,
 * so that two levels can be compared as one string.
 */
package com.obbevel.tile.master.levels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;
import com.obbevel.tile.master.TilerMaster;
import com.obbevel.tile.master.figures.Figure;
import com.obbevel.tile.master.figures.RandomFigure;
import com.obbevel.tile.master.levels.config.LevelsConfig;
import com.obbevel.tile.master.util.GameData;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the tile game rests on: a level's pieces tile its target exactly at their hints'
 * places, and the save strings of its parts read back what they wrote.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelRulesTest {

	SavesHandler saves;

	@Before
	public void data() {
		saves = new SavesHandler(RuntimeEnvironment.getApplication(), TilerMaster.GAME_NAME);
		GameData.initInstance(saves, RuntimeEnvironment.getApplication());
	}

	/** Every hint cell is a target (BALL_0) cell, covered once, and every target cell is covered. */
	static void assertTiled(String name, Level level, int size) {
		assertEquals(name, size, level.getRows());
		assertEquals(name, size, level.getCols());
		assertEquals(name, size, level.getTypes().size());
		assertEquals(name, level.getFigures().size(), level.getHints().size());
		// Counts per cell how many hint pieces cover it; all counts start at 0.
		int[][] covered = new int[size][size];
		for (int i = 0; i < level.getHints().size(); i++) {
			Hint hint = level.getHints().get(i);
			assertSame(name + " piece " + i, level.getFigures().get(i), hint.getFig());
			for (Point p : hint.getFig().getPoints()) {
				// The hint's pos gives its column as x and its row as y; pos x = 2, y = 1 with
				// point (0, 1) lands on row 1, column 3.
				int row = hint.getPos().y + p.getRow();
				int col = hint.getPos().x + p.getCol();
				assertTrue(name + " piece " + i + " off the field", row < size && col < size);
				assertEquals(name + " (" + row + "," + col + ")", Type.BALL_0, level.getTypes().get(row).get(col));
				covered[row][col]++;
			}
		}
		for (int row = 0; row < size; row++) {
			assertEquals(name + " row " + row, size, level.getTypes().get(row).size());
			for (int col = 0; col < size; col++) {
				Type type = level.getTypes().get(row).get(col);
				assertTrue(name + " (" + row + "," + col + ") " + type, type == Type.BALL_0 || type == Type.SHADOW);
				// A target cell must be covered exactly once, so two overlapping pieces make a
				// count of 2 and fail; a SHADOW cell must stay at 0.
				assertEquals(name + " (" + row + "," + col + ")", type == Type.BALL_0 ? 1 : 0, covered[row][col]);
			}
		}
	}

	/**
	 * Each hint's save string followed by a space; equal strings mean equal pieces at equal
	 * places.
	 */
	static String hintsSaved(Level level) {
		String saved = "";
		for (Hint hint : level.getHints()) {
			saved += hint.toSaveString() + " ";
		}
		return saved;
	}

	@Test
	public void levelPiecesTileTheTargetExactlyAtTheirHints() {
		// Level 1 is built by LevelsBuilder, not by Generator, and its two pieces must have
		// different spec types.
		Level first = LevelsBuilder.initLevel1();
		assertTiled("level 1", first, LevelsConfig.getMaxFieldSize(1));
		assertTrue(first.getFigures().get(0).getSpecType() != first.getFigures().get(1).getSpecType());

		// Every level number from 0 to 30 and a few later ones; each one's field size comes from
		// LevelsConfig for that number.
		for (int n : new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22,
				23, 24, 25, 26, 27, 28, 29, 30, 45, 60, 120 }) {
			saves.setSavedTOTALGames(n);
			Level level = Generator.generateNewLevel(0);
			assertTiled("level " + n, level, LevelsConfig.getMaxFieldSize(n));
			assertTrue("level " + n, level.getFigures().size() >= 2);
			for (Figure figure : level.getFigures()) {
				assertTrue(Generator.getTypesAvailable(n).contains(figure.getSpecType()));
			}
			// A level number always gives the same level, so a restart shows the level left.
			assertEquals("level " + n, hintsSaved(level), hintsSaved(Generator.generateNewLevel(0)));
		}
	}

	@Test
	public void saveStringsOfFigureHintAndPosReadBackWhatTheyWroteAndPointsKeepTheirTypes() {
		// A level that is 30 games in, so that its hints cover a later level's pieces.
		saves.setSavedTOTALGames(30);
		for (Hint hint : Generator.generateNewLevel(0).getHints()) {
			Hint back = Hint.fromSaveString(hint.toSaveString());
			assertEquals(hint.getFig().getPoints(), back.getFig().getPoints());
			assertEquals(hint.getPos().x, back.getPos().x);
			assertEquals(hint.getPos().y, back.getPos().y);
		}

		RandomFigure figure = new RandomFigure();
		// The points hold numbers of one and two digits, so that reading back must split at the
		// dot and the semicolon, not take one character per number.
		figure.setPoints(new Vector<Point>(Arrays.asList(new Point(0, 0), new Point(1, 12), new Point(10, 3))));
		// Each point is written as its two numbers joined by a dot and ended by a semicolon, in
		// point order: (1, 12) gives "1.12;".
		assertEquals("0.0;1.12;10.3;", figure.toSaveString());
		assertEquals(figure.getPoints(), Figure.fromSaveString(figure.toSaveString()).getPoints());
		// An empty figure writes an empty string and reads back with volume 0.
		assertEquals(0, Figure.fromSaveString(new RandomFigure().toSaveString()).getVolume());
		// A point's own type, else the figure's colour.
		figure.setSpecType(new Point(1, 12), Type.BALL_3);
		assertEquals(Type.BALL_3, figure.getSpecType(new Point(1, 12)));
		assertEquals(Type.BALL_0, figure.getSpecType(new Point(0, 0)));

		// A negative x survives the round trip along with the two-digit y.
		Generator.Pos pos = Generator.Pos.fromSaveString(new Generator.Pos(-1, 12).toSaveString());
		assertEquals(-1, pos.x);
		assertEquals(12, pos.y);
	}
}
