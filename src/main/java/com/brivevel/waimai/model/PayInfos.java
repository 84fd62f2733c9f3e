/*
 * Payment response wrapper whose data holds an Alipay record instead of DataInfos.
 */
package com.brivevel.waimai.model;

public class PayInfos {
    public String error; //;:"0成功 非01错误成功的时候返回数据
    public String message; //;:"错误message",
    public Alipay data;
}
