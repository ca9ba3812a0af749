/*
 * Shows an element image as a faint hint with fixed alpha 80 and padding 0.2, and reports that it
 * is not a full element.
 */
package com.obbevel.common.ui;

import android.content.Context;

import com.obbevel.common.Game;

public class CellHelp extends CellElem {

	public CellHelp(Context context, Game game, int row, int col, Type type) {
		super(context, game, row, col, type);
		setPadding(0.2);
	}
	
	@Override
	protected int getCustomAlpha(){
		return 80;
	}

	@Override
	public boolean isFullElem() {
		return false;
	}

}
