/*
 * Translates between item kinds and other values: config item kinds to drawable resource ids, and
 * Type values to config item kinds, so level orders can be drawn with images.
 */
package com.obbevel.tile.master.levels;

import com.obbevel.common.ui.Type;
import com.obbevel.tile.master.R;
import com.obbevel.tile.master.levels.config.ItemType;

public class MapperUtil {

    /**
     * Only ITEM_1 to ITEM_3 have an image here; any other kind, including ITEM_4 to ITEM_8 that
     * getItemType can return, throws IllegalArgumentException.
     */
    public static int getImage(ItemType type) {
        switch (type) {
            case ITEM_1:
                return R.drawable.item1;
            case ITEM_2:
                return R.drawable.item2;
            case ITEM_3:
                return R.drawable.item3;
            default:
                throw new IllegalArgumentException("Unknown item type: " + type);
        }
    }

    /**
     * The five BALL values map in order to ITEM_1..ITEM_5 and the three BONUS values to
     * ITEM_6..ITEM_8; any other value throws.
     */
    public static ItemType getItemType(Type type) {
        switch (type) {
            case BALL_1:
                return ItemType.ITEM_1;
            case BALL_2:
                return ItemType.ITEM_2;
            case BALL_3:
                return ItemType.ITEM_3;
            case BALL_4:
                return ItemType.ITEM_4;
            case BALL_5:
                return ItemType.ITEM_5;
            case BONUS_0:
                return ItemType.ITEM_6;
            case BONUS_1:
                return ItemType.ITEM_7;
            case BONUS_2:
                return ItemType.ITEM_8;
            default:
                throw new IllegalArgumentException("Unknown type in getItemType: " + type);
        }
    }
}
