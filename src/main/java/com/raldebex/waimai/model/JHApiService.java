/*
 * Retrofit interface of form-encoded POSTs. Each method returns void and delivers the parsed reply
 * to its Callback, which on Android runs on the main thread. The JHRepo methods share one /api.php
 * path and pick the operation through the API form field. The last three use their own paths and
 * reply type.
 */
package com.raldebex.waimai.model;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface JHApiService {

    @FormUrlEncoded
    @POST("/api.php")
    void requestData(@Field("API") String api,
                     @Field("CLIENT_API") String clientApi,
                     @Field("CLIENT_OS") String clientOs,
                     @Field("CLIENT_VAR") String clientVa,
                     @Field("TOKEN") String token,
                     @Field("CITY_ID") String cityId,
                     Callback<JHRepo> cb);

    /**
     * Sends the same fields as requestData plus data, a JSON string. The order list, for example,
     * sends API order/items with data holding status "1" and page.
     */
    @FormUrlEncoded
    @POST("/api.php")
    void requestNeedData(@Field("API") String api,
                         @Field("CLIENT_API") String clientApi,
                         @Field("CLIENT_OS") String clientOs,
                         @Field("CLIENT_VAR") String clientVa,
                         @Field("TOKEN") String token,
                         @Field("CITY_ID") String cityId,
                         @Field("data") String data,
                         Callback<JHRepo> cb);

    @FormUrlEncoded
    @POST("/access_token")
    void requestAccessWechat(@Field("appid") String appid,
                             @Field("secret") String secret,
                             @Field("code") String code,
                             @Field("grant_type") String grant_type,
                             Callback<WechatRepo> cb);

    /**
     * Form field names, not Java parameter names, are what get sent: the third argument goes out
     * as refresh_token.
     */
    @FormUrlEncoded
    @POST("/refresh_token")
    void requestRefresWechat(@Field("appid") String appid,
                             @Field("grant_type") String grant_type,
                             @Field("refresh_token") String access_token,
                             Callback<WechatRepo> cb);

    /**
     * The first argument is sent as access_token and the second as openid.
     */
    @FormUrlEncoded
    @POST("/userinfo")
    void requestUserInfo(@Field("access_token") String appid,
                         @Field("openid") String grant_type,
                         Callback<WechatRepo> cb);
}
