/*
 * Working replacement for AMap's search SDK (com.amap.api.services), written from the app's
 * callers: reverse geocoding over the places file (see core.Places): the
 * places within the query's radius, nearest first, or the nearest ones when none is within it.
 * It answers asynchronously on the main thread with rCode 0 (the old SDK's "ok"; it also named
 * 27 for a network error and 32 for a bad key, which cannot happen here).
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    RegeocodeAddress address = new RegeocodeAddress(Places.nearby(query.point, query.radius));
                    listener.onRegeocodeSearched(new RegeocodeResult(address), 0);
                }
            }
        });
    }
}
