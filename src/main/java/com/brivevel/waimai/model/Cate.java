/*
 * Serializable category holding a title and a numeric id.
 */
package com.brivevel.waimai.model;

import java.io.Serializable;

public class Cate implements Serializable {
    public String title;
    public int cate_id;
}
