/*
 * Receives a swipe move as a direction code together with the cell it started on.
 */
package com.obbevel.common.move;

import com.obbevel.common.ui.Cell;

/**
 * A Context that takes over Game's swipe moves. Codes: 1 left, 2 right, 3 up, 4 down.
 */
public interface MoveListener {

	public void performMove(int code, Cell cell);
}
