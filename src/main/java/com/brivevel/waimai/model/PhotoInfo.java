/*
 * Photo entry with its photo string, photo and comment ids, and dateline. Data.photos lists these.
 */
package com.brivevel.waimai.model;

public class PhotoInfo {
    public String photo;
    public int photo_id;
    public int comment_id;
    public String dateline;
}
