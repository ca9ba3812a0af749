/*
 * Holds one playable level: the grid of cell types, the figures the player places, their hints and
 * the Order that LevelsConfig gives for the level. It also reports a score that grows with the
 * figure count and a one-based display number.
 */
package com.obbevel.tile.master.levels;

import com.obbevel.common.ui.Type;
import com.obbevel.tile.master.figures.Figure;
import com.obbevel.tile.master.levels.config.LevelsConfig;
import com.obbevel.tile.master.levels.config.Order;
import com.obbevel.tile.master.util.GameData;

import java.util.ArrayList;

public class Level {

    Order order;
    ArrayList<ArrayList<Type>> types;
    ArrayList<Figure> figures;
    ArrayList<Hint> hints;
    int rows;
    int cols;

    /**
     * rows and cols both come from LevelsConfig.getMaxFieldSize, so the board is square and types
     * must hold at least that many rows and columns for LevelsUtil.fillBoard.
     */
    public Level(int level, ArrayList<ArrayList<Type>> types, ArrayList<Figure> figures, ArrayList<Hint> hints) {
        this.order = LevelsConfig.getOrder(level);
        this.types = types;
        this.figures = figures;
        this.hints = hints;
        rows = LevelsConfig.getMaxFieldSize(level);
        cols = LevelsConfig.getMaxFieldSize(level);
    }

    public ArrayList<ArrayList<Type>> getTypes() {
        return types;
    }

    public ArrayList<Figure> getFigures() {
        return figures;
    }

    public ArrayList<Hint> getHints() {
        return hints;
    }

    public int getRows() {
        return rows;
    }

    public int getCols() {
        return cols;
    }

    public Order getOrder() {
        return order;
    }

    /**
     * Adds 1 to the stored level number, so a stored 0 shows as level 1.
     */
    public static int getLevel() {
        return GameData.getInstance().getLevelNumber() + 1;
    }

    public int getScore() {
        return getScoreByFiguresNum();
    }

    /**
     * Score by figure count: 3 or fewer give 1, then 4 gives 3, 5 gives 7, 6 gives 15, 7 gives 35,
     * 8 gives 80, 9 gives 180, 10 gives 400, and more than 10 give 100.
     */
    private int getScoreByFiguresNum() {
        if (figures.size() <= 3)
            return 1;
        if (figures.size() < 5)
            return 3;
        if (figures.size() < 6)
            return 7;
        if (figures.size() < 7)
            return 15;
        if (figures.size() < 8)
            return 35;
        if (figures.size() < 9)
            return 80;
        if (figures.size() < 10)
            return 180;
        if (figures.size() < 11)
            return 400;
        return 100;
    }

    public String getUIName() {
        return "" + getLevel();
    }
}
