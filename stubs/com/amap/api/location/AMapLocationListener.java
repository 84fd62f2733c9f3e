/*
 * Plain stand-in for AMap's location SDK (com.amap.api.location), standing for the device's
 * position: receives the fix.
 */
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
