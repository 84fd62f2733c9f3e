/*
 * Serializable category entry pairing a title with its int cate_id.
 */
package com.raldebex.waimai.model;

import java.io.Serializable;

public class Cate implements Serializable {
    public String title;
    public int cate_id;
}
