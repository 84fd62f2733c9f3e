/*
 * Working replacement for AMap's search SDK (com.amap.api.services), written from the app's
 * callers: a reverse-geocoding request: a point and a radius in meters.
 * latLonType names the coordinate system ("autonavi" or "gps"); the places file uses one, so it is
 * kept but not used.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    final LatLonPoint point;
    final float radius;
    final String latLonType;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
        this.latLonType = latLonType;
    }
}
