/*
 * Common reply envelope: error "0" marks success, with message and a DataInfos payload.
 */
package com.raldebex.waimai.model;

public class JHRepo  {

    public String error;
    public String message;
    public DataInfos data;
}
