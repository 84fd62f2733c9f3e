package com.brivevel.waimai.model;

/**
 * Category entry holding a display title and a numeric id.
 */
public class Cate {
    public String title;
    public int cate_id;
}
