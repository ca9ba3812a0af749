/*
 * Adapts a Board to a grid view by turning each list position into a row and column. It registers
 * itself with the board so that inserts refresh the grid. Each position returns the board's own
 * cell view, or a blank placeholder for an unset slot.
 */
package com.obbevel.common.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows a Board in a GridView of board.getCols() columns: item i is the cell at (i / cols, i %
 * cols). The cells are the item views themselves, so they are never recycled.
 */
public class BoardAdapter extends BaseAdapter {

	private Board board;

	public BoardAdapter(Board board) {
		this.board = board;
		// Registering here lets Board.insert call notifyDataSetChanged on this adapter.
		board.adapter = this;
	}

	@Override
	public int getCount() {
		// For example, 8 rows x 5 cols gives 40 items.
		return board.getRows() * board.getCols();
	}

	@Override
	public Cell getItem(int position) {
		// With 5 cols, position 12 is row 12 / 5 = 2 and col 12 % 5 = 2.
		return board.get(position / board.getCols(), position % board.getCols());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// IGNORE_ITEM_VIEW_TYPE keeps the grid from passing a cell back as convertView for another
		// position.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Cell cell = getItem(position);
		if (cell == null) {
			// Each call creates a new blank view for an unset slot.
			return new View(parent.getContext());
		}
		return cell;
	}
}
