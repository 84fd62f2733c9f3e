/*
 * Common response wrapper holding an error code string, a message and the payload.
 */
package com.brivevel.waimai.model;

public class JHRepo {
    public DataInfos data;
    public String error; //;:"0成功 非01错误成功的时候返回数据
    public String message; //;:"错误message",
}
