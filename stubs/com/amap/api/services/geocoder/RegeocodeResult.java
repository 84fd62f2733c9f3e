/*
 * Working replacement for AMap's search SDK (com.amap.api.services), written from the app's
 * callers: the answer of a reverse geocoding.
 */
package com.amap.api.services.geocoder;

public class RegeocodeResult {

    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
