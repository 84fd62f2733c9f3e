/*
 * Catch-all record the API returns in lists such as DataInfos.items. It mixes order, coupon, cart
 * and shop fields, and each response fills only the fields it sends. It implements Serializable,
 * as do the Cate and Logs types it lists.
 */
package com.brivevel.waimai.model;

import java.io.Serializable;
import java.util.List;

public class Data implements Serializable {
    // ======================================订单信息
    public String order_id; //;:"订单ID",
    public String title;
    public String icon; //;:"",
    public String addr; //;:"",
    public String lng; //;:"",
    public String lat; //
    /**
     * Money is split between float fields such as amount and price and String fields such as
     * freight, money and product_price. The strings must be parsed before arithmetic.
     */
    public float amount; //;:"金额",
    public float first_amount;
    public int is_read; //;:1,
    public String number; //;:"",//订单号
    public int comment_status; //;:"评论状态",
    public String message_id; //;:"消息ID",
    public float min_amount; // 1
    public float package_price;//包装费
    public String photo; //;:"宝贝图片",
    public String order_status_label; //;:"订单当前状态",
    public int order_status;
    public String freight; //运费
    public int shop_id; //;://商家ID
    public String contact; //;://联系人
    public String intro; //;://店铺简介
    public String content;
    public int cate_id; //;://分类ID
    public String cate_title; //;://分类标题
    public String cate_name; //;://分会名称
    public String time; //;://订单时间
    public String house;
    public String note; //;://订单备注
    public String mobile; //;://电话1

    public String addr_id; //;://地址ID
    /**
     * An int here but a String in AddressDetail, so the same flag has a different type in each
     * class.
     */
    public int is_default;
    public String uid; //;://用户ID
    public String phone; //;://电话2
    public String logo; //;://商家图片
    public String paotui_amount; //;://
    public String hongbao; //;://
    public String money; //;://
    public int sales; //;://销售量
    public float praise_num; //;://好评率
    public String ltime;
    public String stime; //;://起始时间
    public String closed;
    public int score_kouwei; //;://
    public int score_fuwu; //;://
    public int comments; //;://
    public String nickname; //;://微信的nickname或者手机号注册的随机用户名
    public String info; //;://店铺信息
    public String type; //;://
    /**
     * The nested lists and objects have no initial value, so code reading photos, cate_list, logs,
     * shop or staff must handle null.
     */
    public List<PhotoInfo> photos;
    // ======================================优惠券详情信息
    public int hongbao_id;
    public String hongbao_sn;
    public String youhui;
    public String d;
    public String used_time;

    public String youhui_title;
    public int pay_status; //;://0未支付，1已支付
    public String pay_time; //;://
    public int online_pay; //;://0，支持在线支付，1，不支持，2不需要
    public String jifen; //;://积分需要
    public String dateline;


    // ======================================购物车部分
    public int city_id; //;://城市ID
    public String city_name;
    public String product_name;  //;://商品名称
    public int product_id;  //;://商品ID
    public String product_price;  //;://商品价格
    public String product_number;  //;://商品数量
    public String product_jifen;  //;://"商品积分"（商家设置的该商品可获得积分！）
    public float price;
    public String orders;
    public String orderby;
    public String sku;
    public String views;
    public String voice;
    public String voice_time;
    public String yy_ltime; //;://预约
    public String yy_stime; //;:// yy_ltime时间的开始时间
    public String used_ip; //;://
    public List<Cate> cate_list;
    public List<Logs> logs;
    public String o_time; //;:// 时间
    public String o_mobile; //;:// 电话号码
    public String o_contact; //;:// 联系人
    public String o_addr; //;:// 详细地址
    public String o_lat; //;:// 纬度
    public String o_lng; //;:// 经度
    public String o_house; //;:// 门牌
    public List<Shop> shop;
    public int is_new;
    public String link;
    public String range;
    public String song;
    public String thumb;
    public String log_id;
    public String paotui_id;
    public String reply;
    public String reply_time;
    public Staff staff;
    public String staff_id;
    public String chong;

    public int sale_type;//限时产品营销类型
    public int sale_sku;//营销规格ID
    public int sale_count; //销售数量
    public String intor;
    public String jiesuan_amount;

    public String danbao_amount;
    public String clientip;
    public int yy_status;
    public int pei_type;
    public String pei_amount;
    public String pay_code;
    public String pay_label;
    public String first_youhui;
    public int score;

}
