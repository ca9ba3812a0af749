/*
 * Supplies per-level settings as pure functions of the level number: figure count, maximum field
 * size, number of types, and the order the player must fill. getOrder builds a new Order on every
 * call, so a caller that changes it does not affect later calls.
 */
package com.obbevel.tile.master.levels.config;

import static com.obbevel.tile.master.levels.config.ItemType.ITEM_1;
import static com.obbevel.tile.master.levels.config.ItemType.ITEM_2;
import static com.obbevel.tile.master.levels.config.ItemType.ITEM_3;
import static com.obbevel.tile.master.levels.config.LevelPlace.PLACE_1;

public class LevelsConfig {

    /**
     * Returns 100 for every level; the argument is not read.
     */
    public static int getFiguresCount(int level) {
        return 100;
    }

    /**
     * Field size steps up with the level: 0–4 give 5, 5–11 give 6, 12–24 give 7, 25–49 give 8,
     * 50–99 give 9, and 100 or more give 10; negative levels fall into the first branch and give
     * 5.
     */
    public static int getMaxFieldSize(int level) {
        if (level < 5) {
            return 5;
        } else if (level < 12) {
            return 6;
        } else if (level < 25) {
            return 7;
        } else if (level < 50) {
            return 8;
        } else if (level < 100) {
            return 9;
        } else {
            return 10;
        }
    }

    /**
     * Levels 0 to 3 have hand-set orders, for example level 3 asks for 3 each of ITEM_1, ITEM_2
     * and ITEM_3. Every case uses only those three kinds, which are the ones MapperUtil.getImage
     * can draw.
     */
    public static Order getOrder(int level) {
        Order order = new Order(level);

        switch (level) {
            case 0: {
                order.setPlace(PLACE_1);
                OrderItem item1 = new OrderItem(ITEM_1, 4);
                order.add(item1);
                break;
            }
            case 1: {
                order.setPlace(PLACE_1);
                OrderItem item1 = new OrderItem(ITEM_1, 3);
                OrderItem item2 = new OrderItem(ITEM_2, 3);
                order.add(item1);
                order.add(item2);
                break;
            }
            case 2: {
                order.setPlace(PLACE_1);
                OrderItem item1 = new OrderItem(ITEM_1, 5);
                OrderItem item2 = new OrderItem(ITEM_2, 5);
                order.add(item1);
                order.add(item2);
                break;
            }
            case 3: {
                order.setPlace(PLACE_1);
                OrderItem item1 = new OrderItem(ITEM_1, 3);
                OrderItem item2 = new OrderItem(ITEM_2, 3);
                OrderItem item3 = new OrderItem(ITEM_3, 3);
                order.add(item1);
                order.add(item2);
                order.add(item3);
                break;
            }
            // Any level not listed above, including negative ones, asks for 5 each of the three
            // kinds.
            default: {
                order.setPlace(PLACE_1);
                OrderItem item1 = new OrderItem(ITEM_1, 5);
                OrderItem item2 = new OrderItem(ITEM_2, 5);
                OrderItem item3 = new OrderItem(ITEM_3, 5);
                order.add(item1);
                order.add(item2);
                order.add(item3);
                break;
            }
        }

        return order;
    }

    /**
     * Returns 6 regardless of level.
     */
    public static int getTypesCount(int level) {
        return 6;
    }
}
