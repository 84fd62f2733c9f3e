/*
 * Photo entry listed in Data.photos, with photo and dateline Strings and int ids.
 */
package com.raldebex.waimai.model;

public class PhotoInfo {

    public String photo;
    public String dateline;
    public int photo_id;
    public int comment_id;
}
