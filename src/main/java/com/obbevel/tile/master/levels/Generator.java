/*
 * Builds puzzle levels procedurally: it grows random connected shapes, gives each a tile type,
 * drops them one by one onto an integer grid and turns the covered grid into rows of Type values,
 * which it packs into a Level with the figures and their placement hints. Most choices come from
 * nextPseudoRandomFor, a sequence driven by the static counter nextInt, so results depend on how
 * many draws came before; genLevelByData resets that counter before a build. Control runs from
 * generateNewLevel to genLevelByData2, which gets figures from gen2Figures or genFigures (both
 * built by genRandomFigure and generate), then places them with generateField (getRandomPos,
 * getBestPos, isCanFit, addFigure), then converts the grid with convertField. Pos is the placement
 * coordinate that Hint stores and saves as text.
 */
package com.obbevel.tile.master.levels;

import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;
import com.obbevel.tile.master.figures.Figure;
import com.obbevel.tile.master.figures.RandomFigure;
import com.obbevel.tile.master.levels.config.LevelsConfig;
import com.obbevel.tile.master.util.GameData;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

public class Generator {
    /**
     * Upper bound on the width and height of the box that getPossiblePoints lets a growing shape
     * spread into.
     */
    private static final int MAXFigureSquareSize = 5;
    /**
     * Step counter of the pseudo-random sequence; getNextPseudoRandInt increments it on every draw
     * and genLevelByData sets it back to 0.
     */
    private static int nextInt = 0;

    public static Level generateNewLevel(int figuresNum) {
        return generateNewLevel(figuresNum, false);
    }

    /**
     * figuresNum is only handed on to the retry call; the level number comes from GameData and the
     * counts come from LevelsConfig.
     */
    public static Level generateNewLevel(int figuresNum, boolean useNew) {
        try {
            if (!useNew)
                return genLevelByData(GameData.getInstance().getLevelNumber());
            return genLevelByData2(GameData.getInstance().getLevelNumber());
        } catch (Exception e) {
            // Any exception from a build retries with useNew true, which runs genLevelByData2
            // directly and so keeps the counter where the failed attempt left it instead of
            // restarting it.
            return generateNewLevel(figuresNum, true);
        }
    }

    private static Level genLevelByData(int level) {
        // Restarting the counter makes each call for a given level draw from the same starting
        // point of the sequence.
        nextInt = 0;
        return genLevelByData2(level);
    }

    private static Level genLevelByData2(int level) {
        // Levels 0, 2 and 4 shift the sequence by one extra step each.
        if (level == 0)
            nextInt++;
        if (level == 2)
            nextInt++;
        if (level == 4)
            nextInt++;


        int figuresCount = LevelsConfig.getFiguresCount(level);
        int maxFieldSize = LevelsConfig.getMaxFieldSize(level);

        ArrayList<Figure> fig = new ArrayList<Figure>();
        ArrayList<Hint> hints = new ArrayList<Hint>();
        int idx = 0;
        // First strategy: up to 100 tries of two alternating shapes on a square grid of the
        // configured size.
        do {
            fig = gen2Figures(figuresCount, level);
            ArrayList<Figure> figCopy = (ArrayList<Figure>) fig.clone();
            int field[][] = new int[maxFieldSize][maxFieldSize];
            hints = generateField(field, fig, false, level);

            // generateField returns null and leaves the list whole when the first figure has no
            // spot; otherwise it removes every figure it handles, placed or not, so an empty list
            // means the first figure was placed.
            if (fig.size() == 0) {
                // figures in the order they were placed on the field
                ArrayList<Figure> placed = new ArrayList<Figure>();
                // Figures that found no spot have no hint, so they are left out of the level.
                for (Hint hint : hints)
                    placed.add(hint.getFig());
                return new Level(level, convertField(field, hints), placed, hints);
            }

            idx++;
        } while (fig.size() > 0 && idx < 100);

        // Fallback with fewer figures: 9 becomes 6, 7 becomes 6, 4 becomes 3.
        if (figuresCount > 7)
            figuresCount -= 3;
        else
            figuresCount -= 1;

        idx = 0;
        // Second strategy: up to 20 tries with independently typed shapes from genFigures on a
        // fixed 7x7 grid.
        do {
            fig = genFigures(figuresCount, level);
            // Copy of the full list taken before generateField removes entries, so the level keeps
            // every generated figure, including any that found no spot.
            ArrayList<Figure> figCopy = (ArrayList<Figure>) fig.clone();
            int field[][] = new int[7][7];
            hints = generateField(field, fig, false, level);

            if (fig.size() == 0)
                return new Level(level, convertField(field, hints), figCopy, hints);

            idx++;
        } while (fig.size() > 0 && idx < 20);

        if (fig.size() > 0) {
            // Last attempt after the count drops again (7 becomes 5, 6 becomes 5): one build whose
            // result is returned as it stands.
            if (figuresCount > 6)
                figuresCount -= 2;
            else
                figuresCount -= 1;
            fig = genFigures(figuresCount, level);
            ArrayList<Figure> figCopy = (ArrayList<Figure>) fig.clone();
            int field[][] = new int[7][7];
            hints = generateField(field, fig, false, level);

            return new Level(level, convertField(field, hints), figCopy, hints);
        } else {
            throw new IllegalStateException("Can't gen level");
        }
    }

