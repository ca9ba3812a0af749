/*
 * Pairs a figure with the grid origin where it was placed and saves both as one string: the
 * figure's text, a colon, then the Pos text.
 */
package com.obbevel.tile.master.levels;

import com.obbevel.tile.master.figures.Figure;

public class Hint {
    Figure fig;
    Generator.Pos pos;

    public Hint(Figure fig, Generator.Pos pos) {
        this.fig = fig;
        this.pos = pos;
    }

    public void setPos(Generator.Pos pos) {
        this.pos = pos;
    }

    public Figure getFig() {
        return fig;
    }

    public Generator.Pos getPos() {
        return pos;
    }

    public String toSaveString() {
        return fig.toSaveString() + ":" + pos.toSaveString();
    }

    /**
     * Splits at the first colon, so the figure's save text must contain none for the pair to read
     * back.
     */
    public static Hint fromSaveString(String hintString) {
        String fig = hintString.substring(0, hintString.indexOf(":"));
        String pos = hintString.substring(hintString.indexOf(":") + 1);
        return new Hint(Figure.fromSaveString(fig), Generator.Pos.fromSaveString(pos));
    }
}
