/*
 * Holds one order entry, a kind and a count, both set once by the constructor.
 */
package com.obbevel.tile.master.levels.config;

/**
 * One entry of a level's order: an item kind and how many of it to collect.
 */
public class OrderItem {

    ItemType type;
    int quantity;

    public OrderItem(ItemType type, int quantity) {
        this.type = type;
        this.quantity = quantity;
    }
}
