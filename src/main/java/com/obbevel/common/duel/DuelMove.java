/*
 * Records one duel placement as a figure, a rotation index and a target point, all fixed at
 * construction. The fields are package-private, so code in this package can read them without the
 * getters.
 */
package com.obbevel.common.duel;

import com.obbevel.common.util.Point;

/**
 * One placement in a duel: the figure dealt, its rotation index and the board cell it went to.
 */
public class DuelMove {
	int figure;
	int figRotateIndex;
	Point place;
	
	public DuelMove(int figure, int figRotateIndex, Point place) {
		this.figure = figure;
		this.figRotateIndex = figRotateIndex;
		this.place = place;
	}
	
	public int getFigure() {
		return figure;
	}
	
	public int getFigRotateIndex() {
		return figRotateIndex;
	}
	
	public Point getPlace() {
		return place;
	}
}