    /**
     * Places the first figure at any fitting spot, then walks the rest from the end of the list,
     * putting each where it touches the most filled cells. Each placed figure gets a Hint in
     * placement order, and each handled figure is removed from figures, so the caller's list
     * shrinks.
     */
    private static ArrayList<Hint> generateField(int field[][], ArrayList<Figure> figures, boolean useNew, int level) {
        ArrayList<Hint> hints = new ArrayList<Hint>();

        Pos firstPos = getRandomPos(field, figures.get(0), useNew, level);

        if (firstPos == null || firstPos.x < 0 || firstPos.y < 0)
            return null;

        addFigure(field, figures.get(0), firstPos);
        hints.add(new Hint(figures.get(0), firstPos));
        figures.remove(0);

        // Walking backwards lets remove(i) drop the current figure without shifting the ones still
        // to visit.
        for (int i = figures.size() - 1; i >= 0; i--) {
            Pos bestPos = getBestPos(field, figures.get(i), useNew, level);
            if (bestPos != null && bestPos.x >= 0 && bestPos.y >= 0) {
                addFigure(field, figures.get(i), bestPos);
                hints.add(new Hint(figures.get(i), bestPos));
                figures.remove(i);
            } else {
                figures.remove(i);
            }
        }

        return hints;
    }

    /**
     * Collects every origin where the figure fits, whether or not it touches anything, and draws
     * one by the sequence; null when none fits.
     */
    private static Pos getRandomPos(int field[][], Figure figure, boolean useNew, int level) {
        Vector<Pos> possiblePos = new Vector<Pos>();
        for (int x = 0; x < field.length; x++) {
            for (int y = 0; y < field[x].length; y++) {
                if (isCanFit(field, x, y, figure, useNew) != -1) {
                    possiblePos.add(new Pos(x, y));
                }
            }
        }
        if (possiblePos.size() == 0)
            return null;
        int ind = nextPseudoRandomFor(possiblePos.size(), level);
        return possiblePos.get(ind);
    }

    /**
     * Keeps only origins with a score above zero, so a later figure must touch a filled cell, and
     * among those all that tie for the highest score. Example: scores 0, 2, 3, 3 along the scan
     * leave the two origins scoring 3, and the sequence picks one.
     */
    private static Pos getBestPos(int field[][], Figure figure, boolean useNew, int level) {
        int maxScore = -1;
        Vector<Pos> possiblePos = new Vector<Pos>();
        for (int x = 0; x < field.length; x++) {
            for (int y = 0; y < field[x].length; y++) {
                int score = isCanFit(field, x, y, figure, useNew);
                if (score > 0 && (score > maxScore || maxScore == -1)) {
                    possiblePos.removeAllElements();
                    possiblePos.add(new Pos(x, y));
                    maxScore = score;
                } else if (score != -1 && score == maxScore) {
                    possiblePos.add(new Pos(x, y));
                }
            }
        }
        if (possiblePos.size() == 0) {
            return null;
        }
        int ind = nextPseudoRandomFor(possiblePos.size(), level);
        return possiblePos.get(ind);
    }

