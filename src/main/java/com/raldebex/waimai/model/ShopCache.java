/*
 * Cart data for one shop_id: totals plus lists of Cate, Order and OrderInfos.
 */
package com.raldebex.waimai.model;

import java.util.List;

public class ShopCache {
    //购物车有那些数据和订单有一样的
    public int shop_id;
    public float totalprice;
    public int number;
    public List<Cate> cateList;
    public List<Order> mShopCarList;//购物车用户订单详情
    public List<OrderInfos> OrderInfos;//查看订单用到
}
