/*
 * Turns a Level's type grid into board cells: fillBoard builds one cell for each row and column
 * through buildCell and inserts it into the Board at that position. SHADOW and EMPTY become
 * CellShadow views, with an optional custom drawable, every other type a CellElem, and each built
 * cell gets zero padding.
 */
package com.obbevel.tile.master.levels;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.obbevel.common.Game;
import com.obbevel.common.ui.Board;
import com.obbevel.common.ui.Cell;
import com.obbevel.common.ui.CellElem;
import com.obbevel.common.ui.CellShadow;
import com.obbevel.common.ui.Type;

import java.util.ArrayList;

public class LevelsUtil {
    public static void fillBoard(Context context, Game game, Board board, Level level) {
        ArrayList<ArrayList<Type>> types = level.getTypes();
        // Reads types.get(x).get(y) for every row and column the level reports, so the grid must
        // be at least that large or get throws IndexOutOfBoundsException.
        for (int x = 0; x < level.getRows(); x++) {
            ArrayList<Type> rowTypes = types.get(x);
            for (int y = 0; y < level.getCols(); y++) {
                Cell cell = buildCell(rowTypes.get(y), context, game, x, y, null);
                board.insert(x, y, cell);
            }
        }
    }

    public static Cell buildCell(Type type, Context context, Game game, int row, int col, Drawable customShadow) {
        Cell cell = createCell(type, context, game, row, col, customShadow);
        cell.setPadding(0f);
        cell.setPaddingProc(0f);
        return cell;
    }

    private static Cell createCell(Type type, Context context, Game game, int row, int col, Drawable customShadow) {
        switch (type) {
            case SHADOW:
                // fillBoard passes null here, so its shadow cells use the constructor without a
                // drawable.
                return customShadow != null ? new CellShadow(context, game, row, col, customShadow) :
                        new CellShadow(context, game, row, col);
            case EMPTY:
                return customShadow != null ? new CellShadow(context, game, row, col, customShadow) : new CellShadow(context, game, row, col);
            default:
                return new CellElem(context, game, row, col, type);
        }
    }
}