    /**
     * Returns -1 when any cell of the figure at this origin falls past the last index or onto a
     * blocked cell, otherwise the sum of filled neighbours over all its cells. A point's column is
     * added to the first index and its row to the second, matching addFigure. With useNew false
     * any filled cell blocks; with true a cell blocks only once it holds more than 4.
     */
    private static int isCanFit(int field[][], int startX, int startY, Figure figure, boolean useNew) {
        // This one length bounds both axes, so the grid is expected to be square.
        int SIZE = field.length;

        int score = 0;

        // Point offsets are taken to be non-negative, as generate shifts its shapes to start at 0.
        for (Point p : figure.getPoints()) {
            if ((p.getCol() + startX) >= SIZE)
                return -1;

            if (p.getRow() + startY >= SIZE)
                return -1;

            if (useNew) {
                if (field[p.getCol() + startX][p.getRow() + startY] > 4)
                    return -1;
            } else {
                if (field[p.getCol() + startX][p.getRow() + startY] > 0)
                    return -1;
            }

            // A filled cell beside two of the figure's cells counts twice; a two-cell piece lying
            // alongside a filled row scores 2.
            score += getScoreFor(field, p.getCol() + startX, p.getRow() + startY);
        }
        return score;
    }

    /**
     * Counts how many of the four orthogonal neighbours are filled, from 0 to 4; cells on an edge
     * have fewer neighbours to count.
     */
    private static int getScoreFor(int field[][], int x, int y) {
        int score = 0;
        if (x - 1 >= 0)
            score += field[x - 1][y] > 0 ? 1 : 0;
        if (y - 1 >= 0)
            score += field[x][y - 1] > 0 ? 1 : 0;
        if (x + 1 < field.length)
            score += field[x + 1][y] > 0 ? 1 : 0;
        if (y + 1 < field.length)
            score += field[x][y + 1] > 0 ? 1 : 0;
        return score;
    }

    /**
     * Adds 1 to each covered cell rather than setting it, so convertField can tell stack heights
     * apart; with overlap rejected, as every call here passes useNew false, cells stay 0 or 1.
     */
    private static void addFigure(int field[][], Figure figure, Pos pos) {
        for (Point p : figure.getPoints()) {
            field[pos.x + p.getCol()][pos.y + p.getRow()] += 1;
        }
    }

    /**
     * Origin that centres the figure: on a 7-wide grid a shape reaching column 2 starts at (7 - 2)
     * / 2 = 2.
     */
    private static Pos getInitPos(int[][] field, Figure figure) {
        Pos maxPosXY = getFigureMaxXY(figure);
        int startX = (field.length - maxPosXY.x) / 2;
        int startY = (field[0].length - maxPosXY.y) / 2;
        return new Pos(startX, startY);
    }

    /**
     * Largest column and row offsets among the figure's points, returned as x = column, y = row.
     */
    private static Pos getFigureMaxXY(Figure figure) {
        int maxX = 0;
        int maxY = 0;
        for (Point p : figure.getPoints()) {
            if (p.getCol() > maxX) {
                maxX = p.getCol();
            }
            if (p.getRow() > maxY) {
                maxY = p.getRow();
            }
        }
        return new Pos(maxX, maxY);
    }

