package com.brivevel.waimai.model;

/**
 * Shop list query: a page number plus filter flags, location and sort order.
 */
public class ShopInfos {
    public int page;// 页码
    public int is_new;// ":: 1最新优先，0原有排序",
    public int pei_type;// : 配送方式
    public int youhui_order;// ": " 简化优惠",
    public int online_pay;// ": "在线支付",
    public int youhui_first;// ": "首单优惠",
    public int cate_id;// 分类ID
    public String lat;// 纬度
    public String lng;// 经度
    public String order;// : "list排序(平均,可选)distance综合距离score综合评分",
}
