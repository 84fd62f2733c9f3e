/*
 * Every field is kept as text, so numeric values such as expires_in have to be parsed before use.
 */
package com.brivevel.waimai.model;

/**
 * Reply of WeChat's OAuth calls.
 */
public class WechatRepo {
    public String access_token;
    public String expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
    public String nickname;
    public String headimgurl;
    public String errcode;
    public String errmsg;
}
