/*
 * Holds a mobile number and an SMS code, both as strings.
 */
package com.brivevel.waimai.model;

public class MyText {
    public String sms_code;
    public String mobile;
}
