package com.raldebex.waimai.model;

/**
 * One log entry of an order; every field, ids included, is a String.
 */
public class Logs {

    public String mobile;
    public String paotui_id;
    public String dateline;
    public String from;
    public String type;
    public String log;
    public String log_id;
    public String order_id;
}
