/*
 * Level cell capped at MAX_LEVEL, 6, the highest LEVEL type. The extra constructor first turns any
 * level at or above its own maxLevel into 0, then the shared check applies.
 */
package com.obbevel.common.ui;

import android.content.Context;

import com.obbevel.common.Game;

public class CellLevel4 extends CellLevel {
	
	
	public static int MAX_LEVEL = 6;
	
	public CellLevel4(Context context, Game game, int row, int col) {
		this(context, game, row, col, 0);
	}

	public CellLevel4(Context context, Game game, int row, int col, int level) {
		super(context, game, row, col, level);
	}


	public CellLevel4(Context context, Game game, int row, int col, int level, int maxLevel) {
		super(context, game, row, col, (level >= maxLevel) ? 0 : level);
	}
	
	
	@Override
	public int getMaxLevel() {
		return MAX_LEVEL;
	}


	/**
	 * Carries only the level to the new row and column.
	 */
	public Cell cloneCellLevel4(int row, int col) {
		return new CellLevel4(context, game, row, col, level);
	}
	
	
}
