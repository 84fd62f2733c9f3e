/*
 * Five price settings held as strings. DataInfos.cfg carries one.
 */
package com.brivevel.waimai.model;

public class PaotuiInfo {
    public String addkg_price;
    public String addkm_price;
    public String start_kg;
    public String start_km;
    public String start_price;
}
