/*
 * Working replacement for AMap's search SDK (com.amap.api.services), written from the app's
 * callers: one page of a keyword search, with the query that asked for it.
 */
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiResult {

    private final PoiSearch.Query query;
    private final ArrayList<PoiItem> pois;

    PoiResult(PoiSearch.Query query, ArrayList<PoiItem> pois) {
        this.query = query;
        this.pois = pois;
    }

    public PoiSearch.Query getQuery() {
        return query;
    }

    public ArrayList<PoiItem> getPois() {
        return pois;
    }

    /** Other cities holding the keyword; the places file has one city, so there are none. */
    public List<String> getSearchSuggestionCitys() {
        return new ArrayList<String>();
    }
}
