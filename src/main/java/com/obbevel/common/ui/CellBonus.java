/*
 * Builds a bonus cell with a shadow background and the bonus type's image, drawn through the
 * game's resources.
 */
package com.obbevel.common.ui;

import android.content.Context;

import com.obbevel.common.Game;

/**
 * A field bonus (BONUS_0 to BONUS_4) lying on an empty slot; an element moved onto it sets it off.
 */
public class CellBonus extends Cell {

	public CellBonus(Context context, Game game, int row, int col, Type bonusType) {
		super(context, game, row, col);
		elementType = bonusType;
		bkImage = game.getResource(Type.SHADOW);
		setImage(game.getResource(bonusType));
	}

	/**
	 * Returns the same type as getElementType.
	 */
	public Type getType() {
		return elementType;
	}
}
