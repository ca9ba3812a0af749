/*
 * Holds what one level asks the player to collect: the level number, a place, and a list of item
 * kinds with quantities filled through add.
 */
package com.obbevel.tile.master.levels.config;

import java.util.Vector;

public class Order {
    Vector<OrderItem> orderItems = new Vector<>();
    LevelPlace place;
    int level;

    public Order(int level) {
        this.level = level;
    }

    public void add(OrderItem item) {
        orderItems.add(item);
    }

    public void setPlace(LevelPlace place) {
        this.place = place;
    }

    /**
     * Returns the live Vector itself, so items added later through add show up in it.
     */
    public Vector<OrderItem> getOrderItems() {
        return orderItems;
    }
}
