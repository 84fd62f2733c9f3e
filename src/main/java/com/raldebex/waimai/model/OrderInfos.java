/*
 * Groups a list of Order objects under a title and cate_id.
 */
package com.raldebex.waimai.model;

import java.util.List;

/**
 * 分类item
 */
public class OrderInfos {

    public String title;
    public int cate_id;
    public List<Order> orderList;
}
