/*
 * Holds a mutable grid position whose equality and hash depend only on row and col.
 */
package com.obbevel.common.util;

/**
 * A (row, col) grid position; equal when row and col are equal.
 */
public class Point {

	private int row;
	private int col;

	public Point(int row, int col) {
		this.row = row;
		this.col = col;
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		this.col = col;
	}

	/**
	 * Any object that is not a Point, including null, is unequal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Point)) {
			return false;
		}
		Point p = (Point) o;
		return row == p.row && col == p.col;
	}

	@Override
	public int hashCode() {
		// For example, (2, 3) hashes to 31 * 2 + 3 = 65. Row and col are settable, so a point must
		// not be changed while it is a key in a hash set or map.
		return 31 * row + col;
	}

	@Override
	public String toString() {
		return "(" + row + "," + col + ")";
	}
}
