/*
 * A category id and title grouped with that category's list of Order items.
 */
package com.brivevel.waimai.model;

import java.util.List;

public class OrderInfos {
    public int cate_id;//":"分类ID",
    public String title;//":"分类title",
    public List<Order> orderList;//list
}
