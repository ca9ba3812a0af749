/*
 * Drives a grid board game: it fills a Board with cells of several kinds, moves, swaps, drops and
 * removes them with Android view animations, and reports results back to an IGameHandler. Most
 * methods share the board field, so initGame must run before them. The moving methods follow one
 * pattern: set the busy flag, build replacement cells and insert them into the board at once, then
 * start a TranslateAnimation that runs from the old visual offset back to zero, so each new cell
 * appears to slide in from where its source was. When an animation or a delayed Handler callback
 * finishes, they call gameHandler.checkSolutions. The class also keeps the score, level counters
 * and per-colour bonus charge counters for the handler.
 */
package com.obbevel.common;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;

import com.obbevel.common.move.MoveListener;
import com.obbevel.common.sound.SoundManager;
import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.BoardAdapter;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.CellBonus;
import com.obbevel.common.ui.CellDoubleSide;
import com.obbevel.common.ui.CellElem;
import com.obbevel.common.ui.CellEmpty;
import com.obbevel.common.ui.CellHelp;
import com.obbevel.common.ui.CellLevel;
import com.obbevel.common.ui.CellLevel4;
import com.obbevel.common.ui.CellShadow;
import com.obbevel.common.ui.CellSubElem;
import com.obbevel.common.ui.Type;
import com.obbevel.common.ui.TypeUtil;
import com.obbevel.common.util.Xor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

public class Game {

	/**
	 * Indicates that some move performed to the left
	 */
	public static final int MOVE_DIRECTION_LEFT = 2;
	/**
	 * Indicates that some move performed to the right
	 */
	public static final int MOVE_DIRECTION_RIGHT = 4;
	/**
	 * Indicates that some move performed upward
	 */
	public static final int MOVE_DIRECTION_UP = 3;
	/**
	 * Indicates that some move performed downward
	 */
	public static final int MOVE_DIRECTION_DOWN = 1;

	/**
	 * Starting charge for each colour counter: initGame copies these into the five *GemsCount
	 * fields, and activateBonus sets the matching counter to 0 when that bonus fires.
	 */
	public static final int RED_BONUS_MAX = 9;
	public static final int GREEN_BONUS_MAX = 15;
	public static final int BLUE_BONUS_MAX = 15;
	public static final int YELLOW_BONUS_MAX = 18;
	public static final int PURPLE_BONUS_MAX = 24;

	public Cell lastClicked = null;
	public int selectedCol = 0;
	public int selectedRow = 0;
	/**
	 * Stored by setAdapter only; board refreshes in this class go through
	 * gameHandler.notifyBoardAdater instead.
	 */
	BoardAdapter adapter;

	private Board board;
	/**
	 * Help elements, that become real elements when new gems are filled.
	 */
	private ArrayList<CellHelp> newgems = new ArrayList<CellHelp>();
	/**
	 * Source of the Context, drawables and random element types, and the target of every board
	 * refresh and checkSolutions call made here.
	 */
	IGameHandler gameHandler;
	Context context;
	/**
	 * Every animating entry point sets this to true; nothing in this class sets it back, so
	 * clearing it is left to callers of setBusy.
	 */
	boolean gameBusy = false;
	int gameScore = 0;
	/**
	 * The score lives here as the bytes returned by Xor.encrypt for its decimal text; getGameScore
	 * and addGameScore decode and parse it on every call.
	 */
	byte[] gameScoreNew = Xor.encrypt("0");

	/**
	 * Both level counters start at 1 and only change through increaseLevel1, increaseLevel2 and
	 * setLevel1.
	 */
	int level1 = 1;
	int level2 = 1;

	/**
	 * Gem tally for the current level: grows by addCurLevelGems and goes back to 0 in initGame and
	 * clearCurLevelGems.
	 */
	private int curLevelGems = 0;

	/**
	 * The five colour counters are set from the *_BONUS_MAX constants in initGame, changed by the
	 * increment and set methods, and zeroed by activateBonus when their bonus is used.
	 */
	private int redGemsCount;

	private int greenGemsCount;

	private int blueGemsCount;

	private int yellowGemsCount;

	private int purpleGemsCount;

	/**
	 * Running level total; only increaseTotalLevel and setTotalLevel change it, and initGame
	 * leaves it as it is.
	 */
	private int levelTotal = 0;

	/**
	 * Must be non-null before activateBonus runs: its column number chooses which bonus fires, and
	 * activateBonus resets it to null at the end.
	 */
	public CellBonus lastClickedBonus;
	public int selectedBonus;

	int perfromCount = 0;
	/**
	 * Counts the fade animations that have ended during the latest deleteCells call; deleteCells
	 * resets it at the start.
	 */
	int removedCounter;
	/**
	 * Padding given to every element cell this class creates; by default it is Cell.MAX_SIZE, and
	 * it can be replaced through the two-argument constructor or setElemPadding.
	 */
	double padding = Cell.MAX_SIZE;

	public IGameHandler getGameHandler() {
		return gameHandler;
	}

	public int getLevelTotal() {
		return levelTotal;
	}

	public Game(IGameHandler handler) {
		// The Context is read from the handler once and reused for every cell and animation. The
		// board stays null until initGame, and most methods read it without a check.
		gameHandler = handler;
		context = gameHandler.getContext();
	}

	public Game(IGameHandler handler, double padding) {
		this(handler);
		// Same as the one-argument constructor, but the padding replaces Cell.MAX_SIZE from the
		// start.
		this.padding = padding;
	}

	public void setAdapter(BoardAdapter ada) {
		this.adapter = ada;
	}

	public void initGame(Board pBoard) {
		// Binds the board and resets only the help previews, the level gem tally and the colour
		// counters; score, levels and levelTotal are left as they are.
		board = pBoard;

		newgems.clear();
		curLevelGems = 0;

		redGemsCount = RED_BONUS_MAX;
		greenGemsCount = GREEN_BONUS_MAX;
		blueGemsCount = BLUE_BONUS_MAX;
		yellowGemsCount = YELLOW_BONUS_MAX;
		purpleGemsCount = PURPLE_BONUS_MAX;
	}

	public Drawable getResource(Type elemType) {
		return gameHandler.getResource(elemType);
	}

	/**
	 * Moves element from {@code fromElem} to {@code toCell} with animation.
	 * 
	 * @param fromElem
	 * @param toCell
	 */
	public void moveTo(final Cell fromElem, final Cell toCell) {
		// 300 ms per move, not scaled by distance.
		moveTo(fromElem, toCell, 300, false);
	}

