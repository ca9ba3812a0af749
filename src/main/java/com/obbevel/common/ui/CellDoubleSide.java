/*
 * Builds a two-sided tile whose look is fixed at construction. Opened tiles show the type's image
 * on a transparent background; closed ones show only the shadow background, with no image. Cloning
 * keeps the type and the opened state.
 */
package com.obbevel.common.ui;

import android.content.Context;

import com.obbevel.common.Game;

/**
 * A mine tile: a BOMB, or BALL_0 to BALL_8 for the number of bombs around it. Closed it shows only
 * its back; opened it shows its type.
 */
public class CellDoubleSide extends Cell {

	private boolean opened;

	public CellDoubleSide(Context context, Game game, int row, int col, Type type) {
		this(context, game, row, col, type, false);
	}

	public CellDoubleSide(Context context, Game game, int row, int col, Type type, boolean opened) {
		super(context, game, row, col);
		this.elementType = type;
		this.opened = opened;
		// A closed tile sets no image, so nothing reveals its type.
		if (opened) {
			bkImage = game.getResource(Type.TRANS);
			setImage(game.getResource(type));
		} else {
			bkImage = game.getResource(Type.SHADOW);
		}
	}

	public boolean isOpened() {
		return opened;
	}

	@Override
	public Cell cloneCellElem(int row, int col) {
		// Only the type and the opened state are carried over; padding, the disabled flag and
		// isActive are not copied, unlike in the base clone.
		return new CellDoubleSide(context, game, row, col, elementType, opened);
	}
}
