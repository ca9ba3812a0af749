/*
 * Stores a fixed rows x cols grid of cells indexed [row][col], with no bounds checks on get,
 * insert or isEmptyAt. When an adapter is attached, it is told about every insert. isElemAt alone
 * accepts positions off the board and treats them as blocked.
 */
package com.obbevel.common.ui;

/**
 * The cells of a board, rows x cols. An unset slot holds null.
 */
public class Board {

	private int rows;
	private int cols;
	private Cell[][] cells;
	/**
	 * The adapter showing this board, set by BoardAdapter.
	 */
	BoardAdapter adapter;

	public Board(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
		this.cells = new Cell[rows][cols];
	}

	public int getRows() {
		return rows;
	}

	public int getCols() {
		return cols;
	}

	public Cell get(int row, int col) {
		return cells[row][col];
	}

	/**
	 * Replaces the slot. The cell keeps its own row and col. The adapter showing the board is told
	 * at once, so the new cell is shown (and its animation runs) without waiting for a notify.
	 */
	public void insert(int row, int col, Cell cell) {
		cells[row][col] = cell;
		// A board with no attached adapter is just updated without notice.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private boolean isOnBoard(int row, int col) {
		// True only for 0 <= row < rows and 0 <= col < cols.
		return row >= 0 && row < rows && col >= 0 && col < cols;
	}

	/**
	 * True when the slot holds no element: unset, or an EMPTY-type cell.
	 */
	public boolean isEmptyAt(int row, int col) {
		Cell cell = cells[row][col];
		// An unset slot and a cell of type EMPTY both count as empty.
		return cell == null || cell.getElementType() == Type.EMPTY;
	}

	/**
	 * True when the slot holds a full element, or lies off the board (nothing can move there).
	 */
	public boolean isElemAt(int row, int col) {
		// An off-board position counts as occupied, so the edge stops movement just as a full
		// element does.
		if (!isOnBoard(row, col)) {
			return true;
		}
		Cell cell = cells[row][col];
		// A null slot is not an element; otherwise the cell's isFullElem decides, which the base
		// Cell answers with false.
		return cell != null && cell.isFullElem();
	}
}
