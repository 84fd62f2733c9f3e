/*
 * Retrofit interface for the app's HTTP calls. Each method runs asynchronously and reports through
 * its Callback. requestData and requestNeedData both form-post to /api.php, with the endpoint name
 * in API plus client, version, token and city fields. requestNeedData also sends a JSON string in
 * data, as ToCompleteFragment does for order/items. The other three methods post to token and
 * user-info paths and parse the reply into WechatRepo.
 */
package com.brivevel.waimai.model;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

public interface JHApiService {

    @FormUrlEncoded
    @POST("/api.php")
    void requestData(@Field("API") String API,
                     @Field("CLIENT_API") String CLIENT_API,
                     @Field("CLIENT_OS") String CLIENT_OS,
                     @Field("CLIENT_VAR") String CLIENT_VAR,
                     @Field("TOKEN") String TOKEN,
                     @Field("CITY_ID") String CITY_ID,
                     Callback<JHRepo> repo);

    @FormUrlEncoded
    @POST("/api.php")
    void requestNeedData(@Field("API") String API,
                         @Field("CLIENT_API") String CLIENT_API,
                         @Field("CLIENT_OS") String CLIENT_OS,
                         @Field("CLIENT_VAR") String CLIENT_VAR,
                         @Field("TOKEN") String TOKEN,
                         @Field("CITY_ID") String CITY_ID,
                         @Field("data") String data,
                         Callback<JHRepo> repo);

    //===================================wechat
    @FormUrlEncoded
    @POST("/access_token")
    void requestAccessWechat(@Field("appid") String appid,
                             @Field("secret") String secret,
                             @Field("code") String code,
                             @Field("grant_type") String grant_type,
                             Callback<WechatRepo> repo);

    @FormUrlEncoded
    @POST("/refresh_token")
    void requestRefresWechat(@Field("appid") String appid,
                             @Field("grant_type") String grant_type,
                             @Field("refresh_token") String refresh_token,
                             Callback<WechatRepo> repo);

    @FormUrlEncoded
    @POST("/userinfo")
    void requestUserInfo(@Field("access_token") String access_token,
                            @Field("openid") String openid,
                            Callback<WechatRepo> repo);

}
