/*
 * Saved address record: contact, mobile, house, coordinates and is_default, all kept as Strings.
 */
package com.raldebex.waimai.model;

public class AddressDetail {

    public String addr;
    public String uid;
    public String contact;
    public String mobile;
    public String addr_id;
    public String lng;
    public String lat;
    public String house;

    public String is_default;
}
