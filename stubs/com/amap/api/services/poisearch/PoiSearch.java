/*
 * Working replacement for AMap's search SDK (com.amap.api.services), written from the app's
 * callers: keyword search over the places file (see core.Places): the
 * places whose title or address contains the keyword, in the query's city unless it is empty,
 * one page at a time (pages counted from 0). It answers asynchronously on the main thread with
 * rCode 0 (the old SDK's "ok"; it also named 27 for a network error and 32 for a bad key, which
 * cannot happen here).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {

        private final String keyword;
        private final String category;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;

        /** category: a POI type; the places file has none, so it is kept but not used. */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof Query)) {
                return false;
            }
            Query other = (Query) o;
            return pageSize == other.pageSize && pageNum == other.pageNum
                    && equal(keyword, other.keyword) && equal(category, other.category)
                    && equal(city, other.city);
        }

        @Override
        public int hashCode() {
            int hash = keyword != null ? keyword.hashCode() : 0;
            hash = 31 * hash + (category != null ? category.hashCode() : 0);
            hash = 31 * hash + (city != null ? city.hashCode() : 0);
            hash = 31 * hash + pageSize;
            return 31 * hash + pageNum;
        }

        private static boolean equal(String a, String b) {
            return a == null ? b == null : a.equals(b);
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                List<PoiItem> found = Places.search(query.keyword, query.city);
                int from = Math.min(query.pageNum * query.pageSize, found.size());
                int to = Math.min(from + query.pageSize, found.size());
                listener.onPoiSearched(new PoiResult(query, new ArrayList<PoiItem>(found.subList(from, to))), 0);
            }
        });
    }
}
