/*
 * Plain holder for one delivery address from the API, with coordinates and flags kept as strings.
 */
package com.brivevel.waimai.model;

public class AddressDetail {
    public String addr;
    public String lng;
    public String lat;
    public String house;
    public String contact;
    public String addr_id;
    public String mobile;
    public String uid;
    public String is_default;
}
