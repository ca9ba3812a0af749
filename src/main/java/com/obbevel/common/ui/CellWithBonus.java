/*
 * Builds a full element cell with a background from one type and a foreground image from a bonus
 * type.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.Game;

public class CellWithBonus extends Cell {

	Type bonus = null;
	
	/**
	 * Only the background is loaded here: elementType, bonus and the image stay unset.
	 */
	public CellWithBonus(Context context, Game game, int row, int col, Type type) {
		super(context, game, row, col);
		bkImage = game.getResource(type);
	}

	public CellWithBonus(Context context, Game game, int row, int col, Type type, Type bonus) {
		super(context, game, row, col);
		this.bkImage = game.getResource(type);
		elementType = type;
		this.bonus = bonus;
		initImage(bonus);
	}
	
	protected void initImage(Type type) {
		setImage(getImage(type));
	}

	protected Drawable getImage(Type type) {
		return game.getResource(type);
	}

	@Override
	public boolean isFullElem() {
		return true;
	}


	
}
