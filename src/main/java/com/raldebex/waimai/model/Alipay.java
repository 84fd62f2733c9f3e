/*
 * Payload of a PayInfos reply. A signing and order block comes first, then a second block of
 * appid, noncestr, partnerid, prepayid, wxpackage and timestamp; every value is a String.
 */
package com.raldebex.waimai.model;

public class Alipay {

    public String service;
    public String sign;
    public String body;
    public String sign_type;
    public String out_trade_no;
    public String total_fee;
    public String _input_charset;
    public String partner;
    public String seller_id;
    public String notify_url;
    public String subject;
    public String payment_type;

    public String appid;
    public String noncestr;
    public String partnerid;
    public String prepayid;
    public String wxpackage;
    public String timestamp;
}
