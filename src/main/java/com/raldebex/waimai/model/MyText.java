/*
 * Holder for a mobile number and its sms_code, both Strings.
 */
package com.raldebex.waimai.model;

public class MyText {

    public String mobile;
    public String sms_code;
}
