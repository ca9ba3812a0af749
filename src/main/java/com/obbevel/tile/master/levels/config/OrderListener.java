/*
 * Callback for reporting that a quantity of one item kind has been collected.
 */
package com.obbevel.tile.master.levels.config;

public interface OrderListener {
    void collectItems(ItemType itemType, int quantity);
}
