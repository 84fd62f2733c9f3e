/*
 * Values held in DataInfos.cfg: five start_ and add prices and sizes, all Strings.
 */
package com.raldebex.waimai.model;

public class PaotuiInfo {

    public String start_km;
    public String start_kg;
    public String start_price;
    public String addkg_price;
    public String addkm_price;
}
