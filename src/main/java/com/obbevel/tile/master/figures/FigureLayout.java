/*
 * A RelativeLayout that carries a figure width given at construction and returns it through
 * getFigureWidth.
 */
package com.obbevel.tile.master.figures;

import android.content.Context;
import android.widget.RelativeLayout;

public class FigureLayout extends RelativeLayout {
    int width;
    public FigureLayout(Context context, int width) {
        super(context);
        this.width = width;
    }

    public int getFigureWidth() {
        return width;
    }
}
