package com.brivevel.waimai.model;

import java.util.List;

/**
 * The saved carts, one ShopCache per shop.
 */
public class Storage {
    public List<ShopCache> shopCache;

    public Storage() {
    }
}
