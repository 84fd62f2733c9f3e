/*
 * Shop summary used in Order.shop and in Data.shop lists. shop_id is a String here, while Data,
 * Order and DetailInfo keep it as an int, so ids moved between them must be converted.
 */
package com.raldebex.waimai.model;

public class Shop {
    public String logo;
    public String type;

    public String lat;
    public String lng;
    public int cate_id;
    public String title;
    public int is_new;
    public int comments;
    public float praise_num;
    public String order;
    public int online_pay;
    public int score_kouwei;
    public int score_fuwu;
    public int youhui_order;
    public int youhui_first;
    public String info;
    public String phone;

    public String yy_stime;
    public String yy_ltime;
    public String shop_id;
    public int pei_type;
}
