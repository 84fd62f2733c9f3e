/*
 * Payment parameters from the server, every one kept as a string. The first group is used for an
 * Alipay request, and the second for a WeChat Pay call. PayInfos.data carries one of these.
 */
package com.brivevel.waimai.model;

public class Alipay {
    // Alipay
    public String body;
    public String subject;
    public String out_trade_no;
    public String total_fee;
    public String seller_id;
    public String _input_charset;
    public String partner;
    public String sign_type;
    public String sign;
    public String payment_type;
    public String service;
    public String notify_url;
    //wxpay
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String wxpackage;
}
