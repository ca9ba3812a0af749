/*
 * Builds an empty cell on top of CellShadow and replaces its SHADOW background with the TRANS
 * resource, a chosen type's resource, or null when customImage is true. Its alpha is always the
 * setCustomAlpha value, whatever the active or disabled state.
 */
package com.obbevel.common.ui;

import android.content.Context;

import com.obbevel.common.Game;

public class CellEmpty extends CellShadow {

	private int customAlpha = 255;
	
	public CellEmpty(Context context, Game game, int row, int col) {
		super(context, game, row, col);
		bkImage = game.getResource(Type.TRANS);
	}

	public CellEmpty(Context context, Game game, int row, int col, Type backType) {
		super(context, game, row, col);
		bkImage = game.getResource(backType);
	}

	public CellEmpty(Context context, Game game, int row, int col, boolean customImage) {
		super(context, game, row, col);
		if (!customImage) {
			bkImage = game.getResource(Type.TRANS);
		} else {
			bkImage = null;
		}
	}
	
	public void setCustomAlpha(int alpha) {
		this.customAlpha = alpha;
	}
	
	@Override
	protected int getCustomAlpha(){
		return customAlpha;
	}

	
}
