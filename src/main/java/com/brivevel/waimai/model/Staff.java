package com.brivevel.waimai.model;

import java.io.Serializable;

/**
 * The courier of an order.
 */
public class Staff implements Serializable {
    public String mobile; //;:"配送员手机号"
}
