package com.brivevel.waimai.utils;

import com.brivevel.waimai.model.JHApiService;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * The same service built against WeChat's OAuth base URL, for its access_token, refresh_token and
 * userinfo calls, which reply with WechatRepo.
 */
public class WechatModel {
    private static final String ENDPOINT = "https://api.weixin.qq.com/sns/oauth2";
    private static JHApiService apiService;

    public static JHApiService apiService() {
        if (apiService == null) {
            apiService = new RestAdapter.Builder()
                    .setEndpoint(ENDPOINT)
                    .setClient(new OkClient(new OkHttpClient()))
                    .setConverter(new GsonConverter(new Gson()))
                    .build()
                    .create(JHApiService.class);
        }
        return apiService;
    }
}
