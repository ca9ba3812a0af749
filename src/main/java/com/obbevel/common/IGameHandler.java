/*
 * Declares what a board game's activity must answer: progress, next elements, turn skipping and
 * bonus scoring, the down/up/cancel steps of a click and a two-cell action, board refresh and
 * solution checks, and the sound ids, drawables and random types that cells are built from. It
 * also answers with the level being played.
 */
package com.obbevel.common;

import android.graphics.drawable.Drawable;

import com.obbevel.common.sound.SoundType;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.Type;

/**
 * What a board game's activity offers to Game, its cells and the sound managers.
 */
public interface IGameHandler extends ICommonHandler {

	public void updateProgress(int flipCount);
	public int getNextElems();
	public void skipTurn();
	public void activateBonusDone(int score);

	public boolean processSingleClickDown(Cell currentCell);
	public boolean processSingleClickUp();
	public boolean processSingleClickCancel();
	public boolean performTwoSelectAction(Cell startCell, Cell endCell);

	public void notifyBoardAdater();
	public boolean checkSolutions(boolean singleSolution);

	public int getSoundResource(SoundType st);
	public Drawable getResource(Type type);
	public Drawable getResourceSpec(Type type, int subType);
	public Type genRandomType();

	public GameLevel getCurrentLevel();
}
