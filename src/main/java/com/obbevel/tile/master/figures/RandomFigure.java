/*
 * A Figure with no fixed shape; init leaves it empty, and setPoints replaces its points with
 * copies from a given vector.
 */
package com.obbevel.tile.master.figures;

import com.obbevel.common.util.Point;

import java.util.Vector;

public class RandomFigure extends Figure {
    @Override
    protected void init() {
        points = new Vector<Point>();
    }

    public void setPoints(Vector<Point> points) {
        this.points.clear();
        this.points.addAll(points);
    }

}
