/*
 * Coupon record in which every value, amounts and times included, arrives as a string.
 */
package com.brivevel.waimai.model;

public class HongBao {
    public String hongbao_id;//": "自增ID，主键",
    public String uid;//": "用户ID",
    public String type;//: "0可以使用，1已经使用，2过期失效",
    public String amount;
    public String order_id;
    public String stime;
    public String ltime;
    public String used_time;
    public String min_amount;
}
