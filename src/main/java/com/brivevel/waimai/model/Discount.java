/*
 * A pair of float amounts. DataInfos.order_youhui holds a list of them.
 */
package com.brivevel.waimai.model;

public class Discount {
    public float order_amount;
    public float youhui_amount;
}
