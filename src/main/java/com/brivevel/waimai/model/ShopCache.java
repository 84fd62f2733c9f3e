/*
 * Snapshot of a cart: categories, grouped orders, cart lines, total price, item count and shop id.
 */
package com.brivevel.waimai.model;

import java.util.List;

public class ShopCache {
    public List<OrderInfos> OrderInfos;
    public List<Cate> cateList;
    public List<Order> mShopCarList;
    public float totalprice;
    public int number;
    public int shop_id;
}
