/*
 * Builds one Retrofit service for the app server on first use and returns that same instance
 * afterwards. Gson turns JSON replies into the model types.
 */
package com.brivevel.waimai.utils;

import com.brivevel.waimai.model.JHApiService;
import com.google.gson.Gson;
import com.squareup.okhttp.OkHttpClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * The app server's api.php service. Replies arrive on the main thread; the session cookie kept in
 * WaiMaiApplication.cookieStore goes back with every request.
 */
public class ApiModule {
    private static final String ENDPOINT = "http://waimai.example";
    private static JHApiService apiService;

    public static JHApiService apiService() {
        // The service is built only once, so the endpoint, client and converter are fixed at first
        // use.
        if (apiService == null) {
            apiService = new RestAdapter.Builder()
                    .setEndpoint(ENDPOINT)
                    .setClient(new OkClient(new OkHttpClient()))
                    .setConverter(new GsonConverter(new Gson()))
                    .setRequestInterceptor(new RequestInterceptor() {
                        @Override
                        public void intercept(RequestFacade request) {
                            // This check runs for each request, so a cookie stored after the
                            // service was built is still sent. Nothing is added while no cookie is
                            // stored.
                            if (WaiMaiApplication.cookieStore != null) {
                                request.addHeader("Cookie", WaiMaiApplication.cookieStore);
                            }
                        }
                    })
                    .build()
                    .create(JHApiService.class);
        }
        return apiService;
    }
}
