/*
 * Shows the lock image with a fixed padding of 0.26, and consumes every touch event by returning
 * true without acting on it.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.view.MotionEvent;

import com.obbevel.common.Game;

public class CellLock extends Cell {

	
	public CellLock(Context context, Game game, int row, int col) {
		super(context, game, row, col);
		setImage(game.getResource(Type.LOCK));
	}

	@Override
	public double getPadding() {		
		return 0.26;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	
}
