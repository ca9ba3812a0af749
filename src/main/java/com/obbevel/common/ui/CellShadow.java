/*
 * Builds a cell whose element type is EMPTY and whose background is the SHADOW resource or a
 * supplied drawable. The customized flag is stored here and read back through isCustomized.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.Game;

public class CellShadow extends Cell {

	boolean customized = false;
	
	public CellShadow(Context context, Game game, int row, int col) {
		super(context, game, row, col);
		bkImage = game.getResource(Type.SHADOW);
		elementType = Type.EMPTY;
	}


	public CellShadow(Context context, Game game, int row, int col, Drawable pic) {
		// The customized flag defaults to false.
		this(context, game, row, col, pic, false);
	}
	
	
	public CellShadow(Context context, Game game, int row, int col, Drawable pic, boolean customized) {
		super(context, game, row, col);
		this.customized = customized;
		bkImage = pic;
		elementType = Type.EMPTY;
	}

	public boolean isCustomized() {
		return customized;
	}
	
	
}