    /**
     * Transposes while mapping: output row x, entry y reads field[y][x], so each outer list
     * follows the grid's second index. Counts 1 to 5 map to BALL_0 and LEVEL_1 to LEVEL_4; 0 and
     * anything above 5 become SHADOW.
     */
    private static ArrayList<ArrayList<Type>> convertField(int field[][], ArrayList<Hint> hints) {
        ArrayList<ArrayList<Type>> types = new ArrayList<ArrayList<Type>>();
        for (int x = 0; x < field.length; x++) {
            ArrayList<Type> typesR = new ArrayList<Type>();
            for (int y = 0; y < field[x].length; y++) {
                if (field[y][x] == 1) {
                    typesR.add(Type.BALL_0);
                } else if (field[y][x] == 2) {
                    typesR.add(Type.LEVEL_1);
                } else if (field[y][x] == 3) {
                    typesR.add(Type.LEVEL_2);
                } else if (field[y][x] == 4) {
                    typesR.add(Type.LEVEL_3);
                } else if (field[y][x] == 5) {
                    typesR.add(Type.LEVEL_4);
                } else {
                    typesR.add(Type.SHADOW);
                }
            }
            types.add(typesR);
        }
        return types;
    }

    /**
     * Each figure gets a shape from genRandomFigure and a type drawn with java.util.Random from
     * the level's pool, repeats allowed, so these type draws don't advance the counter.
     */
    private static ArrayList<Figure> genFigures(int count, int level) {
        Vector<Type> types = new Vector<Type>();
        types.addAll(getTypesAvailable(level));
        ArrayList<Figure> figures = new ArrayList<Figure>(count);
        Random random = new Random();
        Figure fig;
        for (int i = 0; i < count; i++) {
            fig = genRandomFigure(level);
            fig.setSpecType(types.get(random.nextInt(types.size())), level);
            figures.add(fig);
        }

        return figures;
    }


    /**
     * Builds two shapes that differ per equalsToFigure, with two different types (each removed
     * from the pool once drawn), alternated count times as fig1, fig2, fig1 and so on. The list holds
     * the same two objects repeatedly. At least two types are needed; with one, the second draw
     * takes a modulo by 0 and throws ArithmeticException.
     */
    private static ArrayList<Figure> gen2Figures(int count, int level) {
        Vector<Type> types = new Vector<Type>();
        types.addAll(getTypesAvailable(level));
        ArrayList<Figure> figures = new ArrayList<Figure>(count);
        Random random = new Random();
        Figure fig1;
        Figure fig2;

        fig1 = genRandomFigure(level);
        fig1.setSpecType(types.remove(nextPseudoRandomFor(types.size(), level)), level);
        fig2 = genRandomFigure(level);
        while (fig2.equalsToFigure(fig1))
            fig2 = genRandomFigure(level);
        fig2.setSpecType(types.remove(nextPseudoRandomFor(types.size(), level)), level);

        boolean isFirst = true;
        for (int i = 0; i < count; i++) {
            if (isFirst) {
                figures.add(fig1);
            } else {
                figures.add(fig2);
            }
            isFirst = !isFirst;
        }

        return figures;
    }

    /**
     * The pool grows in a fixed order: BALL_1 always, then BALL_2 to BALL_5 and BONUS_0 to BONUS_2
     * as typesCount passes 1 to 7. Example: typesCount 3 gives BALL_1, BALL_2, BALL_3; any count
     * from 8 up gives all eight.
     */
    public static Vector<Type> getTypesAvailable(int level) {
        Vector<Type> types = new Vector<Type>();
        int typesCount = LevelsConfig.getTypesCount(level);
        types.add(Type.BALL_1);
        if (typesCount > 1)
            types.add(Type.BALL_2);
        if (typesCount > 2)
            types.add(Type.BALL_3);
        if (typesCount > 3)
            types.add(Type.BALL_4);
        if (typesCount > 4)
            types.add(Type.BALL_5);
        if (typesCount > 5)
            types.add(Type.BONUS_0);
        if (typesCount > 6)
            types.add(Type.BONUS_1);
        if (typesCount > 7)
            types.add(Type.BONUS_2);

        return types;
    }

