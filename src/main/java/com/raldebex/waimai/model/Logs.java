/*
 * Serializable log entry on orders and Data; every field, ids included, is a String.
 */
package com.raldebex.waimai.model;

import java.io.Serializable;

public class Logs implements Serializable {

    public String mobile;
    public String paotui_id;
    public String dateline;
    public String from;
    public String type;
    public String log;
    public String log_id;
    public String order_id;
}
