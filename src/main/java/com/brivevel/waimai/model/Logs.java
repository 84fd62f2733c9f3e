/*
 * Serializable log entry, received as lists inside Data, DataInfos and Order.
 */
package com.brivevel.waimai.model;

import java.io.Serializable;

public class Logs implements Serializable {
    public String dateline;
    public String log; //;: 状态列表：已支付，接单中，派送中，已完成
    public String log_id;
    public String paotui_id;//;: 预备跑腿订单信息
    public String from;//;: 跑腿订单信息
    public String mobile;//;: 跑腿订单信息
    public String order_id;
    public String type;
}
