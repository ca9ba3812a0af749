/*
 * Carries one planned cell move: a source cell, a target cell, the pixel size an animation offset
 * is scaled by, and the new-cell count. All four values are fixed at construction and only read
 * back.
 */
package com.obbevel.common;

import com.obbevel.common.ui.Cell;

/**
 * One queued cell move. size is the cell side in pixels that the animation offset is measured in;
 * newCount is -1 for a cell already on the board, else how many cells past the edge a new cell
 * starts.
 */
public class Move {

	private Cell from;
	private Cell to;
	private int size;
	private int newCount;

	public Move(Cell from, Cell to, int size, int newCount) {
		this.from = from;
		this.to = to;
		this.size = size;
		this.newCount = newCount;
	}

	public Cell getFrom() {
		return from;
	}

	public Cell getTo() {
		return to;
	}

	public int getSize() {
		return size;
	}

	public int getNewCount() {
		return newCount;
	}
}