    /**
     * Figure size widens with the player's completed-level count: 5 cells below 5 levels, 4 or 5
     * below 40, then ranges starting at 3 or 4 and reaching up to 8. In each range a size above 5
     * is kept only when one more draw passes a threshold, else 5 is used, and a 3 is usually
     * lifted to 4. Example below 100: i is 4, 5 or 6, and a 6 stays only when a draw from 0 to 9
     * is at most 1.
     */
    public static Figure genRandomFigure(int level) {
        if (GameData.getInstance().getLevelsCompleted() < 5)
            return generate(5, level);
        if (GameData.getInstance().getLevelsCompleted() < 40) {
            int i = nextPseudoRandomFor(2, level);
            return generate(4 + i, level);
        } else if (GameData.getInstance().getLevelsCompleted() < 100) {
            int i = nextPseudoRandomFor(3, level) + 4;
            return generate((i <= 5 || nextPseudoRandomFor(10, level) <=1) ? i : 5, level);
        } else if (GameData.getInstance().getLevelsCompleted() < 200) {
            int i = nextPseudoRandomFor(4, level) + 3;
            // The extra draw runs only when i is 3, and the one in the return only when i is above
            // 5, because of short-circuiting, so the counter advances more only in those cases.
            if (i == 3 && nextPseudoRandomFor(100, level) > 25)
                i++;
            return generate((i <= 5 || nextPseudoRandomFor(100, level) <= 25) ? i : 5, level);
        } else if (GameData.getInstance().getLevelsCompleted() < 2000) {
            int i = nextPseudoRandomFor(5, level) + 3;
            if (i == 3 && nextPseudoRandomFor(100, level) > 25)
                i++;
            return generate((i <= 5 || nextPseudoRandomFor(10, level) <=2) ? i : 5, level);
        } else if (GameData.getInstance().getLevelsCompleted() < 4000) {
            int i = nextPseudoRandomFor(6, level) + 3;
            if (i == 3 && nextPseudoRandomFor(100, level) > 30)
                i++;
            return generate((i <= 5 || nextPseudoRandomFor(100, level) <= 35) ? i : 5, level);
        } else if (GameData.getInstance().getLevelsCompleted() < 10000) {
            int i = nextPseudoRandomFor(6, level) + 3;
            if (i == 3 && nextPseudoRandomFor(100, level) > 35)
                i++;
            return generate((i <= 5 || nextPseudoRandomFor(10, level) <=3) ? i : 5, level);
        } else if (GameData.getInstance().getLevelsCompleted() < 15000) {
            int i = nextPseudoRandomFor(6, level) + 3;
            if (i == 3 && nextPseudoRandomFor(100, level) > 40)
                i++;
            return generate((i <= 5 || nextPseudoRandomFor(100, level) <= 45) ? i : 5, level);
        } else {
            int i = nextPseudoRandomFor(6, level) + 3;
            if (i == 3 && nextPseudoRandomFor(100, level) > 40)
                i++;
            return generate((i <= 5 || nextPseudoRandomFor(100, level) <= 4) ? i : 5, level);
        }
    }

    /**
     * Grows a connected shape cell by cell from (0,0), each new cell drawn from getPossiblePoints,
     * then shifts all points so the smallest row and column are 0. Points are built as (row,
     * column); example: (0,0), (0,-1), (1,-1) become (0,1), (0,0), (1,0). A size of 1 or less
     * gives the single start cell.
     */
    public static Figure generate(int size, int level) {
        Vector<Point> randPoints = new Vector<Point>();
        int fMinX = 0;
        int fMinY = 0;
        randPoints.add(new Point(0, 0));
        Random random = new Random();
        for (int i = 1; i < size; i++) {
            Vector<Point> possiblePoints = getPossiblePoints(randPoints);

            randPoints.add(possiblePoints.get(nextPseudoRandomFor(possiblePoints.size(), level)));
        }

        Vector<Point> fPoints = new Vector<Point>();
        for (Point p : randPoints) {
            if (p.getCol() < fMinX)
                fMinX = p.getCol();
            if (p.getRow() < fMinY)
                fMinY = p.getRow();
        }

        for (Point p : randPoints) {
            fPoints.add(new Point(p.getRow() + fMinY * -1, p.getCol() + fMinX * -1));
        }

        RandomFigure figure = new RandomFigure();
        figure.setPoints(fPoints);

        return figure;
    }

