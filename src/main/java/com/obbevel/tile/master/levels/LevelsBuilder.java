package com.obbevel.tile.master.levels;

import com.obbevel.common.ui.Type;
import com.obbevel.common.util.Point;
import com.obbevel.tile.master.figures.Figure;
import com.obbevel.tile.master.figures.RandomFigure;
import com.obbevel.tile.master.levels.config.LevelsConfig;

import java.util.ArrayList;
import java.util.Random;
import java.util.Vector;

public class LevelsBuilder {

    /**
     * Hand-built first level: a 3x3 ring of BALL_0 around a SHADOW centre, covered by two
     * four-cell shapes hinted at (0,0) and (1,0), the latter one column right. fillBoard reads
     * as many rows and columns as LevelsConfig gives for level 1, and this grid must cover them.
     */
    public static Level initLevel1() {
        ArrayList<Type> types1 = new ArrayList<Type>();
        types1.add(Type.BALL_0);
        types1.add(Type.BALL_0);
        types1.add(Type.BALL_0);
        ArrayList<Type> types2 = new ArrayList<Type>();
        types2.add(Type.BALL_0);
        types2.add(Type.SHADOW);
        types2.add(Type.BALL_0);
        ArrayList<ArrayList<Type>> types = new ArrayList<ArrayList<Type>>();
        types.add(types1);
        types.add(types2);
        // The third row is a separate copy of the first, so changing one row leaves the other
        // intact.
        types.add((ArrayList<Type>) types1.clone());
        // SHADOW pads the ring out to the level's field size.
        while (types.size() < LevelsConfig.getMaxFieldSize(1)) {
            types.add(new ArrayList<Type>());
        }
        for (ArrayList<Type> row : types) {
            while (row.size() < LevelsConfig.getMaxFieldSize(1)) {
                row.add(Type.SHADOW);
            }
        }
        
        ArrayList<Figure> figures = new ArrayList<Figure>();
        RandomFigure fig2 = new RandomFigure();
        Vector<Point> fig2P = new Vector<Point>();
        fig2P.add(new Point(0, 0));
        fig2P.add(new Point(0, 1));
        fig2P.add(new Point(1, 1));
        fig2P.add(new Point(2, 1));
        fig2.setPoints(fig2P);
        RandomFigure fig1 = new RandomFigure();
        Vector<Point> fig1P = new Vector<Point>();
        fig1P.add(new Point(0, 0));
        fig1P.add(new Point(1, 0));
        fig1P.add(new Point(2, 0));
        fig1P.add(new Point(2, 1));
        fig1.setPoints(fig1P);
        // Figure order matches hint order.
        figures.add(fig1);
        figures.add(fig2);
        
        ArrayList<Hint> hints = new ArrayList<Hint>();
        Hint hint1 = new Hint(fig1, new Generator.Pos(0,0));
        Hint hint2 = new Hint(fig2, new Generator.Pos(1,0));
        hints.add(hint1);
        hints.add(hint2);

        Vector<Type> availableTypes = new Vector<Type>();
        availableTypes.addAll(Generator.getTypesAvailable(1));
        Random random = new Random();
        // Removing each drawn type gives the two figures different types. Level 1 needs at least
        // two types, or nextInt(0) throws IllegalArgumentException. The draw uses
        // java.util.Random, so types change between runs while the shapes stay fixed.
        fig2.setSpecType(availableTypes.remove(random.nextInt(availableTypes.size())), 1);
        fig1.setSpecType(availableTypes.remove(random.nextInt(availableTypes.size())), 1);

        return new Level(1, types, figures, hints);
    }
}
