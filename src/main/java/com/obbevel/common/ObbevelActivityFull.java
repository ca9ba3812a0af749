/*
 * Gives each ObbevelActivity hook a constant answer: zero for counts and resource IDs, null for
 * drawables, random types and the purchase ID, true for the three click handlers, and false for
 * the two-cell action and the solution check.
 */
package com.obbevel.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.sound.SoundType;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.Type;

/**
 * Concrete ObbevelActivity with every game hook stubbed out: no board logic, resources, sounds or
 * music.
 */
public class ObbevelActivityFull extends ObbevelActivity {

	@Override
	public void updateProgress(int flipCount) {}

	@Override
	public String getNoAdsIAPID() {
    	return null;
	}

	@Override
	public int getNextElems() {
		return 0;
	}

	@Override
	public void skipTurn() {}

	@Override
	public void start(boolean showAchivements) {}

	@Override
	public void activateBonusDone(int score) {}

	@Override
	public boolean processSingleClickDown(Cell currentCell) {
		return true;
	}

	@Override
	public boolean processSingleClickUp() {
		return true;
	}

	@Override
	public boolean processSingleClickCancel() {
		return true;
	}

	@Override
	public void notifyBoardAdater() {
		return;
	}

	@Override
	public Context getContext() {
		// The activity is itself a Context, so it returns this rather than an application context.
		return this;
	}

	@Override
	public int getSoundResource(SoundType st) {
		return 0;
	}

	@Override
	public Drawable getResource(Type type) {
		return null;
	}

	@Override
	public Drawable getResourceSpec(Type type, int subType) {
		return null;
	}

	@Override
	public Type genRandomType() {
		return null;
	}

	@Override
	public boolean performTwoSelectAction(Cell startCell, Cell endCell) {
		return false;
	}

	@Override
	protected int getDescMain() {
		return 0;
	}

	@Override
	public boolean checkSolutions(boolean singleSolution) {
		// The answer is false whether singleSolution is true or false.
		return false;
	}

	@Override
	protected int getMusicMainResource() {
		return 0;
	}

}
