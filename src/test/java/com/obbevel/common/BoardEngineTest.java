/*
 * Each test starts a Host activity with Robolectric, binds a Game to it and usually gives it a
 * Board of shadow cells shown through a BoardAdapter in a GridView. The tests then place CellElem
 * cells, trigger one engine operation and step the main looper with idle to run its delayed work.
 * Afterwards they check which cell object sits where, with what type and with what coordinates.
 * Host makes every element the engine creates a BALL_9, so new cells stand out, and its counters
 * show when the delayed phases have finished.
 */
package com.obbevel.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.BoardAdapter;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.CellBonus;
import com.obbevel.common.ui.CellDoubleSide;
import com.obbevel.common.ui.CellElem;
import com.obbevel.common.ui.CellHelp;
import com.obbevel.common.ui.CellShadow;
import com.obbevel.common.ui.Type;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The board engine (Game on a Board of cells) in a running ObbevelActivityFull, the board shown
 * in a GridView through a BoardAdapter as a game shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardEngineTest {

	/** The host hands the engine its random type; it counts the "moves landed" and bonus calls. */
	public static class Host extends ObbevelActivityFull {
		int solutionChecks;
		int bonusesDone;

		@Override
		public void activateBonusDone(int score) {
			bonusesDone++;
		}

		@Override
		public Type genRandomType() {
			return Type.BALL_9;
		}

		@Override
		public boolean checkSolutions(boolean singleSolution) {
			solutionChecks++;
			return true;
		}
	}

	Host host;
	Game game;
	Board board;

	@Before
	public void start() {
		// setup runs the activity through create, start and resume, so the Game is built on a live
		// activity.
		host = Robolectric.buildActivity(Host.class).setup().get();
		game = new Game(host);
	}

	/** A board of shadows, shown as a game shows it. */
	void newBoard(int rows, int cols) {
		board = new Board(rows, cols);
		game.initGame(board);
		// Fills the board with empty cells. The side-bricks test checks that these are CellShadow
		// instances.
		game.fillEmptyBoard(board, false);
		BoardAdapter adapter = new BoardAdapter(board);
		game.setAdapter(adapter);
		GridView grid = new GridView(host);
		grid.setNumColumns(cols);
		grid.setAdapter(adapter);
		// The grid is attached and the looper is run so that the cells are laid out before a test
		// acts on them.
		host.setContentView(grid);
		idle(0);
	}

	Cell elem(int row, int col, Type type) {
		// Inserting replaces whatever cell sat at that position. The cell is returned so that a
		// test can later check with assertSame where it ended up.
		Cell cell = new CellElem(host, game, row, col, type);
		board.insert(row, col, cell);
		return cell;
	}

	void idle(int millis) {
		// Advances the looper clock by millis and then runs every task that is due. idle(400) lets
		// the engine's delayed steps finish, while idle(0) only runs work that is already pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		shadowOf(Looper.getMainLooper()).idle();
	}

	void assertElem(Type type, int row, int col) {
		Cell cell = board.get(row, col);
		assertTrue("(" + row + "," + col + ") " + cell, cell instanceof CellElem);
		assertEquals("(" + row + "," + col + ")", type, cell.getElementType());
		// The coordinates are checked too, which catches a cell that was moved in the board but
		// still carries its old row or column.
		assertEquals(row, cell.getRow());
		assertEquals(col, cell.getCol());
	}

	@Test
	public void fillBoardMinesCountsEachTileNeighbourBombs() {
		// The mine fill is checked over all 56 cells of a 7x8 board. Every tile must start closed,
		// and every non-bomb tile's type must name its neighbouring bomb count.
		board = new Board(7, 8);
		game.initGame(board);
		game.fillBoardMines(3);
		int bombs = 0;
		for (int r = 0; r < 7; r++) {
			for (int c = 0; c < 8; c++) {
				CellDoubleSide tile = (CellDoubleSide) board.get(r, c);
				assertFalse(tile.isOpened());
				if (tile.getElementType() == Type.BOMB) {
					bombs++;
					continue;
				}
				int around = 0;
				// Counts bombs among up to eight neighbours, skipping the tile itself and
				// positions off the board. A corner tile next to two bombs must therefore be
				// BALL_2.
				for (int dr = -1; dr <= 1; dr++) {
					for (int dc = -1; dc <= 1; dc++) {
						int rr = r + dr, cc = c + dc;
						if ((dr != 0 || dc != 0) && rr >= 0 && rr < 7 && cc >= 0 && cc < 8
								&& board.get(rr, cc).getElementType() == Type.BOMB) {
							around++;
						}
					}
				}
				assertEquals("(" + r + "," + c + ")", Type.valueOf("BALL_" + around), tile.getElementType());
			}
		}
		// At least one bomb and at least one safe tile, out of 7 x 8 = 56.
		assertTrue(bombs > 0 && bombs < 56);
	}

	@Test
	public void multiMoveClosesColumnGapsAndDropsNewCellsFromAbove() {
		// Column 0 is full, while column 1 has BALL_1 at row 0, BALL_3 at row 2 and empty rows 1
		// and 3.
		newBoard(4, 2);
		Cell[] full = { elem(0, 0, Type.BALL_1), elem(1, 0, Type.BALL_2), elem(2, 0, Type.BALL_3), elem(3, 0, Type.BALL_4) };
		elem(0, 1, Type.BALL_1);
		elem(2, 1, Type.BALL_3);
		idle(0);

		game.multiMove(50, false);
		// Both cells fell to the bottom of the column in their order: BALL_3 went from row 2 to
		// row 3 and BALL_1 from row 0 to row 2. The two freed top rows were then filled with the
		// host's BALL_9.
		assertElem(Type.BALL_3, 3, 1);
		assertElem(Type.BALL_1, 2, 1);
		assertElem(Type.BALL_9, 1, 1);
		assertElem(Type.BALL_9, 0, 1);
		// The full column is left as it was, down to the same cell objects.
		for (int r = 0; r < 4; r++) {
			assertSame(full[r], board.get(r, 0));
		}
		// The fall is done at once, but the solution check runs only after a delay, and then
		// exactly once.
		assertEquals(0, host.solutionChecks);
		idle(400);
		assertEquals(1, host.solutionChecks);
	}

	@Test
	public void elementMovedOntoInvertBonusTurnsTheInnerField() {
		// The 3x3 block at rows and columns 1 to 3 gets nine distinct types, BALL_0 onward by
		// ordinal, so each cell can be told apart after the turn.
		newBoard(5, 5);
		Cell mover = elem(0, 0, Type.BALL_2);
		Cell bonus = new CellBonus(host, game, 0, 1, Type.BONUS_4);
		board.insert(0, 1, bonus);
		Cell[][] inner = new Cell[5][5];
		for (int r = 1; r <= 3; r++) {
			for (int c = 1; c <= 3; c++) {
				inner[r][c] = elem(r, c, Type.values()[Type.BALL_0.ordinal() + (r - 1) * 3 + c - 1]);
			}
		}
		idle(0);

		game.moveTo(mover, bonus);
		// Right after the move, only the bonus square shows the mover's type; the inner block has
		// not changed yet.
		assertElem(Type.BALL_2, 0, 1);
		assertSame(inner[1][1], board.get(1, 1));
		idle(400);
		// After the delay, the mover object is back at (0,0), a BALL_2 element is at (0,1), and
		// the block has been turned half a circle.
		assertSame(mover, board.get(0, 0));
		assertElem(Type.BALL_2, 0, 1);
		for (int r = 1; r <= 3; r++) {
			for (int c = 1; c <= 3; c++) {
				// The cell at (r,c) is the one that was at (4-r,4-c): (1,1) now holds the former
				// (3,3), with its row and column updated. The centre (2,2) stays where it was.
				assertSame(inner[4 - r][4 - c], board.get(r, c));
				assertEquals(r, board.get(r, c).getRow());
				assertEquals(c, board.get(r, c).getCol());
			}
		}
		assertEquals(1, host.solutionChecks);
	}

	@Test
	public void rowBonusDeletesTheRowFullElementsLeavingShadows() {
		// The 3x4 board is all BALL_1 except for a help cell at (1,2). The row bonus is set
		// directly as the last clicked bonus, and then a cell in row 1 activates it.
		newBoard(3, 4);
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 4; c++) {
				elem(r, c, Type.BALL_1);
			}
		}
		Cell help = new CellHelp(host, game, 1, 2, Type.BALL_5);
		board.insert(1, 2, help);
		Cell kept = board.get(0, 1);
		CellBonus rowBonus = new CellBonus(host, game, 0, 1, Type.BONUS_1);
		game.lastClickedBonus = rowBonus;
		idle(0);

		game.activateBonus(board.get(1, 0));
		// The bonus is used up at once: it is cleared and disabled, green gems drop to 0 and red
		// gems reach RED_BONUS_MAX. The row itself is still whole until the delay.
		assertNull(game.lastClickedBonus);
		assertTrue(rowBonus.isDisabled());
		assertEquals(0, game.getGreenGemsCount());
		assertEquals(Game.RED_BONUS_MAX, game.getRedGemsCount());
		assertTrue(board.get(1, 0) instanceof CellElem);
		idle(400);
		// After the delay, every full element in row 1 has become a shadow with its coordinates
		// kept. The help cell and the other rows are untouched, and activateBonusDone has been
		// reported once.
		for (int c : new int[] { 0, 1, 3 }) {
			Cell cell = board.get(1, c);
			assertTrue("(1," + c + ") " + cell, cell instanceof CellShadow);
			assertEquals(1, cell.getRow());
			assertEquals(c, cell.getCol());
		}
		assertSame(help, board.get(1, 2));
		assertSame(kept, board.get(0, 1));
		assertElem(Type.BALL_1, 2, 3);
		assertEquals(1, host.bonusesDone);

		// The row has no full element left: the bonus reports at once.
		game.lastClickedBonus = new CellBonus(host, game, 0, 1, Type.BONUS_1);
		game.activateBonus(board.get(1, 0));
		assertEquals(2, host.bonusesDone);
	}

	@Test
	public void sideBricksFillTheGivenBoardsEdges() {
		// The game's own 3x3 board is set up only to check, at the end, that filling another board
		// leaves it alone.
		newBoard(3, 3);
		Board other = new Board(4, 6);
		game.fillSideBricks(other, Type.BALL_3);
		// The edges are checked without the corners. The top row and left column get the given
		// type, the bottom row and right column are BALL_0, and the interior stays as shadows.
		for (int c = 1; c < 5; c++) {
			assertEquals(Type.BALL_3, other.get(0, c).getElementType());
			assertEquals(Type.BALL_0, other.get(3, c).getElementType());
		}
		for (int r = 1; r < 3; r++) {
			assertEquals(Type.BALL_3, other.get(r, 0).getElementType());
			assertEquals(Type.BALL_0, other.get(r, 5).getElementType());
			assertTrue(other.get(r, 2) instanceof CellShadow);
		}
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				assertTrue(board.get(r, c) instanceof CellShadow);
			}
		}
	}

	@Test
	public void helpElementsTakeEmptyCellsOnceAndBecomeElements() {
		// Every cell except the diagonal is filled, leaving three empty slots for the help
		// elements.
		newBoard(3, 3);
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 3; c++) {
				if (r != c) {
					elem(r, c, Type.BALL_1);
				}
			}
		}
		game.fillHelpElems(5);
		for (int i = 0; i < 3; i++) {
			Cell cell = board.get(i, i);
			// Each empty slot got a CellHelp of the host's type, and the board now counts that
			// slot as occupied.
			assertTrue(cell instanceof CellHelp);
			assertEquals(Type.BALL_9, cell.getElementType());
			assertFalse(board.isEmptyAt(i, i));
		}
		// One help cell is overwritten and another slot emptied: its new element goes there.
		elem(0, 0, Type.BALL_3);
		board.insert(0, 2, new CellShadow(host, game, 0, 2));

		game.fillNewGems();
		// fillNewGems leaves the element that replaced a help cell alone. It turns the remaining
		// help cells into plain elements and gives the emptied slot (0,2) a new element.
		assertElem(Type.BALL_3, 0, 0);
		assertElem(Type.BALL_9, 1, 1);
		assertElem(Type.BALL_9, 2, 2);
		assertElem(Type.BALL_9, 0, 2);
		assertFalse(board.get(1, 1) instanceof CellHelp);
	}
}
