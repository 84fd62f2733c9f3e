package com.brivevel.waimai.model;

import java.io.Serializable;
import java.util.List;

/**
 * Full order record, Serializable so it can travel in an Intent. amount is a String while price
 * and totalprice are float.
 */
public class Order implements Serializable {
    public String order_id;// "订单ID",
    public String title;
    public String addr;// ""
    public int number;// 多少种产品
    public float price;// 购买产品同时消费多少元
    public String amount;// 消费金额(最终金额),
    public float totalprice;// 金额",进货单原价
    public float package_price; //包装费
    public String order_status_tips; // 派送中的时候，有提示
    public String pay_time;// 0未支付 非0已支付的支付时间
    public String contact;// 联系人",
    public String photo;// 头像",
    public int online_pay;// 0支持 1不支援",
    public String staff_id;// 配送员id",
    public String clientip;// ip",
    public String mobile;// 电话",
    public String closed;// 0，关闭，1，订单取消",
    public String pei_type;// 配送方式，0自己 非0第 第三方配送",
    public int pay_status;// 1为已支付0为未支付
    public int order_status;// 订单状态",
    public String trade_no;// 支付单号",
    public String pwc_time; //顾客取消订单：有取消时间 商家接单：有接单时间 商家拒绝： 有拒绝时 间 信息“未知原因”
    public String wc_time; //顾客：有确认收货时间 商家：有配送完成时间
    public String pcancel_time;//订单产生第二个24 小时后：有平台取消时 间 信息“订单产生超过2天，无人接单”
    public String pks_time;//配送中：有配送中时间
    public String receive_time; //配送完成：有配送完成时间 信息“您的订单，已配送完成，祝 您用餐愉快！可以进入我的➔我 的订单，为商家评价哟”

    public int shop_id;// 商家id",
    public int sales;
    public String orderby;// "最新订单排序",
    public String dateline;
    public String intro;// "介绍个性呢？",
    public int product_id;
    public String hongbao;// "可以使用的红包",,
    public String pay_code;//;:〃“符号+商家+“-"+订单号",
    public int sale_type;//限时产品营销类型  0正常1折扣2减价
    public int sale_sku;//营销规格ID
    public int sale_count; //销售数量
    public String sendtime;// "预定时间
    /**
     * A single Shop here, while Data holds a list.
     */
    public Shop shop;

    public List<ProductInfo> products; //订单产品信息
    public List<Logs> logs; //订单信息

    public Staff staff;
}
