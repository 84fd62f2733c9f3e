package com.brivevel.waimai.model;

/**
 * Shop list entry. shop_id is a String here but an int in Data and Order. Scores are ints and
 * praise_num is a float.
 */
public class Shop {
    public String shop_id;// 商家ID
    public String title;//;:"商家名称",
    public String order;//;:店内重排序",
    public int pei_type;// 商家配送方式 0 商家自己配送 1 平台跑腿配送",
    public String info;//;:店铺信息",
    public int is_new;//;:"新店",
    public int comments; //点评
    public float praise_num; //;:"点赞",
    public String lng; //;:"经度",
    public String lat; //;:"纬度",
    public String logo; //;:"logo",
    public String type;
    public String phone; //;:"电话",
    public String yy_stime; //;:"营业起时间",
    public String yy_ltime; //;:"营业终时间",
    public int score_kouwei; //;:"口味",
    public int score_fuwu; //;:"服务",
    public int cate_id; //;:"分类",
    public int youhui_order;//;:简化优惠",
    public int youhui_first;//;:优惠首单",
    public int online_pay;//;: 在线支付",
}
