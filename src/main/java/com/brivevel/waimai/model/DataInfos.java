/*
 * Payload of JHRepo.data: one wide record whose fields cover every endpoint, from the order list
 * in items to payment parameters, account totals, sharing text and shop detail. Each response
 * fills only its own fields. ToCompleteFragment reads only items and compares its size with
 * Global.PAGESIZE.
 */
package com.brivevel.waimai.model;

import java.util.List;

public class DataInfos {
    public String complaint_id; //;:"申述ID",
    public String title; //;:"申述标题",
    public String jiesuan_amount;//;:"",
    /**
     * An int here, while Data and Order keep order_id as a String.
     */
    public int order_id; //;:"订单ID",
    public String dateline;//;:"",
    public List<Logs> logs; //申述日志
    public AddressDetail addr_detail;
    /**
     * A count that arrives as a String and must be parsed before use as a number.
     */
    public String total_count; //;:个数

    public String token; //;:Authorisation
    public String uid; //;:uid
    public String appid; //;:appid
    public String trade_no; //;:交易号
    public String out_trade_no; //;:充值编号
    public String version; //;:版本号
    /**
     * Rows of one page for paged endpoints. ToCompleteFragment appends them to its adapter list
     * and treats a size below Global.PAGESIZE as the last page.
     */
    public List<Data> items; //订单详情list

    public List<Discount> order_youhui; //优惠信息

    public String icon; //;:icon
    public String money; //;: 当前钱包金额
    public String body;
    public String subject;
    public String total_fee;
    public String lastlogin;
    public String loginip;
    public String intor;
    public String face; //;:"头像"
    public String nickname;
    public String intro; //;:"介绍",
    public String mobile; //;:"手机号",
    public String msg_new_count; //;:"新的通知",
    public String hongbao_count; //;:"可用红包个数",
    public String order_comment_count;
    public String paotui_id; //;:"预备跑腿order_id"
    /**
     * Carries the PaotuiInfo price settings, all held as strings.
     */
    public PaotuiInfo cfg; //;:"预备跑腿信息
    public String order_status; //;:"状态对应htyeList中的状态id
    public String  order_status_label; //;:"状态对应htyeList中的状态label
    public float amount; //;:"金额",
    public float freight; //;:"运费",
    public String price; // 包装费

    public String danbao_amount; //;:商家主动配送＞该额度时，才免配送费'
    public String product_id; //;:"宝贝ID",
    public String staff_id; //;:"配送员ID",

    // ====================购物车
    public List<Cate> cate_list;
//其他
    public String lat;
    public String lng;
    public String noncestr;
    public String timestamp;
    public String notify_url;
    public String pay_status;
    public String photo;
    public String jifen; //可获得积分
    public String info;
    public String wx_openid;
    public String invite_money;
    public String invite_reg_money;
    public String invite_order_money;
    public String invite_count;
    public String wxtype;
    public Order order;

    /**
     * These payment fields use the same names as in Alipay, so a payload holding payment data can
     * fill them here too.
     */
    public String _input_charset;
    public String partner;
    public String sign_type;
    public String sign;
    public String payment_type;
    public String service;
    public String seller_id;

    public String partnerid;
    public String prepayid;
    public String wxpackage;
    public String o_addr;
    public String o_lat;
    public String o_lng;
    public String o_contact;
    public String o_mobile;
    public String o_house;
    public String o_time;

    public String pay_label;
    /**
     * A double, unlike the float and String money fields elsewhere in this class.
     */
    public double hongbao_amount;
    public String first_youhui;
    public float min_amount;
    public String paotui_amount;
    public String share_url;
    public String share_title;
    public String share_photo;
    public String code;
    public String voice_time;
    public String voice;
    public DetailInfo detail;
    /**
     * A HongBao object here, whereas Data.hongbao is a plain String.
     */
    public HongBao hongbao;
    public String addr;
    public String house;
    public String contact;
    public String cate_id;
    public String time;
    public String type;
    public String views;

    public String sales;
}