	/**
	 * Moves element from {@code fromElem} to {@code toCell} with animation.
	 * 
	 * if {@code moveTimeIncremental} is <code>true</code> - time of animation
	 * will be multiplied by move length (amount of cells you need to cover to
	 * reach target {@code toCell}
	 * 
	 * @param fromElem
	 * @param toCell
	 */
	public void moveTo(final Cell fromElem, final Cell toCell, int moveTime,
			boolean moveTimeIncremental) {
		// The flag goes up before any board change so that callers testing isBusy see the move as
		// in progress.
		setBusy(true);
		fromElem.normal();
		if (moveTimeIncremental) {
			// The length is the signed column difference plus the signed row difference, made
			// positive. Example: from (row 2, col 3) to (row 2, col 6) gives 6 - 3 + 0 = 3, so a
			// moveTime of 300 becomes 900 ms.
			int moveLength = toCell.getCol() - fromElem.getCol()
					+ toCell.getRow() - fromElem.getRow();
			if (moveLength < 0) {
				moveLength = moveLength * -1;
			}
			moveTime = moveTime * moveLength;
		}

		// Pixel offset from the source cell to the target cell; the animation below plays it
		// backwards.
		int toX = toCell.getLeft() - fromElem.getLeft();
		int toY = toCell.getTop() - fromElem.getTop();

		SoundManager.getInstance().playSound(SoundManager.SOUND_BLOW_ELEM);
		// A new element of the moving type replaces the target cell in the board straight away.
		// The old target object is still held in toCell for the bonus check when the animation
		// ends.
		final CellElem destroyed = new CellElem(context, this,
				toCell.getRow(), toCell.getCol(), fromElem.getElementType());
		destroyed.setPadding(padding);
		board.insert(toCell.getRow(), toCell.getCol(), destroyed);
		// The new cell is drawn at the target but starts shifted by (-toX, -toY), which is the
		// source position, and slides to its own place. Example: a target 120 px to the right
		// starts at -120 and ends at 0.
		Animation a = new TranslateAnimation(-toX, 0, -toY, 0);
		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// toCell is the cell that was replaced, so a bonus cell that was moved onto fires
				// with the type of the element that arrived.
				if (toCell instanceof CellBonus) {
					activateFieldBonus((CellBonus) toCell, fromElem);
				}

				gameHandler.checkSolutions(true);
			}
		});
		a.setDuration(moveTime);
		a.setInterpolator(AnimationUtils.loadInterpolator(context,
				android.R.anim.accelerate_decelerate_interpolator));
		destroyed.startAnimation(a);
	}

	/**
	 * Moves element from {@code fromElem} to {@code toCell} with animation.
	 * 
	 * @param fromElem
	 * @param toCell
	 */
	public void moveToSpec(final Cell fromElem, final Cell toCell) {
		moveToSpec(fromElem, toCell, true);
	}

	/**
	 * Moves element from {@code fromElem} to {@code toCell} with animation.
	 * 
	 * @param fromElem
	 * @param toCell
	 */
	public void moveToSpec(final Cell fromElem, final Cell toCell,
			final boolean dropNew) {
		setBusy(true);
		// The sign is the opposite of moveTo, because here the source view itself is animated
		// toward the target instead of a new view animating from the source.
		int toX = fromElem.getLeft() - toCell.getLeft();
		int toY = fromElem.getTop() - toCell.getTop();

		SoundManager.getInstance().playSound(SoundManager.SOUND_BLOW_ELEM);

		// The sub type of the new cell is the source's sub type plus one, or 2 for a cell that is
		// not a CellSubElem. Example: a CellSubElem with sub type 1 yields 2.
		int switchType = 2;
		if (fromElem instanceof CellSubElem)
			switchType = ((CellSubElem) fromElem).getSubType() + 1;

		Type switchElem = fromElem.getElementType();
		// A BONUS_0 source takes both the element type and the sub type from the target cell, so
		// the bonus turns into a raised copy of whatever it lands on.
		if (fromElem.getElementType() == Type.BONUS_0) {
			switchType = 2;
			if (toCell instanceof CellSubElem)
				switchType = ((CellSubElem) toCell).getSubType() + 1;
			switchElem = toCell.getElementType();
		}

		// Runs from 0 to -toX. Example: source at left 0 and target at left 100 gives toX = -100,
		// so the source slides +100 px onto the target.
		Animation a = new TranslateAnimation(0, -toX, 0, -toY);
		final CellSubElem newElem = new CellSubElem(context, this,
				toCell.getRow(), toCell.getCol(), switchElem, switchType);
		final CellShadow shadow = new CellShadow(context, this,
				fromElem.getRow(), fromElem.getCol());

		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The board changes only after the slide has ended: a shadow takes the source slot
				// and the raised element takes the target slot.
				board.insert(fromElem.getRow(), fromElem.getCol(), shadow);
				board.insert(toCell.getRow(), toCell.getCol(), newElem);
				notifyBoardChange();
				
				// With dropNew the gap is refilled by multiMove, which passes the target cell's
				// size as its move time; otherwise only a solution check runs.
				if(dropNew) {
					multiMove(toCell.getSize(), true);
				} else {
					gameHandler.checkSolutions(true);
				}
			}
		});
		a.setDuration(200);
		a.setInterpolator(AnimationUtils.loadInterpolator(context,
				android.R.anim.accelerate_decelerate_interpolator));
		fromElem.startAnimation(a);
		// This refresh happens before the animation ends, so the adapter still sees the old cells
		// here; the listener refreshes again after the swap.
		notifyBoardChange();
	}

	public void moveDouble(final Cell cellA, final Cell cellB,
			final boolean isDropNew) {
		// Both cells slide toward each other for 400 ms. Only the listener on cellA's animation
		// writes the swapped cells into the board, so cellB's animation is visual only.
		setBusy(true);
		int toX = cellA.getLeft() - cellB.getLeft();
		int toY = cellA.getTop() - cellB.getTop();

		SoundManager.getInstance().playSound(SoundManager.SOUND_BLOW_ELEM);

		// Unlike moveToSpec there is no +1: a plain cell gives sub type 1 and a CellSubElem keeps
		// its own. A BONUS_0 in cellA takes the sub type from cellB instead.
		int switchType = 1;
		if (cellA instanceof CellSubElem)
			switchType = ((CellSubElem) cellA).getSubType();

		Type switchElem = cellA.getElementType();
		if (cellA.getElementType() == Type.BONUS_0){
			switchType = 1;
			if (cellB instanceof CellSubElem)
				switchType = ((CellSubElem) cellB).getSubType();
			switchElem = cellB.getElementType();
		}
		
		
		Animation a = new TranslateAnimation(0, -toX, 0, -toY);
		Animation b = new TranslateAnimation(0, toX, 0, toY);
		// Both new cells share the same sub type; newElemA carries cellA's type to cellB's slot
		// and newElemB carries cellB's type to cellA's slot.
		final CellSubElem newElemA = new CellSubElem(context, this,
				cellB.getRow(), cellB.getCol(), cellA.getElementType(),
				switchType);
		final CellSubElem newElemB = new CellSubElem(context, this,
				cellA.getRow(), cellA.getCol(), cellB.getElementType(),
				switchType);

		a.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				board.insert(cellA.getRow(), cellA.getCol(), newElemB);
				board.insert(cellB.getRow(), cellB.getCol(), newElemA);
				notifyBoardChange();
				// After the swap either gaps are refilled through multiMove, which uses cellB's
				// size as its move time, or only a solution check runs.
				if(isDropNew) {
					multiMove(cellB.getSize(), true);
				} else {
					gameHandler.checkSolutions(true);
				}
			}
		});
		a.setDuration(400);
		a.setInterpolator(AnimationUtils.loadInterpolator(context,
				android.R.anim.accelerate_decelerate_interpolator));

		b.setDuration(400);
		b.setInterpolator(AnimationUtils.loadInterpolator(context,
				android.R.anim.accelerate_decelerate_interpolator));

		cellA.startAnimation(a);
		cellB.startAnimation(b);
		notifyBoardChange();
	}

	/**
	 * Activates field bonus on {@code fieldBonusCell}
	 * 
	 * @param fieldBonusCell
	 */
	protected void activateFieldBonus(CellBonus fieldBonusCell, Cell fromCell) {
		// Called when an element is moved onto a field bonus; the bonus type picks one effect and
		// the moving element's type is passed to some of them.
		Type type = fieldBonusCell.getType();
		if (type == Type.BONUS_0) {
			// Puts another cell of the moving type on a random empty inner cell, as a CellBonus if
			// that type is a bonus type.
			randomCellOnField(fromCell.getElementType());
		} else if (type == Type.BONUS_1) {
			// A moving BALL_0 removes one random BALL_1 when the current level's CPU level is 0,
			// and one random BALL_2 otherwise; any other moving type removes one random BALL_0.
			if (fromCell.getElementType() == Type.BALL_0) {
				deleteFieldCell(gameHandler.getCurrentLevel().getCPULevel() == 0 ? Type.BALL_1
						: Type.BALL_2);
			} else {
				deleteFieldCell(Type.BALL_0);
			}
		} else if (type == Type.BONUS_2) {
			gameHandler.skipTurn();
		} else if (type == Type.BONUS_3) {
			// Turns every inner cell except bonuses into a shadow.
			fillEmptyBoardField();
		} else if (type == Type.BONUS_4) {
			invertBoard();
		}
	}

	/**
	 * Rotates the inner field (without the border) by 180 degrees.
	 */
	private void invertBoard() {
		// Collects the inner cells, leaving out the outer ring, in row-major order.
		ArrayList<Cell> fieldCells = new ArrayList<Cell>();
		for (int i = 1; i < board.getRows() - 1; i++) {
			for (int j = 1; j < board.getCols() - 1; j++) {
				fieldCells.add(board.get(i, j));
			}
		}

		int it = 0;
		// Puts the collected cells back in reverse order and updates each cell's own row and
		// column. Example: on a 4x4 board the inner (1,1), (1,2), (2,1), (2,2) end up at (2,2),
		// (2,1), (1,2), (1,1).
		for (int i = board.getRows() - 2; i > 0; i--) {
			for (int j = board.getCols() - 2; j > 0; j--) {
				Cell elem = fieldCells.get(it);
				elem.setRow(i);
				elem.setCol(j);
				board.insert(i, j, fieldCells.get(it));
				it ++;
			}
		}
	}

	/**
	 * Deletes single random cell of field of type {@code fromType}
	 * 
	 * @param fromType
	 */
	private void deleteFieldCell(Type fromType) {
		// Uses two passes to pick uniformly: the first pass counts the inner CellElem cells of the
		// type, and the second replaces the realRandom-th of them with a shadow.
		int count = 0;
		int realRandom = 0;

		for (int i = 1; i < board.getRows() - 1; i++) {
			for (int j = 1; j < board.getCols() - 1; j++) {
				Cell elem = board.get(i, j);
				if (elem instanceof CellElem) {
					if (elem.getElementType() == fromType) {
						count++;
					}
				}
			}
		}
		// With no matching cell nothing happens, and no random number is drawn.
		if (count <= 0)
			return;

		// Example: with 5 matches, Math.random() = 0.47 gives 2, so the third match met in
		// row-major order is removed.
		realRandom = (int) (Math.random() * count);

		// select random cell of this type
		count = 0;
		for (int i = 1; i < board.getRows() - 1; i++) {
			for (int j = 1; j < board.getCols() - 1; j++) {
				Cell elem = board.get(i, j);
				if (elem instanceof CellElem) {
					if (elem.getElementType() == fromType) {
						if (realRandom == count) {
							CellShadow shadow = new CellShadow(context, this, i,
									j);
							board.insert(i, j, shadow);
						}
						count++;
					}

				}
			}
		}
	}

	public int performMultimove(final MoveHandler movesList, int direction) {
		// Default of 300 ms, and element state is rebuilt rather than the images being kept.
		return performMultimove(movesList, direction, 300);
	}

	public int performMultimove(final MoveHandler movesList, int direction,
			boolean keepImages) {
		return performMultimove(movesList, direction, 300, keepImages);
	}

	public int performMultimove(final MoveHandler movesList, int direction,
			int moveTime) {
		return performMultimove(movesList, direction, moveTime, false);
	}

	/**
	 * @param direction
	 * @param keepImages
	 *            if <code>true</code> - keeps image of elements, replacing them
	 *            in new cells
	 */
	public int performMultimove(final MoveHandler movesList, int direction,
			int moveTime, boolean keepImages) {
		// Moves are described as (from, to) cell pairs. For each pair a cell of from's kind is
		// built at to's position and inserted, and then it animates in from the offset of from.
		perfromCount = 0;
		// The value returned is the number of moves in the batch.
		int scoreSum = movesList.size();

		for (final Move move : movesList) {
			int toX = 0;
			int toY = 0;
			// For vertical moves, a positive newCount marks a cell that enters from off the board.
			// Its distance is newCount plus the rows between the target and the entry edge, times
			// the size. Example (DOWN, size 80): target row 2 with newCount 3 gives (3 + 2) * 80 =
			// 400, so it starts five rows up.
			if (direction == MOVE_DIRECTION_DOWN
					|| direction == MOVE_DIRECTION_UP) {
				if (move.getNewCount() > 0) {
					toY = (move.getNewCount() + (direction == MOVE_DIRECTION_UP ? board
							.getRows() - 1 - move.getTo().getRow() : move
							.getTo().getRow())) * move.getSize();
					// For UP, the entry edge is the bottom, so the distance is counted from there
					// and negated; the animation then starts below the target.
					if (direction == MOVE_DIRECTION_UP) {
						toY = -toY;
					}
				} else {
					// An existing cell moves by its row difference. Example: row 1 to row 4 with
					// size 80 gives 240, so it starts 240 px above the target, which is its old
					// place.
					int dh = move.getTo().getRow() - move.getFrom().getRow();
					toY = dh * move.getSize();
				}
			}

			// The same scheme as the vertical case for horizontal moves. LEFT counts from the
			// right edge and negates, so new cells enter from the right.
			if (direction == MOVE_DIRECTION_LEFT
					|| direction == MOVE_DIRECTION_RIGHT) {
				if (move.getNewCount() > 0) {
					toX = (move.getNewCount() + (direction == MOVE_DIRECTION_LEFT ? board
							.getCols() - 1 - move.getTo().getCol() : move
							.getTo().getCol())) * move.getSize();
					if (direction == MOVE_DIRECTION_LEFT) {
						toX = -toX;
					}
				} else {
					int dw = move.getTo().getCol() - move.getFrom().getCol();
					toX = dw * move.getSize();
				}
			}

			final Cell destroyed;

			// The checks run in this order, so a cell that matches several branches takes the
			// first one; any other kind becomes a plain CellElem of the source's element type.
			if (move.getFrom() instanceof CellSubElem) {
				destroyed = new CellSubElem(context, this, move.getTo()
						.getRow(), move.getTo().getCol(), move.getFrom()
						.getElementType(),
						((CellSubElem) move.getFrom()).getSubType());
			} else if (move.getFrom() instanceof CellEmpty) {
				destroyed = new CellEmpty(context, this, move.getTo().getRow(),
						move.getTo().getCol());
			} else if (move.getFrom() instanceof CellShadow) {
				destroyed = new CellShadow(context, this, move.getTo().getRow(),
						move.getTo().getCol());
			} else if (move.getFrom() instanceof CellDoubleSide) {
				destroyed = new CellDoubleSide(context, this, move.getTo()
						.getRow(), move.getTo().getCol(), move.getFrom()
						.getElementType(),
						((CellDoubleSide) move.getFrom()).isOpened());
			} else if (move.getFrom() instanceof CellLevel4) {
				destroyed = new CellLevel4(context, this, move.getTo()
						.getRow(), move.getTo().getCol(),
						((CellLevel) move.getFrom()).getLevel());
			} else {
				destroyed = new CellElem(context, this, move.getTo().getRow(),
						move.getTo().getCol(), move.getFrom().getElementType());
			}
			// With keepImages the new cell shows the source's image and gets no background.
			if (keepImages) {
				destroyed.setImage(move.getFrom().getImage());
				try {
					// setBackground exists from API 16; older versions use setBackgroundDrawable.
					// Any Throwable is swallowed, so a failure only leaves the background in
					// place.
					if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						destroyed.setBackground(null);
					} else {
						destroyed.setBackgroundDrawable(null);
					}
				} catch (Throwable e) {
				}
			}
			destroyed.setPadding(padding);
			destroyed.setBGImage(move.getFrom().getBGImage());
			// The disabled flag is copied only when images are rebuilt, not when they are kept.
			if (!keepImages) {
				destroyed.setDisabled(move.getFrom().isDisabled());
			}

			Animation a = new TranslateAnimation(-toX, 0, -toY, 0);
			a.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			a.setDuration(moveTime);
			a.setInterpolator(AnimationUtils.loadInterpolator(context,
					android.R.anim.decelerate_interpolator));
			// The board holds the final layout before any animation starts, so anything that reads
			// the board during the slide already sees the moved cells.
			board.insert(move.getTo().getRow(), move.getTo().getCol(), destroyed);
			destroyed.startAnimation(a);
		}
		// One delayed callback replaces per-animation listeners and calls checkSolutions once for
		// the whole batch, 10 ms after the configured duration. The no-argument Handler posts to
		// the calling thread's Looper, so this method must run on a thread that has one.
		Handler delayer = new Handler();
		delayer.postDelayed(new Runnable() {

			@Override
			public void run() {
				gameHandler.checkSolutions(true);
			}
		}, moveTime + 10);

		return scoreSum;
	}

	/**
	 * Returns first element in column {@code col}, looking up from {@code row}
	 * 
	 * @param col
	 * @return
	 */
	private CellElem findHigher(int col, int row) {
		// Scans upward, starting at row itself; when row is -1 the loop does not run and the
		// result is null.
		for (int i = row; i >= 0; i--) {
			Cell elem = board.get(i, col);
			if (elem instanceof CellElem) {
				return (CellElem) elem;
			}
		}
		return null;
	}

	/**
	 * Returns first element in column {@code col}, looking down from {@code row}
	 * 
	 * @param col
	 * @return
	 */
	private CellElem findLower(int col, int row) {
		// Scans downward, starting at row itself, and returns null when it passes the last row.
		for (int i = row; i < board.getRows(); i++) {
			Cell elem = board.get(i, col);
			if (elem instanceof CellElem) {
				return (CellElem) elem;
			}
		}
		return null;
	}

	/**
	 * Finds first element in {@code row}, looking right from {@code col}
	 * 
	 * @param col
	 * @param row
	 * @return
	 */
	private CellElem findLeft(int col, int row) {
		// Scans toward higher column indexes, starting at col itself; multiMoveLeft uses this to
		// pull cells in from the right.
		for (int i = col; i < board.getCols(); i++) {
			Cell elem = board.get(row, i);
			if (elem instanceof CellElem) {
				return (CellElem) elem;
			}
		}
		return null;
	}

	/**
	 * Finds first element in {@code row}, looking left from {@code col}
	 * 
	 * @param col
	 * @param row
	 * @return
	 */
	private CellElem findRight(int col, int row) {
		// Scans toward lower column indexes, starting at col itself; multiMoveRight uses this to
		// pull cells in from the left.
		for (int i = col; i >= 0; i--) {
			Cell elem = board.get(row, i);
			if (elem instanceof CellElem) {
				return (CellElem) elem;
			}
		}
		return null;
	}

	public void notifyBoardChange() {
		gameHandler.notifyBoardAdater();
	}

	public void fillHelpElems(int count) {
		// This is the only method here that checks that initGame has run.
		if (board == null) {
			throw new IllegalStateException();
		}

		// Each preview goes into a random empty cell, anywhere on the board, and is recorded in
		// newgems so that fillNewGems can make it real later.
		for (int i = 0; i < count; i++) {
			randomElemOnField(true, null);
		}
		notifyBoardChange();
	}

	/**
	 * Picks uniformly among the empty cells of the whole board, the border included. With help it
	 * places a CellHelp preview and records it; otherwise it places a real element. A null type is
	 * replaced by a random one.
	 */
	private void randomElemOnField(boolean help, Type type) {
		int count = 0;
		for (int i = 0; i < board.getRows(); i++) {
			for (int j = 0; j < board.getCols(); j++) {
				if (board.isEmptyAt(i, j)) {
					count++;
				}
			}
		}

		// When the board has no empty cell, count is 0, realRandom is 0, the second pass finds
		// nothing, and nothing is placed.
		int realRandom = (int) (Math.random() * count);

		// select random empty cell
		count = 0;
		// The type is drawn only after the counting pass and is drawn once per call, even if no
		// cell is placed.
		if (type == null) {
			type = gameHandler.genRandomType();
		}
		for (int i = 0; i < board.getRows(); i++) {
			for (int j = 0; j < board.getCols(); j++) {
				if (board.isEmptyAt(i, j)) {
					count++;
					// count was raised before this test, so count - 1 is the zero-based index of
					// this empty cell. Example: 4 empty cells and Math.random() = 0.8 gives 3,
					// which is the fourth empty cell.
					if (realRandom == count - 1) {
						if (help) {
							CellHelp helpCell = new CellHelp(context, this, i, j,
									type);

							newgems.add(helpCell);
							board.insert(i, j, helpCell);
						} else {
							CellElem pElem = new CellElem(context, this, i, j,
									type);
							pElem.setPadding(padding);
							board.insert(i, j, pElem);
						}
						return;
					}
				}
			}
		}
	}

	/**
	 * Works like randomElemOnField but only on the inner field, without the outer ring. Bonus
	 * types become CellBonus cells; other types become padded CellElem cells. If there is no empty
	 * inner cell, nothing is placed.
	 */
	private void randomCellOnField(Type fromType) {
		int count = 0;
		int realRandom = 0;

		for (int i = 1; i < board.getRows() - 1; i++) {
			for (int j = 1; j < board.getCols() - 1; j++) {
				if (board.isEmptyAt(i, j)) {
					count++;
				}
			}
		}

		realRandom = (int) (Math.random() * count);

		// select random empty cell of the field
		count = 0;
		for (int i = 1; i < board.getRows() - 1; i++) {
			for (int j = 1; j < board.getCols() - 1; j++) {
				if (board.isEmptyAt(i, j)) {
					count++;
					if (realRandom == count - 1) {
						if (TypeUtil.isBonusType(fromType)) {
							CellBonus pElem = new CellBonus(context, this, i, j,
									fromType);
							board.insert(i, j, pElem);
						} else {
							CellElem pElem = new CellElem(context, this, i, j,
									fromType);
							pElem.setPadding(padding);
							board.insert(i, j, pElem);
						}
						return;
					}
				}
			}
		}
	}

	/**
	 * Overwrites every cell, the border included, with a random element and does not refresh the
	 * adapter.
	 */
	public void fillBoard() {
		for (int i = 0; i < board.getRows(); i++) {
			for (int j = 0; j < board.getCols(); j++) {
				Cell pElem = genRandomCell(i, j);
				board.insert(i, j, pElem);
			}
		}
	}

	/**
	 * Every cell gets the same levelType.
	 */
	public void fillBoardLevel4(int levelType) {
		for (int i = 0; i < board.getRows(); i++) {
			for (int j = 0; j < board.getCols(); j++) {
				Cell pElem = new CellLevel4(context, this, i, j, levelType);
				board.insert(i, j, pElem);
			}
		}
	}

	/**
	 * Fills board with bombs (each cell with a chance of one in
	 * {@code difficulty}) and the rest with cells showing the number of
	 * bombs around
	 * 
	 * @param difficulty
	 */
	public void fillBoardMines(int difficulty) {
		// Each cell becomes a bomb when (int)(Math.random() * difficulty) is 0, a chance of one in
		// difficulty. Example: difficulty 6 gives about one bomb in six, and difficulty 1 makes
		// every cell a bomb.
		for (int i = 0; i < board.getRows(); i++) {
			for (int j = 0; j < board.getCols(); j++) {
				int bomb = (int) (Math.random() * difficulty);
				if (bomb == 0) {
					Cell pElem = new CellDoubleSide(context, this, i, j,
							Type.BOMB);
					board.insert(i, j, pElem);
				}
			}
		}

		// Only cells that still read as null get a number cell, so this expects a board that held
		// no cells before the call.
		for (int i = 0; i < board.getRows(); i++) {
			for (int j = 0; j < board.getCols(); j++) {
				if (board.get(i, j) == null) {
					Type fgType = getTypeFor(i, j);
					Cell pElem = new CellDoubleSide(context, this, i, j, fgType);
					board.insert(i, j, pElem);
				}
			}
		}
	}

	public Type getTypeFor(int x, int y) {
		// x is the row and y the column. Counts 0 to 8 map to BALL_0 to BALL_8, so the ball type
		// stands for the number of bombs around the cell.
		Type fgType = Type.BALL_0;
		int count = getBombAround(x, y);

		switch (count) {
		case 0:
			fgType = Type.BALL_0;
			break;
		case 1:
			fgType = Type.BALL_1;
			break;
		case 2:
			fgType = Type.BALL_2;
			break;
		case 3:
			fgType = Type.BALL_3;
			break;
		case 4:
			fgType = Type.BALL_4;
			break;
		case 5:
			fgType = Type.BALL_5;
			break;
		case 6:
			fgType = Type.BALL_6;
			break;
		case 7:
			fgType = Type.BALL_7;
			break;
		case 8:
			fgType = Type.BALL_8;
			break;
		default:
			break;
		}
		return fgType;
	}

	/**
	 * Counts bombs in the eight cells around {@code x}, {@code y}
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	private int getBombAround(int x, int y) {
		// Checks the eight neighbours, skipping the cell itself. Example: a corner cell with bombs
		// on all three of its neighbours yields 3, because positions off the board count as no
		// bomb.
		int count = 0;
		// up band
		if (isBombAt(x - 1, y - 1)) count++;
		if (isBombAt(x - 1, y)) count++;
		if (isBombAt(x - 1, y + 1)) count++;

		// middle band
		if (isBombAt(x, y - 1)) count++;
		// cur place
		if (isBombAt(x, y + 1)) count++;

		// bottom band
		if (isBombAt(x + 1, y - 1)) count++;
		if (isBombAt(x + 1, y)) count++;
		if (isBombAt(x + 1, y + 1)) count++;

		return count;
	}

	/**
	 * Positions off the board are reported as no bomb, so edge and corner cells need no special
	 * handling.
	 */
	private boolean isBombAt(int x, int y) {
		boolean result = false;
		if (x < 0)
			return false;
		if (x >= board.getRows())
			return false;
		if (y < 0)
			return false;
		if (y >= board.getCols())
			return false;
		result = (board.get(x, y) instanceof CellDoubleSide && ((CellDoubleSide) board
				.get(x, y)).getElementType() == Type.BOMB);
		return result;
	}

	/**
	 * Keeps elements and bonuses and turns every other cell into a shadow.
	 */
	public void fillShadowBoard() {
		for (int i = 0; i < board.getRows(); i++) {
			for (int j = 0; j < board.getCols(); j++) {
				if (!(board.get(i, j) instanceof CellElem)
						&& !(board.get(i, j) instanceof CellBonus)) {
					Cell pElem = new CellShadow(context, this, i, j);
					board.insert(i, j, pElem);
				}
			}
		}
	}

	public void fillSideBricks(Board brd, Type t) {
		// Starts from shadows with CellEmpty corners, which the loops below never touch because
		// they start at 1 and stop before the last index.
		fillEmptyBoard(brd, true);
		// The top row gets type t and the bottom row gets BALL_0; the inner k loop runs only for k
		// = 0, so each side is one cell thick.
		for (int i = 1; i < brd.getCols() - 1; i++) {
			for (int k = 0; k < 1; k++) {
				CellElem pElem;
				pElem = new CellElem(context, this, k, i, t);
				pElem.setPadding(padding);
				brd.insert(k, i, pElem);

				pElem = new CellElem(context, this, brd.getRows() - 1 - k, i, Type.BALL_0);
				pElem.setPadding(padding);
				brd.insert(brd.getRows() - 1 - k, i, pElem);
			}
		}
		// The left column gets type t and the right column gets BALL_0.
		for (int i = 1; i < brd.getRows() - 1; i++) {
			for (int k = 0; k < 1; k++) {
				CellElem pElem;
				pElem = new CellElem(context, this, i, k, t);
				pElem.setPadding(padding);
				brd.insert(i, k, pElem);

				pElem = new CellElem(context, this, i,
						brd.getCols() - 1 - k, Type.BALL_0);
				pElem.setPadding(padding);
				brd.insert(i, brd.getCols() - 1 - k, pElem);
			}
		}
	}

	public void fillEmptyBoard(Board brd, boolean addCorners) {
		for (int i = 0; i < brd.getRows(); i++) {
			for (int j = 0; j < brd.getCols(); j++) {
				// With addCorners the four corner cells become CellEmpty; every other cell becomes
				// a shadow.
				if (addCorners && ((i == 0 && j == 0) || (i == brd.getRows() - 1 && j == 0) || (i == 0 && j == brd.getCols() - 1) || (i == brd.getRows() - 1 && j == brd.getCols() - 1))) {
					Cell pElem = new CellEmpty(context, this, i, j);
					brd.insert(i, j, pElem);
				} else {
					Cell pElem = new CellShadow(context, this, i, j);
					brd.insert(i, j, pElem);
				}
			}
		}
	}

	/**
	 * Every cell, the border included, becomes a CellEmpty.
	 */
	public void fillTotalEmpty(Board brd) {
		for (int i = 0; i < brd.getRows(); i++) {
			for (int j = 0; j < brd.getCols(); j++) {
				Cell pElem = new CellEmpty(context, this, i, j);
				brd.insert(i, j, pElem);
			}
		}
	}

	public void fillEmptyBoardField() {
		// Clears the inner field to shadows but keeps bonus cells, leaving the outer ring
		// untouched.
		for (int i = 1; i < board.getRows() - 1; i++) {
			for (int j = 1; j < board.getCols() - 1; j++) {
				if (!(board.get(i, j) instanceof CellBonus)) {
					Cell pElem = new CellShadow(context, this, i, j);
					board.insert(i, j, pElem);
				}
			}
		}
	}

	/**
	 * The type comes from the handler; the cell is only built and must still be inserted by the
	 * caller.
	 */
	public CellElem genRandomCell(int row, int col) {
		CellElem pElem = new CellElem(context, this, row, col,
				gameHandler.genRandomType());
		pElem.setPadding(padding);

		return pElem;
	}

	public void setElemPadding(double padding) {
		this.padding = padding;
	}

	/**
	 * Turns the recorded previews into real elements in one step, then refreshes and forgets the
	 * list.
	 */
	public void fillNewGems() {
		// play new gems fill up FX
		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);

		for (int i = 0; i < newgems.size(); i++) {
			CellHelp elemToFade = newgems.get(i);
			Cell elem = board.get(elemToFade.getRow(), elemToFade.getCol());
			// A preview that still occupies its own slot becomes a real element of the previewed
			// type.
			if (elem instanceof CellHelp) {
				CellElem pElem = new CellElem(context, this, elemToFade.getRow(),
						elemToFade.getCol(), elemToFade.getElementType());
				pElem.setPadding(padding);

				board.insert(pElem.getRow(), pElem.getCol(), pElem);

			} else {
				// When the preview's slot was taken over, a random element of a new random type
				// goes to a random empty cell instead, so the number of new elements stays the
				// same.
				randomElemOnField(false, null);
			}
		}

		notifyBoardChange();

		newgems.clear();
	}

	/**
	 * A null type gives each new element its own random type.
	 */
	public void addRandomCells(int count, Type type) {
		for (int i = 0; i < count; i++) {
			randomElemOnField(false, type);
		}
		notifyBoardChange();
	}

	/**
	 * Puts a preview back into its slot when that slot has become empty again, for example after
	 * the cells around it moved. Slots that hold something else are left alone.
	 */
	public void checkNewGems() {
		for (int i = 0; i < newgems.size(); i++) {
			CellHelp elemToFade = newgems.get(i);
			if (board.isEmptyAt(elemToFade.getRow(), elemToFade.getCol())) {
				board.insert(elemToFade.getRow(), elemToFade.getCol(), elemToFade);
			}
		}
	}

	public boolean isBusy() {
		return gameBusy;
	}

	public void setBusy(boolean isBusy) {
		gameBusy = isBusy;
	}

	/**
	 * A stored value that does not decode to decimal text makes parseInt throw
	 * NumberFormatException.
	 */
	public int getGameScore() {
		return Integer.parseInt(Xor.decrypt(gameScoreNew));
	}

	public void addGameScore(int score) {
		// Decodes, adds and encodes again. Example: stored 120 plus 30 is stored as the encoding
		// of "150". The sum uses int arithmetic.
		int nScore = Integer.parseInt(Xor.decrypt(gameScoreNew));
		gameScoreNew = Xor.encrypt((nScore + score) + "");
	}

	public void setGameScore(int score) {
		gameScoreNew = Xor.encrypt(score + "");
	}

	public int getLevel1() {
		return level1;
	}

	public void increaseLevel1() {
		level1++;
	}

	public int getLevel2() {
		return level2;
	}

	public void increaseLevel2() {
		level2++;
	}

	public int getCurLevelGems() {
		return curLevelGems;
	}

	/**
	 * Adds to the tally; the value passed is a delta, not a new total.
	 */
	public void addCurLevelGems(int curLevelGems) {
		this.curLevelGems += curLevelGems;
	}

	public int getRedGemsCount() {
		return redGemsCount;
	}

	/**
	 * The increment methods add a signed delta; the set methods overwrite the value.
	 */
	public void incrementRedGemsCount(int redGemsCount) {
		this.redGemsCount += redGemsCount;
	}

	public int getGreenGemsCount() {
		return greenGemsCount;
	}

	public void incrementGreenGemsCount(int greenGemsCount) {
		this.greenGemsCount += greenGemsCount;
	}

	public int getBlueGemsCount() {
		return blueGemsCount;
	}

	public void incrementBlueGemsCount(int blueGemsCount) {
		this.blueGemsCount += blueGemsCount;
	}

	public int getYellowGemsCount() {
		return yellowGemsCount;
	}

	public void incrementYellowGemsCount(int yellowGemsCount) {
		this.yellowGemsCount += yellowGemsCount;
	}

	public int getPurpleGemsCount() {
		return purpleGemsCount;
	}

	public void incrementPurpleGemsCount(int purpleGemsCount) {
		this.purpleGemsCount += purpleGemsCount;
	}

	public void setRedGemsCount(int redGemsCount) {
		this.redGemsCount = redGemsCount;
	}

	public void setGreenGemsCount(int greenGemsCount) {
		this.greenGemsCount = greenGemsCount;
	}

	public void setBlueGemsCount(int blueGemsCount) {
		this.blueGemsCount = blueGemsCount;
	}

	public void setYellowGemsCount(int yellowGemsCount) {
		this.yellowGemsCount = yellowGemsCount;
	}

	public void setPurpleGemsCount(int purpleGemsCount) {
		this.purpleGemsCount = purpleGemsCount;
	}

	public void activateBonus(Cell target) {
		// The column of the clicked bonus picks the effect: 0 removes only the target, 1 its row,
		// 2 its column, 3 every full element of the target's type, and 4 every full element on the
		// board. Each used bonus zeroes its colour counter.
		int bonusN = lastClickedBonus.getCol();
		ArrayList<Cell> toDelete = new ArrayList<Cell>();

		if (bonusN == 0) {
			// Only the red bonus removes the target whether or not it is a full element.
			toDelete.add(target);
			setRedGemsCount(0);
		} else if (bonusN == 1) {
			// Only cells that report isFullElem are collected in the row, column and board-wide
			// branches.
			int row = target.getRow();
			for (int i = 0; i < board.getCols(); i++) {
				Cell gc = board.get(row, i);

				if (gc.isFullElem())
					toDelete.add(board.get(row, i));
			}
			setGreenGemsCount(0);
		} else if (bonusN == 2) {
			int col = target.getCol();
			for (int i = 0; i < board.getRows(); i++) {
				Cell gc = board.get(i, col);
				if (gc.isFullElem())
					toDelete.add(gc);
			}
			setBlueGemsCount(0);
		} else if (bonusN == 3) {
			Type type = target.getElementType();
			for (int i = 0; i < board.getRows(); i++) {
				for (int j = 0; j < board.getCols(); j++) {
					Cell gc = board.get(i, j);
					if (gc.isFullElem())
						if (gc.getElementType() == type) {
							toDelete.add(board.get(i, j));
						}
				}
			}
			setYellowGemsCount(0);
		} else if (bonusN == 4) {
			for (int i = 0; i < board.getRows(); i++) {
				for (int j = 0; j < board.getCols(); j++) {
					Cell gc = board.get(i, j);
					if (gc.isFullElem())
						toDelete.add(board.get(i, j));

				}
			}
			setPurpleGemsCount(0);
		}
		// Progress is updated before the fades start, because deleteCells works asynchronously.
		gameHandler.updateProgress(bonusN);
		// Any other column value leaves the list empty, which makes deleteCells report 0 at once.
		deleteCells(toDelete);
		lastClickedBonus.normal();
		
		// The bonus is turned off and forgotten, so another bonus click must set lastClickedBonus
		// before the next call.
		lastClickedBonus.setDisabled(true);
		lastClickedBonus = null;
	}

	public void deleteCells(final ArrayList<Cell> cellsToDestroy) {
		setBusy(true);
		// The counter is shared by all fades of this call. Only the fade that ends last refreshes
		// the board and reports. An empty list starts no fade, so it reports at once.
		removedCounter = 0;
		if (cellsToDestroy.isEmpty()) {
			gameHandler.activateBonusDone(0);
		}
		
		for (int k = 0; k < cellsToDestroy.size(); k++) {
			final Cell toDelete = cellsToDestroy.get(k);
			// Each fade captures its own cell's size, so the value reported to activateBonusDone
			// is the size of whichever cell finishes fading last.
			final int cellScore = toDelete.getSize();
			Animation a = AnimationUtils.loadAnimation(context,
					android.R.anim.fade_out);
			// All fades last 200 ms, and each one replaces its cell with a shadow when it ends.
			a.setDuration(200);

			a.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					int row = toDelete.getRow();
					int col = toDelete.getCol();
					removedCounter += 1;
					CellShadow shadow = new CellShadow(context, Game.this, row,
							col);
					// The shadow goes into the slot the cell holds when its fade ends, not the
					// slot it held when the call started.
					board.insert(row, col, shadow);

					if (removedCounter == cellsToDestroy.size()) {
						notifyBoardChange();
						gameHandler.activateBonusDone(cellScore);
					}
				}
			});

			toDelete.startAnimation(a);
		}
	}

	/**
	 * Moves element from {@code cell} to the right: passes the move to the
	 * context if it is a {@link MoveListener}, otherwise moves it into the
	 * neighbour cell if that cell holds no element
	 * 
	 * @param cell
	 *            - cell to move
	 */
	public void moveToRight(Cell cell) {
		// When the Context implements MoveListener it handles the move and the board is not
		// touched here. Otherwise the element moves only if the neighbour slot holds no element.
		if (context instanceof MoveListener) {
			((MoveListener) context).performMove(2,
					cell);
		} else {
			if (!board.isElemAt(cell.getRow(), cell.getCol() + 1)) {
				moveTo(cell, board.get(cell.getRow(), cell.getCol() + 1));
			}
		}
	}

	/**
	 * Moves element from {@code cell} to the left: passes the move to the
	 * context if it is a {@link MoveListener}, otherwise moves it into the
	 * neighbour cell if that cell holds no element
	 * 
	 * @param cell
	 *            - cell to move
	 */
	public void moveToLeft(Cell cell) {
		if (context instanceof MoveListener) {
			((MoveListener) context).performMove(1,
					cell);
		} else {
			if (!board.isElemAt(cell.getRow(), cell.getCol() - 1)) {
				moveTo(cell, board.get(cell.getRow(), cell.getCol() - 1));
			}
		}
	}

	/**
	 * Moves element from {@code cell} up: passes the move to the context if
	 * it is a {@link MoveListener}, otherwise moves it into the neighbour
	 * cell if that cell holds no element
	 * 
	 * @param cell
	 *            - cell to move
	 */
	public void moveToTop(Cell cell) {
		if (context instanceof MoveListener) {
			((MoveListener) context).performMove(3,
					cell);
		} else {
			if (!board.isElemAt(cell.getRow() - 1, cell.getCol())) {
				moveTo(cell, board.get(cell.getRow() - 1, cell.getCol()));
			}
		}
	}

	/**
	 * Moves element from {@code cell} down: passes the move to the context if
	 * it is a {@link MoveListener}, otherwise moves it into the neighbour
	 * cell if that cell holds no element
	 * 
	 * @param cell
	 *            - cell to move
	 */
	public void moveToBottom(Cell cell) {
		if (context instanceof MoveListener) {
			((MoveListener) context).performMove(4,
					cell);
		} else {
			if (!board.isElemAt(cell.getRow() + 1, cell.getCol())) {
				moveTo(cell, board.get(cell.getRow() + 1, cell.getCol()));
			}
		}
	}

	public int getBoardRows() {
		return board.getRows();
	}

	public int getBoardCols() {
		return board.getCols();
	}

	/**
	 * These four methods pass input events straight to the handler and return its answer.
	 */
	public boolean performTwoSelectAction(Cell fromCell, Cell toCell) {
		return gameHandler.performTwoSelectAction(fromCell, toCell);
	}

	public boolean processSingleClickUp() {
		return gameHandler.processSingleClickUp();
	}

	public boolean processSingleClickCancel() {
		return gameHandler.processSingleClickCancel();
	}

	public boolean processSingleClickDown(Cell curCell) {
		return gameHandler.processSingleClickDown(curCell);
	}

	public void increaseTotalLevel() {
		levelTotal++;
	}

	public void setTotalLevel(int totalLevel) {
		levelTotal = totalLevel;
	}

	public void setLevel1(int level) {
		level1 = level;
	}

	/**
	 * Fills random field positions with random bonuses
	 * 
	 * @param bonusesCount
	 */
	public void fillRandomBonuses(int bonusesCount) {
		Type cType;
		for (int i = 0; i < bonusesCount; i++) {
			// The first five bonuses get BONUS_0 to BONUS_4 in order, and every further one is
			// BONUS_4. Example: 7 gives 0, 1, 2, 3, 4, 4, 4. Each goes to a random empty inner
			// cell, if one is left.
			if (i == 0)
				cType = Type.BONUS_0;
			else if (i == 1)
				cType = Type.BONUS_1;
			else if (i == 2)
				cType = Type.BONUS_2;
			else if (i == 3)
				cType = Type.BONUS_3;
			else
				cType = Type.BONUS_4;
			randomCellOnField(cType);
		}
	}

	/**
	 * Fills random field positions with random blocks
	 * 
	 * @param elemCount
	 */
	public void fillRandomBlocks(int elemCount) {
		// Each block has its own random type; when the inner field runs out of empty cells, the
		// rest are not placed.
		for (int i = 0; i < elemCount; i++) {
			randomCellOnField(gameHandler.genRandomType());
		}
	}

	/**
	 * ROCK is not handled as a bonus type here, so rocks are placed as padded CellElem cells.
	 */
	public void fillRandomRocks(int elemCount) {
		for (int i = 0; i < elemCount; i++) {
			randomCellOnField(Type.ROCK);
		}
	}

	/**
	 * Fills each empty cell with a random element, without animation and without refreshing the
	 * adapter.
	 */
	public void fillSpaces() {
		for (int i = 0; i < board.getRows(); i++) {
			for (int j = 0; j < board.getCols(); j++) {
				if (board.isEmptyAt(i, j)) {
					Cell nCell = genRandomCell(i, j);
					board.insert(i, j, nCell);
				}
			}
		}
	}

	public void clearCurLevelGems() {
		curLevelGems = 0;
	}

	/**
	 * Checks if on {@code row}, {@code col} there is any full element or bonus
	 * next to it (up, down, left or right)
	 * 
	 * @param row
	 * @param col
	 * @return
	 */
	public boolean checkNearElem(int row, int col) {
		// Each neighbour is checked only when it lies on the board, so edge cells test fewer
		// neighbours instead of failing.
		if (row > 0) {
			if (board.get(row - 1, col) instanceof CellElem
					|| board.get(row - 1, col) instanceof CellBonus)
				return true;
		}

		if (col > 0) {
			if (board.get(row, col - 1) instanceof CellElem
					|| board.get(row, col - 1) instanceof CellBonus)
				return true;
		}

		if (row < board.getRows() - 1) {
			if (board.get(row + 1, col) instanceof CellElem
					|| board.get(row + 1, col) instanceof CellBonus)
				return true;
		}

		if (col < board.getCols() - 1) {
			if (board.get(row, col + 1) instanceof CellElem
					|| board.get(row, col + 1) instanceof CellBonus)
				return true;
		}
		return false;
	}

	/**
	 * Returns type specific image for {@code type}
	 * 
	 * @return
	 */
	public Drawable getResourceSpec(Type type, int subType) {
		return gameHandler.getResourceSpec(type, subType);
	}

	/**
	 * Gravity with refill. Each column is walked from the bottom up: every slot that is not a
	 * CellElem pulls the nearest element above it, or gets a new element falling from above when
	 * none is left.
	 */
	public void multiMove(int moveTime, boolean useDisabled) {
		setBusy(true);
		MoveHandler moveHandler = new MoveHandler();

		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for (int i = 0; i < board.getCols(); i++) {
			int offset = 0;
			// The walk goes bottom-up so that lower gaps are filled first. A pulled element leaves
			// a shadow that the slots above see as a gap of their own.
			for (int j = board.getRows() - 1; j >= 0; j--) {
				Cell toMove = board.get(j, i);
				if (!(toMove instanceof CellElem)) {
					CellElem higher = findHigher(i, j - 1);
					// Only genRandomCell's type is used; the moving cell is a fresh CellElem.
					// offset grows by one for each new cell in this column, so the lowest new cell
					// gets 1.
					if (higher == null) {
						// new cell should fly in space
						CellElem newNoAnim = genRandomCell(j, i);
						// Example: rows 0 to 4 with elements in rows 0 to 2 and gaps in 3 and 4.
						// Rows 4 and 3 pull rows 2 and 1, row 2 pulls row 0, and rows 1 and 0 get
						// new cells with offsets 1 and 2. Both new cells start (offset + row) = 2
						// rows up, so they fall in together.
						offset++;
						moveHandler
								.add(new CellElem(context, this, j, i,
										newNoAnim.getElementType()), toMove,
										moveTime, offset);
					} else {
						int row = higher.getRow();
						int col = i;
						CellShadow shadow = new CellShadow(context, this, row,
								col);
						shadow.setDisabled(useDisabled);
						// The existing element moves, and a shadow, disabled if useDisabled, takes
						// its old slot at once.
						moveHandler.add(higher, toMove, moveTime, -1);
						board.insert(row, col, shadow);
					}
				}
			}
		}

		// Uses the default 300 ms, not moveTime; moveTime is only handed to MoveHandler.add.
		performMultimove(moveHandler, MOVE_DIRECTION_DOWN);
	}

	/**
	 * Same gravity pass as multiMove but without new cells, so gaps at the top stay empty.
	 */
	public void multiMoveNoNew(int moveTime, boolean useDisabled) {
		setBusy(true);
		MoveHandler moveHandler = new MoveHandler();

		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for (int i = 0; i < board.getCols(); i++) {
			for (int j = board.getRows() - 1; j >= 0; j--) {
				Cell toMove = board.get(j, i);
				if (!(toMove instanceof CellElem)) {
					CellElem higher = findHigher(i, j - 1);
					if (higher != null) {
						int row = higher.getRow();
						int col = i;
						CellShadow shadow = new CellShadow(context, this, row,
								col);
						shadow.setDisabled(useDisabled);
						moveHandler.add(higher, toMove, moveTime, -1);
						board.insert(row, col, shadow);
					}
				}
			}
		}

		// An empty batch would leave nothing to call the checker later, so the check runs
		// directly.
		if (moveHandler.size() > 0) {
			performMultimove(moveHandler, MOVE_DIRECTION_DOWN);
		} else {
			gameHandler.checkSolutions(true);
		}
	}

	/**
	 * Only CellEmpty slots count as gaps here. The nearest cell above that is not CellEmpty, of
	 * any kind, falls into each gap and leaves a CellEmpty behind. No new cells are made.
	 */
	public void dropMove(int moveTime) {
		setBusy(true);
		MoveHandler moveHandler = new MoveHandler();
		for (int i = 0; i < board.getCols(); i++) {
			for (int j = board.getRows() - 1; j >= 0; j--) {
				Cell toMove = board.get(j, i);
				if (toMove instanceof CellEmpty) {
					Cell higher = findHigherNoEmpty(i, j - 1);
					if (higher != null) {
						CellEmpty empty = new CellEmpty(context, this, higher
								.getRow(), i);
						moveHandler.add(higher, toMove, moveTime, -1);
						board.insert(higher.getRow(), i, empty);
					}
				}
			}
		}

		// The sound plays only when something actually falls.
		if (moveHandler.size() > 0) {
			SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
			performMultimove(moveHandler, MOVE_DIRECTION_DOWN);
		} else {
			gameHandler.checkSolutions(true);
		}
	}

	/**
	 * Returns the first cell of any kind other than CellEmpty, scanning up from row itself.
	 */
	private Cell findHigherNoEmpty(int col, int row) {
		for (int i = row; i >= 0; i--) {
			Cell elem = board.get(i, col);
			if (!(elem instanceof CellEmpty)) {
				return elem;
			}
		}
		return null;
	}

	/**
	 * Horizontal gravity toward column 0. Each row is walked left to right, and each gap pulls the
	 * nearest element to its right; new cells enter from the right edge with a growing offset.
	 */
	public void multiMoveLeft(int moveTime, boolean useDisabled) {
		setBusy(true);
		MoveHandler moveHandler = new MoveHandler();

		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for (int i = 0; i < board.getRows(); i++) {
			int offset = 0;
			for (int j = 0; j < board.getCols(); j++) {
				Cell toMove = board.get(i, j);
				if (!(toMove instanceof CellElem)) {
					CellElem left = findLeft(j + 1, i);
					if (left == null) {
						// new cell should fly in space
						CellElem newNoAnim = genRandomCell(i, j);
						offset++;
						moveHandler
								.add(new CellElem(context, this, i, j,
										newNoAnim.getElementType()), toMove,
										moveTime, offset);
					} else {
						int col = left.getCol();
						int row = i;
						CellShadow shadow = new CellShadow(context, this, row,
								col);
						shadow.setDisabled(useDisabled);
						moveHandler.add(left, toMove, moveTime, -1);
						board.insert(row, col, shadow);
					}
				}
			}
		}

		performMultimove(moveHandler, MOVE_DIRECTION_LEFT);
	}

	/**
	 * Upward gravity. Each column is walked from the top down, and each gap pulls the nearest
	 * element below it; new cells enter from below the board.
	 */
	public void multiMoveUp(int moveTime, boolean useDisabled) {
		setBusy(true);
		MoveHandler moveHandler = new MoveHandler();

		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for (int i = 0; i < board.getCols(); i++) {
			int offset = 0;
			for (int j = 0; j < board.getRows(); j++) {
				Cell toMove = board.get(j, i);
				if (!(toMove instanceof CellElem)) {
					CellElem lower = findLower(i, j + 1);
					if (lower == null) {
						// new cell should fly in space
						CellElem newNoAnim = genRandomCell(j, i);
						offset++;
						moveHandler
								.add(new CellElem(context, this, j, i,
										newNoAnim.getElementType()), toMove,
										moveTime, offset);
					} else {
						int row = lower.getRow();
						int col = i;
						CellShadow shadow = new CellShadow(context, this, row,
								col);
						shadow.setDisabled(useDisabled);
						moveHandler.add(lower, toMove, moveTime, -1);
						board.insert(row, col, shadow);
					}
				}
			}
		}

		performMultimove(moveHandler, MOVE_DIRECTION_UP);
	}

	/**
	 * Gravity toward the last column. Each row is walked right to left, and each gap pulls the
	 * nearest element to its left; new cells enter from the left edge.
	 */
	public void multiMoveRight(int moveTime, boolean useDisabled) {
		setBusy(true);
		MoveHandler moveHandler = new MoveHandler();

		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for (int i = 0; i < board.getRows(); i++) {
			int offset = 0;
			for (int j = board.getCols() - 1; j >= 0; j--) {
				Cell toMove = board.get(i, j);
				if (!(toMove instanceof CellElem)) {

					CellElem right = findRight(j - 1, i);
					if (right == null) {
						// new cell should fly in space
						CellElem newNoAnim = genRandomCell(i, j);
						offset++;
						moveHandler
								.add(new CellElem(context, this, i, j,
										newNoAnim.getElementType()), toMove,
										moveTime, offset);
					} else {
						int col = right.getCol();
						int row = i;
						CellShadow shadow = new CellShadow(context, this, row,
								col);
						shadow.setDisabled(useDisabled);
						moveHandler.add(right, toMove, moveTime, -1);
						board.insert(row, col, shadow);
					}
				}
			}
		}

		performMultimove(moveHandler, MOVE_DIRECTION_RIGHT);

	}

	/**
	 * Pushes columns up by one and brings in a new random element at the bottom of each. Columns
	 * whose top slot already holds an element are skipped.
	 */
	public void addRowBelow(int moveTime) {
		setBusy(true);
		MoveHandler moveHandler = new MoveHandler();

		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for (int i = 0; i < board.getCols(); i++) {
			if (board.get(0, i) instanceof CellElem)
				continue;
			for (int j = 1; j < board.getRows(); j++) {
				Cell toMove = board.get(j, i);
				// Each element from row 1 down moves one row up as a new CellElem of its type.
				if (toMove instanceof CellElem) {
					CellElem lower = new CellElem(context, this, j - 1, i,
							toMove.getElementType());
					moveHandler.add(toMove, lower, moveTime, -1);
				}
			}

			// newNoAnim is the element that ends in the bottom row, and newAnim is a copy placed
			// one row below the board. Both are disabled.
			CellElem newNoAnim = genRandomCell(board.getRows() - 1, i);
			CellElem newAnim = (CellElem) newNoAnim.cloneCellElem(
					board.getRows(), i);
			newNoAnim.setDisabled(true);
			newAnim.setDisabled(true);
			// With newCount 1 and the target in the last row, performMultimove computes (1 + 0) *
			// size, negated for UP, so the new element starts one cell below its slot.
			moveHandler.add(newAnim, newNoAnim, moveTime, 1);
		}
		performMultimove(moveHandler, MOVE_DIRECTION_UP);
	}

	/**
	 * Single-column form of addRowBelow, with the difference that the new element is not disabled;
	 * a full column leaves an empty batch.
	 */
	public void addElemBelow(int moveTime, int col) {
		setBusy(true);
		MoveHandler moveHandler = new MoveHandler();

		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);

		if (!(board.get(0, col) instanceof CellElem)) {
			for (int j = 1; j < board.getRows(); j++) {
				Cell toMove = board.get(j, col);
				if (toMove instanceof CellElem) {
					CellElem lower = new CellElem(context, this, j - 1, col,
							toMove.getElementType());
					moveHandler.add(toMove, lower, moveTime, -1);
				}
			}

			CellElem newNoAnim = genRandomCell(board.getRows() - 1, col);
			CellElem newAnim = (CellElem) newNoAnim.cloneCellElem(board.getRows(),
					col);
			moveHandler.add(newAnim, newNoAnim, moveTime, 1);
		}

		performMultimove(moveHandler, MOVE_DIRECTION_UP);
	}

	public void moveFillRows(Vector<Integer> rowsToRemove) {
		// No free slots in new rows and keepColor false.
		moveFillRows(rowsToRemove, false, -1);
	}

	public void moveFillRows(Vector<Integer> rowsToRemove, boolean useFreeSpace,
			int chanceFreeSpace) {
		moveFillRows(rowsToRemove, useFreeSpace, chanceFreeSpace, false);
	}

	/**
	 * Goes through all board and moves rows, that are not in {@code rowsToRemove}
	 * to bottom and fills {@code rowsToRemove.size()} rows at top.
	 * @param useFreeSpace if <code>true</code>, a new row may get an empty cell
	 *                     at a random column
	 * @param chanceFreeSpace a new row gets an empty cell with a chance of one
	 *                        in {@code chanceFreeSpace}
	 */
	public void moveFillRows(Vector<Integer> rowsToRemove,
			boolean useFreeSpace, int chanceFreeSpace, boolean keepColor) {
		MoveHandler moveHandler = new MoveHandler();
		
		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		// Walks from the bottom row up, skipping removed rows and rows that do not move.
		for (int i = board.getRows() - 1; i >= 0; i--) {
			if (rowsToRemove.contains(i))
				continue;
			// A row drops by the number of removed rows below it. Example: removing {5, 7} moves
			// row 6 down 1 and row 4 down 2, while row 8 stays.
			int shift = countShiftRow(i, rowsToRemove);
			
			if (shift == 0)
				continue;

			// Only CellElem and CellEmpty cells are moved; other kinds in a shifting row are left
			// where they are.
			for (int j = 0; j < board.getCols(); j++) {
				Cell toMove = board.get(i, j);
				if (toMove instanceof CellElem) {
					Cell lower = new CellElem(context, this, i + shift, j,
							toMove.getElementType());
					moveHandler.add(toMove, lower, toMove.getSize(), -1);
				} else if (toMove instanceof CellEmpty) {
                    Cell lower = new CellEmpty(context, this, i + shift, j);
                    // With keepColor an empty cell keeps its image, and the whole batch is run
                    // with keepImages.
                    if(keepColor) {
                        lower.setImage(toMove.getImage());
                    }
					moveHandler.add(toMove, lower, toMove.getSize(), -1);
				}
			}
		}

		// new rows dropping in from above the board
		for (int i = 0; i < rowsToRemove.size(); i++) {
			// A new row gets a free slot with a chance of one in chanceFreeSpace, in one random
			// column, and only when useFreeSpace is set.
			int spawnFreeSpaceRandom = (int) (Math.random() * chanceFreeSpace);
			boolean spawnFreeSpace = spawnFreeSpaceRandom == 0;
			int spawnFreeSpaceIdx = -1;
			if (useFreeSpace && spawnFreeSpace) {
				spawnFreeSpaceIdx = (int) (Math.random() * board.getCols());
			}

			for (int j = 0; j < board.getCols(); j++) {
				Cell newNoAnim, newAnim;

                if (useFreeSpace && j == spawnFreeSpaceIdx) {
                    newNoAnim = new CellEmpty(context, this,
						i, j);
                    newAnim = new CellEmpty(context, this,
						i - rowsToRemove.size(), j);
                } else {
                    newNoAnim = genRandomCell(i, j);
                    newAnim = newNoAnim.cloneCellElem(i
                            - rowsToRemove.size(), j);
                }

				// New row i starts k rows higher, k being the number of removed rows, with
				// newCount k - i. performMultimove then computes (k - i + i) * size = k * size, so
				// all new rows fall the same distance together.
				moveHandler.add(newAnim, newNoAnim, board.get(0, j).getSize(), rowsToRemove.size() - i
				);
			}
		}
		performMultimove(moveHandler, MOVE_DIRECTION_DOWN, keepColor);
	}

	/**
	 * Same row shift as moveFillRows for a board made only of CellDoubleSide cells. Each cell is
	 * cast without a check, so any other kind throws ClassCastException. Moved cells keep their
	 * opened state.
	 */
	public void moveFillDoublesRows(Vector<Integer> rowsToRemove, int rareRatio) {
		MoveHandler moveHandler = new MoveHandler();

		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for (int i = board.getRows() - 1; i >= 0; i--) {
			if (rowsToRemove.contains(i))
				continue;
			int shift = countShiftRow(i, rowsToRemove);
			if (shift == 0)
				continue;

			for (int j = 0; j < board.getCols(); j++) {
				CellDoubleSide toMove = (CellDoubleSide) board.get(i, j);
				CellDoubleSide lower = new CellDoubleSide(context, this, i
						+ shift, j, toMove.getElementType(), toMove.isOpened());
				moveHandler.add(toMove, lower, toMove.getSize(), -1);
			}
		}

		for (int rowToRemove = 0; rowToRemove < rowsToRemove.size(); rowToRemove++) {
			for (int j = 0; j < board.getCols(); j++) {
				// Each new cell is a BOMB with a chance of one in rareRatio and BALL_0 otherwise.
				int updateDoubles = (int) (Math.random() * rareRatio);

				CellDoubleSide newNoAnim, newAnim;

				newNoAnim = new CellDoubleSide(context, this, rowToRemove, j,
						updateDoubles == 0 ? Type.BOMB : Type.BALL_0);
				newAnim = (CellDoubleSide) newNoAnim.cloneCellElem(rowToRemove
						- rowsToRemove.size(), j);
				moveHandler.add(newAnim, newNoAnim, board.get(0, j).getSize(),
						rowsToRemove.size() - rowToRemove);
			}
		}
		performMultimove(moveHandler, MOVE_DIRECTION_DOWN);
	}

	/**
	 * Same row shift as moveFillRows for level cells. Moved CellLevel cells become CellLevel4 with
	 * the same level, and CellEmpty cells stay empty.
	 */
	public void moveFillLevel4Rows(Vector<Integer> rowsToRemove, int rateNewLevel, int newLevelType) {
		MoveHandler moveHandler = new MoveHandler();

		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for (int i = board.getRows() - 1; i >= 0; i--) {
			if (rowsToRemove.contains(i))
				continue;
			int shift = countShiftRow(i, rowsToRemove);
			if (shift == 0)
				continue;

			for (int j = 0; j < board.getCols(); j++) {
				Cell toMove  = board.get(i, j);
				if(toMove instanceof CellLevel) {
					CellLevel levelCell = (CellLevel) toMove;
					CellLevel4 lower = new CellLevel4(context, this, i
							+ shift, j, levelCell.getLevel());
					moveHandler.add(toMove, lower, toMove.getSize(), -1);
				} else if(toMove instanceof CellEmpty) {
					Cell ce = new CellEmpty(context, this, i
							+ shift, j);
                    moveHandler.add(toMove, ce, toMove.getSize(), -1);
				}
			}
		}

		for (int rowToRemove = 0; rowToRemove < rowsToRemove.size(); rowToRemove++) {
			Vector<Integer> usedVec = new Vector<Integer>();
			// random columns that get the new level; repeated picks are dropped
			for(int itx = 0; itx < rateNewLevel; itx++) {
				Integer rand = (int)(Math.random() * board.getCols());
				if(!usedVec.contains(rand)) {
					usedVec.add(rand);
				}
			}
			for (int j = 0; j < board.getCols(); j++) {
				CellLevel4 newNoAnim, newAnim;

				// Columns picked above get newLevelType and all others level 0, so a new row has
				// at most rateNewLevel raised cells.
				newNoAnim = new CellLevel4(context, this, rowToRemove, j,
						usedVec.contains(j) ? newLevelType : 0);
				newAnim = (CellLevel4) newNoAnim.cloneCellLevel4(rowToRemove
						- rowsToRemove.size(), j);
				moveHandler.add(newAnim, newNoAnim, board.get(0, j).getSize(),
						rowsToRemove.size() - rowToRemove);
			}
		}
		performMultimove(moveHandler, MOVE_DIRECTION_DOWN);
	}
	
	/**
	 * Counts how many removed rows lie below row, that is, have a larger index.
	 */
	private int countShiftRow(int row, Vector<Integer> rowsToRemove) {
		int res = 0;
		Iterator<Integer> itt = rowsToRemove.iterator();
		while (itt.hasNext()) {
			Integer current = itt.next();

			if (current > row) {
				res++;
			}
		}
		return res;
	}

	/**
	 * Moves element towards point ({@code x}, {@code y}); unless
	 * {@code finish}, it is held there afterwards.
	 * @param cell
	 */
	public Point moveCell(final Cell cell, int fromX, int fromY, final float x, final float y,
			final boolean finish) {
		// The offset from the cell's grid position to the point (x, y). Both axes use getWidth,
		// which assumes square cells. The same value is returned to the caller.
		Point cPoint = new Point((int)-(cell.getCol()*cell.getWidth() - x), 
				(int)-(cell.getRow()*cell.getWidth() - y));
		Animation a = new TranslateAnimation(
				fromX, 
				-(cell.getCol()*cell.getWidth() - x), 
				fromY,
				-(cell.getRow()*cell.getWidth() - y));
		a.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// A view animation snaps back when it ends, so without finish a near-still 100 000
				// ms animation, moving 1 px, keeps the cell shown at the point.
				if(!finish) {
					Animation aback = new TranslateAnimation(
							-(cell.getCol()*cell.getWidth() - x), 
							-(cell.getCol()*cell.getWidth() - x)+1,
							-(cell.getRow()*cell.getWidth() - y),
							-(cell.getRow()*cell.getWidth() - y)+1);
					aback.setDuration(100000);
					aback.setInterpolator(AnimationUtils.loadInterpolator(context,
							android.R.anim.decelerate_interpolator));
					cell.startAnimation(aback);
				} else {
					// With finish, the adapter is refreshed and the board checked once the cell
					// reaches the point.
					gameHandler.notifyBoardAdater();
					gameHandler.checkSolutions(true);
				}
			}
		});
		a.setDuration(500);
		a.setInterpolator(AnimationUtils.loadInterpolator(context,
				android.R.anim.decelerate_interpolator));
		cell.startAnimation(a);
		return cPoint;
	}

	/**
	 * @param cellsTomove
	 */
	public void moveCellsDown(Vector<Cell> cellsTomove) {
		// Moves each given element or shadow one row down, leaving other kinds out, and drops a
		// new random top row in from row -1.
		MoveHandler moveHandler = new MoveHandler();
		
		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for(Cell toMove : cellsTomove) {
			int row = toMove.getRow();
			int col = toMove.getCol();
			if (toMove instanceof CellElem) {
				Cell lower = new CellElem(context, this, toMove.getRow()+1, col,
						toMove.getElementType());
				moveHandler.add(toMove, lower,
						toMove.getSize(), -1);
			}  else if(toMove instanceof CellShadow) {
				Cell lower = new CellShadow(context, this, row+1, col);
                moveHandler.add(toMove, lower, toMove.getSize(), -1);
			}
		}

		// new top row dropping in from above the board
		for (int j = 0; j < 1; j++) {
			// The outer loop runs once, for row 0. Each new cell has newCount 1, so it starts (1 +
			// 0) * size above row 0.
			for (int i = 0; i < board.getCols(); i++) {
				CellElem newNoAnim;
				newNoAnim = genRandomCell(j, i);
				moveHandler.add(
						newNoAnim.cloneCellElem(j - 1, i),
						newNoAnim, board.get(0, i).getSize(),
						1 - j);
			}
		}
        performMultimove(moveHandler, MOVE_DIRECTION_DOWN, 400);
	}

	/**
	 * @param cellsTomove
	 * @param direction
	 */
	public void moveCells(Vector<Cell> cellsTomove, int direction) {
		// Moves each given element one cell in direction and leaves other kinds out. Any value
		// other than UP, LEFT or RIGHT moves down.
		MoveHandler moveHandler = new MoveHandler();
		
		SoundManager.getInstance().playSound(SoundManager.SOUND_APPEAR_NEW);
		for(Cell toMove : cellsTomove) {
			int row = toMove.getRow();
			int col = toMove.getCol();
			if (toMove instanceof CellElem) {
				Type type = toMove.getElementType();
				CellElem lower = new CellElem(context, this, row+1, col,
						type);
				
				if(direction == MOVE_DIRECTION_UP) {
					lower = new CellElem(context, this, row-1, col,
							type);
				}
				
				if(direction == MOVE_DIRECTION_LEFT) {
					lower = new CellElem(context, this, row, col-1,
							type);
				}
				
				if(direction == MOVE_DIRECTION_RIGHT) {
					lower = new CellElem(context, this, row, col+1,
							type);
				}
				moveHandler.add(toMove, lower,
						toMove.getSize(), -1);
			}
		}

        performMultimove(moveHandler, direction, 400);
		
		// This refresh runs right after the animations start, not when they end.
		gameHandler.notifyBoardAdater();
	}
}
