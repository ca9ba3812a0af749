/*
 * Builds a board cell showing the game's image for an element type, with an optional background
 * from another type's resource or a given drawable, and picks its alpha from the cell state. Each
 * constructor calls initImage, so a subclass can override initImage or getImage to change the
 * image chosen.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.Game;

public class CellElem extends Cell {

	private int customAlpha = 255;
	
	public CellElem(Context context, Game game, int row, int col, Type type) {
		super(context, game, row, col);
		elementType = type;
		initImage(type);
	}

	public CellElem(Context context, Game game, int row, int col, Type type, Type back) {
		super(context, game, row, col);
		this.bkImage = game.getResource(back);
		elementType = type;
		initImage(type);
	}

	
	/**
	 * A null type is allowed here: no image is set and only the supplied background drawable
	 * applies.
	 */
	public CellElem(Context context, Game game, int row, int col, Type type, Drawable pic) {
		super(context, game, row, col);
		bkImage = pic;
		elementType = type;
		if(type != null) {
			initImage(type);
		}
	}
	
	public CellElem(Context context, Game game, int row, int col, Type type, int padding) {
		this(context, game, row, col, type);
		setPadding(padding);
	}
	
	protected void initImage(Type type) {
		setImage(getImage(type));
	}

	protected Drawable getImage(Type type) {
		return game.getResource(type);
	}

	public void setCustomAlpha(int alpha) {
		this.customAlpha = alpha;
	}
	
	/**
	 * Inactive wins: an inactive cell gets 90 even when disabled. A disabled, non-special cell
	 * gets 140. Otherwise the setCustomAlpha value applies, 255 by default.
	 */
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
