package com.raldebex.waimai.model;

/**
 * Category entry; cate_id is an int here but a String in DataInfos.
 */
public class Cate {
    public String title;
    public int cate_id;
}
