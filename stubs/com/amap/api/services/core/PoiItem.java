/*
 * Working replacement for AMap's search SDK (com.amap.api.services), written from the app's
 * callers: a place of the places file (title, address as snippet, position).
 */
package com.amap.api.services.core;

public class PoiItem {

    private final String title;
    private final String snippet;
    private final LatLonPoint latLonPoint;
    /** The place's city, used by the keyword search. */
    final String city;

    PoiItem(String title, String snippet, LatLonPoint latLonPoint, String city) {
        this.title = title;
        this.snippet = snippet;
        this.latLonPoint = latLonPoint;
        this.city = city;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
