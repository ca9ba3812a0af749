/*
 * Eight item kinds that level orders ask for and that MapperUtil maps to and from.
 */
package com.obbevel.tile.master.levels.config;

public enum ItemType {
    ITEM_1,
    ITEM_2,
    ITEM_3,
    ITEM_4,
    ITEM_5,
    ITEM_6,
    ITEM_7,
    ITEM_8
}
