/*
 * Shows a cell whose image depends on a numeric level, with each level from 0 to 6 mapped to a
 * LEVEL type, over a transparent background. Subclasses supply the upper bound through
 * getMaxLevel. The constructor checks that bound first, then derives the element type and the
 * image from the stored level.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.Game;

public abstract class CellLevel extends Cell  {
	
	
	int level = 0;
	private int customAlpha = 255;
	
	public CellLevel(Context context, Game game, int row, int col) {
		this(context, game, row, col, 0);
	}

	public CellLevel(Context context, Game game, int row, int col, int level) {
		super(context, game, row, col);
		// Any level above getMaxLevel becomes 0, so 7 with a maximum of 6 gives 0. A negative
		// level passes this check and then falls back to LEVEL_0 in getType.
		this.level = (level > getMaxLevel()) ? 0 : level;
		bkImage = game.getResource(Type.TRANS);
		elementType = getType();
		initImage(elementType);
	}

	abstract int getMaxLevel();
	
	private Type getType() {
		switch (level) {
		case 0:
			return Type.LEVEL_0; 
		case 1:
			return Type.LEVEL_1; 
		case 2:
			return Type.LEVEL_2; 
		case 3:
			return Type.LEVEL_3; 
		case 4:
			return Type.LEVEL_4; 
		case 5:
			return Type.LEVEL_5; 
		case 6:
			return Type.LEVEL_6; 
		}
		return Type.LEVEL_0;
	}
	
	private void initImage(Type type) {
		setImage(getImage(type));
	}
	
	
	public Drawable getLevelImage() {
		return getImage(getType());
	}
	
	public int getLevel() {
		return level;
	}
	
	protected Drawable getImage(Type type) {
		return game.getResource(type);
	}

	public void setCustomAlpha(int alpha) {
		this.customAlpha = alpha;
	}
	
	@Override
	protected int getCustomAlpha(){
		if (!isActive) {
			return 90;
		}
		if ((disabled) && (!isSpecialType())) {
			return 140;
		} 
		return customAlpha;
	}

	@Override
	public boolean isFullElem() {
		return true;
	}

	
	
}
