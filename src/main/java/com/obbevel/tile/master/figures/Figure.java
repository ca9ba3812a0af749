/*
 * Models a tile figure as a set of grid points that a subclass fills in through init(), which the
 * base constructor calls. matchFigure decides whether a group of board points forms this figure's
 * shape. It aligns the group's top-left corner with the figure's origin, and also with origins one
 * or two rows or columns further in. Each point can carry its own Type in a map, and the figure's
 * color type is used when none is set. Figures are written to "row.col;" text and read back as a
 * RandomFigure.
 */
package com.obbevel.tile.master.figures;

import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;
import com.obbevel.tile.master.levels.Generator;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

public abstract class Figure {

    protected abstract void init();

    Vector<Point> points;
    Type specType;
    Map<Point, Type> types = new HashMap<Point, Type>();

    /**
     * init() runs here, before any subclass field initializers or constructor body, so an override
     * must not rely on subclass fields.
     */
    public Figure() {
        points = new Vector<Point>();
        init();
    }

    public Vector<Point> getMainPoints() {
        return points;
    }

    /**
     * Returns the smallest row and column, but starts at (rows, cols), so neither can exceed
     * those. Empty input yields (rows, cols).
     */
    private static Point getCloseToZeros(Vector<Point> points, int rows, int cols) {
        Point corner = new Point(rows, cols);
        for (Point point : points) {
            if (point.getCol() < corner.getCol()) {
                corner.setCol(point.getCol());
            }
            if (point.getRow() < corner.getRow()) {
                corner.setRow(point.getRow());
            }
        }
        return corner;
    }

    /**
     * Five alignments are tried in order: the group's corner, then the corner moved up one or two
     * rows, then left one or two columns. The shifted tries match figures whose points start at
     * row or column 1 or 2. Example: figure {(0,0),(1,0)} and buffered {(3,5),(4,5)} give corner
     * (3,5), so (0,0) and (1,0) match, 2 equals the size, and the result is true. Only buffered
     * points are counted, so a subset of the shape, or an empty group, also returns true.
     */
    public boolean matchFigure(Vector<Point> buffered, int rows, int cols) {
        {
            Point corner = getCloseToZeros(buffered, rows, cols);
            int matches = countMatches(buffered, corner.getRow(), corner.getCol());
            if (matches == buffered.size()) {
                return true;
            }
        }
        {
            Point corner = getCloseToZeros(buffered, rows, cols);
            int matches = countMatches(buffered, corner.getRow() - 1, corner.getCol());
            if (matches == buffered.size()) {
                return true;
            }
        }
        {
            Point corner = getCloseToZeros(buffered, rows, cols);
            int matches = countMatches(buffered, corner.getRow() - 2, corner.getCol());
            if (matches == buffered.size()) {
                return true;
            }
        }
        {
            Point corner = getCloseToZeros(buffered, rows, cols);
            int matches = countMatches(buffered, corner.getRow(), corner.getCol() - 1);
            if (matches == buffered.size()) {
                return true;
            }
        }
        {
            Point corner = getCloseToZeros(buffered, rows, cols);
            int matches = countMatches(buffered, corner.getRow(), corner.getCol() - 2);
            if (matches == buffered.size()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts every buffered/figure pair whose offsets agree, so a repeated figure point is counted
     * once per copy.
     */
    private int countMatches(Vector<Point> buffered, int row, int col) {
        int matches = 0;

        for (Point point : buffered) {
            for (Point localPoint : points) {
                if ((point.getCol() - col == localPoint.getCol())) {
                    if (point.getRow() - row == localPoint.getRow()) {
                        matches++;
                    }
                }
            }
        }
        return matches;

    }

    public Vector<Point> getPoints() {
        return points;
    }

    public int getVolume() {
        return points.size();
    }

    @Override
    public String toString() {
        return "Figure " + getVolume() + " points=" + getPoints();
    }

    public Type getColorType() {
        return Type.BALL_0;
    }

    public Type getSpecType() {
        if (specType != null) {
            return specType;
        } else {
            return getColorType();
        }

    }

    /**
     * Looks the point up by key and falls back to the color type when none was set.
     */
    public Type getSpecType(Point point) {
        if (types.get(point) != null) {
            return types.get(point);
        } else {
            return getColorType();
        }

    }

    public void setSpecType(Point point, Type type) {
        this.types.put(point, type);
    }

    /**
     * Stores the figure-wide type, then gives every point a type picked at random from the level's
     * list. If that list is empty, nextInt(0) throws IllegalArgumentException.
     */
    public void setSpecType(Type specType, int level) {
        this.specType = specType;
        Random random = new Random();
        for (Point point : points) {
            types.put(point, Generator.getTypesAvailable(level).get(random.nextInt(Generator.getTypesAvailable(level).size())));
        }
    }

    /**
     * Points (0,1) and (2,3) produce "0.1;2.3;"; a figure with no points produces "".
     */
    public String toSaveString() {
        String result = "";
        for (Point point : points) {
            result += point.getRow() + "." + point.getCol() + ";";
        }
        return result;
    }

    /**
     * Reading "0.1;2.3;" takes (0,1) and leaves "2.3;", then takes (2,3) and leaves "", where the
     * missing ';' stops the loop. The result is always a RandomFigure, so the subclass and any
     * spec types are not restored. Malformed pieces throw NumberFormatException or
     * StringIndexOutOfBoundsException.
     */
    public static Figure fromSaveString(String saveString) {
        int index = saveString.indexOf(";");
        Vector<Point> points = new Vector<Point>();
        while (index > -1 && saveString.length() > 1) {
            String subPoint = saveString.substring(0, index);
            saveString = saveString.substring(saveString.indexOf(";") + 1);
            String rowS = subPoint.substring(0, subPoint.indexOf("."));
            String colS = subPoint.substring(subPoint.indexOf(".") + 1);
            points.add(new Point(Integer.parseInt(rowS), Integer.parseInt(colS)));
            index = saveString.indexOf(";");
        }
        RandomFigure figure = new RandomFigure();
        figure.setPoints(points);
        return figure;
    }

    /**
     * Compares the points as sets, ignoring order: sizes must agree and each point here must
     * appear in the other figure.
     */
    public boolean equalsToFigure(Figure figure) {
        if (this.points.size() != figure.getPoints().size()) {
            return false;
        } else {
            for (Point point : points) {
                boolean match = false;
                for (Point other : figure.getPoints()) {
                    if (point.equals(other)) {
                        match = true;
                    }
                }

                if (!match) return false;
            }
            return true;
        }
    }

    public int getColorImage() {
        return 0;
    }
}
