/*
 * Serializable order record used in DataInfos.order and in ShopCache lists. It combines totals,
 * status, shop, product lines, logs and staff.
 */
package com.raldebex.waimai.model;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
    public String order_id;
    public String amount;
    public String contact;
    public String mobile;
    /**
     * price and totalprice are floats, while amount is a String, so the reply's amount value is
     * kept as text.
     */
    public float price;
    public int pay_status;
    public String order_status_tips;
    public String addr;
    public int product_id;
    public int sales;
    public Shop shop;
    public String photo;
    public String title;
    public int order_status;
    public List<ProductInfo> products;
    public String clientip;
    public String dateline;
    public List<Logs> logs;
    public int number;
    public String trade_no;
    public String pay_code;
    public int shop_id;
    public int sale_type;
    public int sale_sku;
    public int sale_count;
    public String intro;
    public String orderby;
    public String sendtime;
    public float totalprice;
    public float package_price;
    public String pei_type;
    public String hongbao;
    public Staff staff;
    public String pay_time;
    public String closed;
    public String staff_id;
    public int online_pay;


    /**
     * The five *_time fields are separate Strings, each filled only when the reply carries its
     * key.
     */
    public String receive_time;
    public String pwc_time;
    public String wc_time;
    public String pks_time;
    public String pcancel_time;
}
