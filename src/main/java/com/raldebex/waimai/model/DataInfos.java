/*
 * The data object inside every JHRepo reply, so one class holds the union of all endpoint
 * payloads. These include payment parameters, account and token fields, order summaries, the items
 * page read by the order list, a shop detail, invite totals and a hongbao record.
 */
package com.raldebex.waimai.model;

import java.util.List;

public class DataInfos {

    public String appid;
    public String noncestr;
    public String payment_type;
    public String wxpackage;
    public String partner;
    public String timestamp;
    public String sign;
    public String sign_type;
    public String partnerid;
    public String out_trade_no;
    public String prepayid;

    public String _input_charset;
    public String body;
    public String seller_id;
    public String subject;
    public String service;
    public String notify_url;
    public String total_fee;

    public String photo;
    public String nickname;

    public String pay_status;
    public String pay_label;

    /**
     * hongbao_amount is a double, while the hongbao_count beside it is a String.
     */
    public double hongbao_amount;
    public String hongbao_count;
    public String addr;
    public String house;
    public float amount;
    public String order_status;
    public String order_status_label;
    public String complaint_id;
    /**
     * An int here, while Data.order_id is a String, so the same id has a different type depending
     * on where the reply puts it.
     */
    public int order_id;
    public String first_youhui;

    public String dateline;
    public String contact;
    public String paotui_id;
    public String paotui_amount;
    public String mobile;
    public String money;
    public String lat;
    public String lng;
    public String trade_no;
    public String price;
    public String o_addr;
    public String staff_id;
    public String o_lng;
    public String o_house;
    public String o_mobile;
    public String o_lat;
    public String o_contact;
    public String sales;
    public String o_time;

    public Order order;
    /**
     * The page of rows ToCompleteFragment reads; comparing its size with Global.PAGESIZE decides
     * whether pull-up stays enabled.
     */
    public List<Data> items;
    public List<Logs> logs;


    public String cate_id;
    public List<Cate> cate_list;
    public String info;
    public String time;
    public String views;
    public String title;
    public String icon;
    public String intro;
    public String jifen;
    public String code;


    public String voice;
    public String voice_time;


    public DetailInfo detail;

    public String total_count;

    public String uid;
    public String token;
    public String version;
    public String wx_openid;
    public String wxtype;
    public AddressDetail addr_detail;

    public float min_amount;
    public float freight;

    public String type;
    public String intor;
    public String product_id;

    public String danbao_amount;

    public String jiesuan_amount;

    public String share_title;
    public String share_url;
    public String share_photo;

    public List<Discount> order_youhui;
    public String invite_money;//邀请返利总金额
    public String invite_reg_money;//注册返利总金额
    public String invite_order_money;//订单返利总金额
    public String invite_count;//邀请总人数

    public String lastlogin;
    public String loginip;
    public PaotuiInfo cfg;
    public String order_comment_count;//订单评价数量

    public String face;
    public String msg_new_count;//未接收消息数量

    /**
     * An object here, while Data.hongbao is a String; each class must match the type the reply
     * sends under that key.
     */
    public HongBao hongbao;

}
