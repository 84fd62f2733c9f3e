/*
 * Plain stand-in for AMap's location SDK (com.amap.api.location), standing for the device's
 * position: each startLocation answers one fix, asynchronously on the main
 * thread. The position and the city come from the system properties "amap.lat", "amap.lng" and
 * "amap.city" (defaults: 30.2722, 120.1632, 杭州市, by Wulin Square, among the places of
 * stubs/amap-places.json).
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private AMapLocationListener listener;
    private AMapLocationClientOption option;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void startLocation() {
        final AMapLocation location = new AMapLocation(
                Double.parseDouble(System.getProperty("amap.lat", "30.2722")),
                Double.parseDouble(System.getProperty("amap.lng", "120.1632")),
                System.getProperty("amap.city", "杭州市"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    /** A fix already asked for is still answered unless onDestroy drops the listener. */
    public void stopLocation() {
    }

    public void onDestroy() {
        listener = null;
    }
}
