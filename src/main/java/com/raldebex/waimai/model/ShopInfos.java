/*
 * Plain holder of cate_id, order, lng, lat, youhui and pei flags, online_pay, is_new and a page
 * number.
 */
package com.raldebex.waimai.model;

public class ShopInfos {

    public int cate_id;
    public String order;
    public int youhui_order;
    public int youhui_first;
    public String lng;
    public String lat;
    public int online_pay;
    public int is_new;
    public int pei_type;
    public int page;
}