    /**
     * Candidates are the four neighbours of each existing cell inside a box that widens by one on
     * each side per scanned cell while its width stays under MAXFigureSquareSize.
     * Occupied cells are dropped. A free cell beside several existing cells appears once per
     * neighbour, so it is more likely to be drawn.
     */
    private static Vector<Point> getPossiblePoints(Vector<Point> randPoints) {
        int curMaxX = 0;
        int curMaxY = 0;
        int curMinX = 0;
        int curMinY = 0;
        for (Point p : randPoints) {
            if (p.getRow() < curMinX)
                curMinX = p.getRow();
            if (p.getRow() > curMaxX)
                curMaxX = p.getRow();
            if (p.getCol() < curMinY)
                curMinY = p.getCol();
            if (p.getCol() > curMaxY)
                curMaxY = p.getCol();
            // Example: one cell at (0,0) widens the box to -1..1 on both axes; a second scanned
            // cell inside it widens it to -2..2, width 5, where it stops growing.
            if (curMaxX - curMinX + 1 < MAXFigureSquareSize) {
                curMinX -= 1;
                curMaxX += 1;
            }
            if (curMaxY - curMinY + 1 < MAXFigureSquareSize) {
                curMinY -= 1;
                curMaxY += 1;
            }
        }
        Vector<Point> possiblePoints = new Vector<Point>();
        for (Point p : randPoints) {
            if (p.getCol() - 1 >= curMinY)
                possiblePoints.add(new Point(p.getRow(), p.getCol() - 1));
            if (p.getRow() - 1 >= curMinX)
                possiblePoints.add(new Point(p.getRow() - 1, p.getCol()));
            if (p.getCol() + 1 <= curMaxY)
                possiblePoints.add(new Point(p.getRow(), p.getCol() + 1));
            if (p.getRow() + 1 <= curMaxX)
                possiblePoints.add(new Point(p.getRow() + 1, p.getCol()));
        }
        // occupied holds the very candidate objects, so removeAll drops them whether or not Point
        // defines value equality.
        Vector<Point> occupied = new Vector<Point>();
        for (Point p : possiblePoints) {
            for (Point pr : randPoints) {
                if (p.getCol() == pr.getCol() && p.getRow() == pr.getRow()) {
                    occupied.add(p);
                }
            }
        }
        possiblePoints.removeAll(occupied);
        return possiblePoints;
    }

    /**
     * Reduces the next sequence value, 0 to 999, into 0..size-1 by modulo; a size of 0 throws
     * ArithmeticException.
     */
    private static int nextPseudoRandomFor(int size, int level) {
        return getNextPseudoRandInt(level) % size;
    }

    /**
     * Increments the counter, computes sqrt((sqrt(level + 2) + nextInt) * e) and reads the three
     * digits right after the decimal point of its string form as an integer, so the result is 0 to
     * 999 and leading zeros drop, as "042" gives 42.
     */
    private static int getNextPseudoRandInt(int level) {
        nextInt++;
        String last = "" + Math.sqrt((Math.sqrt(level + 2) + nextInt) * 2.718281828459045d);
        return Integer.valueOf(last.substring(last.indexOf(".") + 1, last.indexOf(".") + 4));
    }

    private static int getMaxFieldSize(int s) {
        return 8;
    }

    /**
     * Grid origin of a placed figure: x is added to point columns and y to point rows; both hold
     * -1 until set.
     */
    public static class Pos {
        public int x = -1;
        public int y = -1;

        public Pos(int x, int y) {
            this.x = x;
            this.y = y;
        }

        void setX(int x) {
            this.x = x;
        }

        void setY(int y) {
            this.y = y;
        }

        @Override
        public String toString() {
            return "X=" + x + "," + "Y=" + y;
        }

        /**
         * Saved as x.y; fromSaveString splits at the first dot, so "3.4" gives x 3, y 4, and
         * negative values such as "-1.-1" read back too.
         */
        public String toSaveString() {
            return x + "." + y;
        }

        public static Pos fromSaveString(String posS) {
            String a = posS.substring(0, posS.indexOf("."));
            String b = posS.substring(posS.indexOf(".") + 1);
            return new Pos(Integer.parseInt(a), Integer.parseInt(b));
        }
    }
}
