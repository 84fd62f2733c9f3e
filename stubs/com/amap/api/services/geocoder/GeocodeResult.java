/*
 * Working replacement for AMap's search SDK (com.amap.api.services), written from the app's
 * callers: the answer of a forward geocoding, which the app never asks for (it appears only in
 * GeocodeSearch.OnGeocodeSearchListener).
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
