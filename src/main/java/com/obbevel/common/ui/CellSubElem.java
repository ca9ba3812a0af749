/*
 * Element cell whose image depends on a sub type. A sub type of 1 or less uses the plain resource,
 * and higher values ask the game for a special resource for that type and sub type.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.Game;

public class CellSubElem extends CellElem {

	public static final int SUB_TYPE_1 = 1;
	public static final int SUB_TYPE_2 = 2;
	public static final int SUB_TYPE_3 = 3;
	public static final int SUB_TYPE_4 = 4;
	public static final int SUB_TYPE_5 = 5;
	
	public int subType = SUB_TYPE_1;

	public CellSubElem(Context context, Game game, int row, int col, Type type, int subType) {
		super(context, game, row, col, type);
		this.subType = subType;
		// While the superclass constructor runs, subType is still 0, so the image has to be
		// fetched here, after the field is assigned.
		this.setImage(getImage(type));
	}

	// The image is set in the constructor once subType is known.
	@Override
	protected void initImage(Type type) {
	}
	
	@Override
	protected Drawable getImage(Type type) {
		if(subType <= 1) {
			return super.getImage(type);
		} else {
			return game.getResourceSpec(type, subType);
		}
	}

	public int getSubType() {
		return subType;
	}

	/**
	 * The image is not reloaded here; the new value only affects later getImage calls.
	 */
	public void setSubType(int subType) {
		this.subType = subType;
	}
	
	
	@Override
	public boolean isFullElem() {
		return false;
	}


	
}
