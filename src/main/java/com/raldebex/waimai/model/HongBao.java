/*
 * Record held in DataInfos.hongbao; every field, amounts and ids included, is a String.
 */
package com.raldebex.waimai.model;

public class HongBao {

    public String amount;
    public String min_amount;
    public String order_id;
    public String type;
    public String ltime;
    public String stime;
    public String hongbao_id;
    public String used_time;
    public String uid;
}
