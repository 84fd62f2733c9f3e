/*
 * Plain stand-in for AMap's location SDK (com.amap.api.location), standing for the device's
 * position: one location fix.
 */
package com.amap.api.location;

public class AMapLocation {

    private final double latitude;
    private final double longitude;
    private final String city;

    AMapLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    /** 0: the fix succeeded, which every fix of this stand-in does. */
    public int getErrorCode() {
        return 0;
    }
}
