/*
 * Reply envelope like JHRepo, except that its data is parsed as an Alipay object.
 */
package com.raldebex.waimai.model;

public class PayInfos {

    public String error;
    public Alipay data;
    public String message;


}
