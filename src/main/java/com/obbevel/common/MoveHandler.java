package com.obbevel.common;

import com.obbevel.common.ui.Cell;

import java.util.ArrayList;

/**
 * 
 * List of moves kept unique by target cell: add/contains are overriden for cell-specific lookups.
 *
 */
public class MoveHandler extends ArrayList<Move> {

	private static final long serialVersionUID = 1L;

	public void add(Cell from, Cell to, int size, int newCount) {
		// A move whose target cell is already listed is skipped, so the first move into a cell
		// wins.
		if (!contains(to)) {
			add(new Move(from, to, size, newCount));	
		}

	}
	
	@Override
	public boolean contains(Object object) {
		// Matches by row and column, not by identity. Any non-Cell argument, including a Move,
		// gives false.
		if (object instanceof Cell) {
			for (Move move : this) {
				if (move.getTo().getRow() == ((Cell)object).getRow() && move.getTo().getCol() == ((Cell)object).getCol()) {
					return true;
				}
			}				
		}
		return false;
	}

	
}
