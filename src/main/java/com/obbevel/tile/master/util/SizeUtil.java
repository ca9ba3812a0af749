/*
 * Derives pixel sizes for menus, buttons and the game board from the display metrics and the ad
 * banner height given to initInstance; getInstance throws until that call. Most sizes are
 * fractions of the screen width, with getFullHeight, the height minus the ad, used for vertical
 * bars. Integer division truncates the results.
 */
package com.obbevel.tile.master.util;

import android.util.DisplayMetrics;

public class SizeUtil {
    private DisplayMetrics metrics;
    private int adSize;
    static SizeUtil INSTANCE;

    private SizeUtil(DisplayMetrics metrics, int adSize) {
        this.metrics = metrics;
        this.adSize = adSize;
    }

    public static SizeUtil getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException(
                    "Data provider not instanciated. Call initInstance from your main activity.");
        }
        return INSTANCE;
    }

    public static void initInstance(DisplayMetrics metrics, int adSize) {
        INSTANCE = new SizeUtil(metrics, adSize);
    }

    public int getMenuNavButLeftRight() {
        return metrics.widthPixels / 30;
    }

    public int getMenuNavButTopBottom() {
        return metrics.widthPixels / 40;
    }

    public int getMenuHeaderButWidth() {
        return metrics.widthPixels / 5;
    }

    public int getMenuHeaderButHeight() {
        return metrics.widthPixels * 0 / 5;
    }

    public int getHeaderButWidthOnLevel() {
        return metrics.widthPixels / 7;
    }


    public int getHeaderButHeightOnLevel() {
        return metrics.widthPixels / 7;
    }

    public int getScreenWidth() {
        return metrics.widthPixels;
    }

    public int getHeaderBarHeight() {
        return getFullHeight() / 6;
    }

    /**
     * Splits the height left after the ad and a square levels menu (as tall as the screen is wide)
     * evenly above and below; e.g. height 1920, ad 150, width 1080 gives (1770 - 1080) / 2 = 345.
     */
    public int getNavBarHeight() {
        return (getFullHeight() - getLevelsMenuHeight()) / 2;
    }

    public int getLevelsMenuHeight() {
        return metrics.widthPixels;
    }



    public int getLevelsMenuButWidth() {
        return (metrics.widthPixels) / 7;
    }


    public int getLevelsMenuButHeight() {
        return getLevelsMenuHeight() / 7;
    }

    public int getLevelsMenuHorSpace() {
        // Two-sevenths of the width divided into six gaps; width 1080 gives 308 / 6 = 51.
        return (metrics.widthPixels * 2 / 7) / 6;
    }

    public int getLevelsMenuVertSpace() {
        return (getLevelsMenuHeight() * 2 / 7) / 6;
    }

    public int getUnlimTopPadding() {
        return metrics.heightPixels / 60;
    }

    public int getUnlimRightPadding() {
        return metrics.widthPixels / 25;
    }


    public int getHeaderBarButWidth() {
        // Header width minus nav padding on both sides; width 1080 gives 216 - 72 = 144.
        return getMenuHeaderButWidth() - (getMenuNavButLeftRight()*2) ;
    }

    public int getHeaderBarButHeight() {
        return getHeaderBarHeight() - (getMenuNavButTopBottom()*2);
    }

    /**
     * Takes the height left for the board after the score view, the ad and one cell row (width /
     * 7). If that exceeds the width there is no side padding; otherwise half the shortfall pads
     * each side. Example: width 1080, height 1400, score 200, ad 100 gives 1100 - 154 = 946, so
     * padding (1080 - 946) / 2 = 67.
     */
    public int getBoardPaddingX(int scoreViewSize) {
        int heightWithoutAD = metrics.heightPixels - scoreViewSize-adSize;

        heightWithoutAD = heightWithoutAD - metrics.widthPixels / 7;

        if(heightWithoutAD>metrics.widthPixels)
            return 0;


        return (metrics.widthPixels - heightWithoutAD) / 2;
    }

    /**
     * Centres a board as tall as the screen is wide in the height left after the score view and
     * ad; e.g. 1920 - 200 - 150 - 1080 = 490 gives 245, and a zero or negative remainder gives 0.
     */
    public int getBoardPaddingY(int scoreViewSize) {
        if(metrics.heightPixels - scoreViewSize-adSize - metrics.widthPixels>0)
        return (metrics.heightPixels - scoreViewSize-adSize - metrics.widthPixels) / 2;

        return 0;
    }

    /**
     * Width / 2.2 capped at 200: width 1080 gives 200, width 360 gives 163.
     */
    public int getButtonWidth() {
        int bWidth = (int) (metrics.widthPixels / 2.2);

        if (bWidth > 200) {
            bWidth = 200;
        }

        return bWidth;
    }


    /**
     * A cell width capped at 60; the two padding methods below switch to fixed values at that cap,
     * e.g. width 1080 gives 60 with paddings 15 and 20, width 350 gives 50 with 12 and 16.
     */
    public int getButtonHeight() {
        return metrics.widthPixels / 7 <=60? metrics.widthPixels / 7 : 60;
    }


    public int getButtonPadding() {
        return getButtonHeight() >= 60 ? 15 : getButtonHeight() / 4;
    }

    public int getButtonPaddingVert() {
        return getButtonHeight() >= 60 ? 20 : getButtonHeight() / 3;
    }


    public int getCellWidth() {
        return metrics.widthPixels / 7;
    }


    /**
     * Screen height minus the ad banner, the base for header and nav bar heights.
     */
    private int getFullHeight() {
        return metrics.heightPixels-adSize;
    }
}
