/*
 * Five place values an order can carry; LevelsConfig sets PLACE_1 for every level.
 */
package com.obbevel.tile.master.levels.config;

public enum LevelPlace {
    PLACE_1,
    PLACE_2,
    PLACE_3,
    PLACE_4,
    PLACE_5
}
