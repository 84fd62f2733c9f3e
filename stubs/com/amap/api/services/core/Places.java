/*
 * Working replacement for AMap's search SDK (com.amap.api.services), written from the app's
 * callers: the places that the geocoder and the POI search answer from, instead of AMap's
 * servers. They are read once from a JSON file whose path is the system property "amap.places"
 * (default "stubs/amap-places.json", relative to the working directory): an array of
 * {"title", "snippet", "lat", "lng", "city"}.
 */
package com.amap.api.services.core;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {

    /** How many of the nearest places a reverse geocoding gives when none is within the radius. */
    private static final int NEAREST_COUNT = 5;
    private static final double EARTH_RADIUS_METERS = 6371000;

    private static List<PoiItem> places;

    private Places() {
    }

    /** JSON shape of one place in the file. */
    private static class Place {
        String title;
        String snippet;
        double lat;
        double lng;
        String city;
    }

    private static synchronized List<PoiItem> all() {
        if (places == null) {
            String path = System.getProperty("amap.places", "stubs/amap-places.json");
            Place[] read;
            try (Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8")) {
                read = new Gson().fromJson(reader, Place[].class);
            } catch (IOException e) {
                throw new IllegalStateException("AMap places file not readable: " + path, e);
            }
            List<PoiItem> items = new ArrayList<PoiItem>();
            for (Place place : read) {
                items.add(new PoiItem(place.title, place.snippet,
                        new LatLonPoint(place.lat, place.lng), place.city));
            }
            places = items;
        }
        return places;
    }

    /**
     * The places within radius meters of point, nearest first; when there is none, the
     * NEAREST_COUNT nearest places.
     */
    public static List<PoiItem> nearby(final LatLonPoint point, float radius) {
        List<PoiItem> sorted = new ArrayList<PoiItem>(all());
        Collections.sort(sorted, new Comparator<PoiItem>() {
            @Override
            public int compare(PoiItem a, PoiItem b) {
                return Double.compare(distance(point, a.getLatLonPoint()), distance(point, b.getLatLonPoint()));
            }
        });
        List<PoiItem> within = new ArrayList<PoiItem>();
        for (PoiItem item : sorted) {
            if (distance(point, item.getLatLonPoint()) <= radius) {
                within.add(item);
            }
        }
        if (within.isEmpty()) {
            return new ArrayList<PoiItem>(sorted.subList(0, Math.min(NEAREST_COUNT, sorted.size())));
        }
        return within;
    }

    /** The places whose title or snippet contains keyword, in city unless city is empty. */
    public static List<PoiItem> search(String keyword, String city) {
        List<PoiItem> found = new ArrayList<PoiItem>();
        for (PoiItem item : all()) {
            boolean inCity = city == null || city.isEmpty() || city.equals(item.city);
            boolean matches = item.getTitle().contains(keyword)
                    || (item.getSnippet() != null && item.getSnippet().contains(keyword));
            if (inCity && matches) {
                found.add(item);
            }
        }
        return found;
    }

    /** Great-circle distance in meters. */
    private static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(h));
    }
}
