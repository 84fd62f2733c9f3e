/*
 * Pair of floats, order_amount and youhui_amount, listed in DataInfos.order_youhui.
 */
package com.raldebex.waimai.model;

public class Discount {
    public float order_amount;
    public float youhui_amount;
}
