/*
 * Fills one place list from two asynchronous AMap requests: a reverse geocode of Global.mylat and
 * Global.mylng when the screen opens, and a keyword search in Global.city each time the search
 * button is pressed. Both replies go through show, which stores the list in poiItems and hands the
 * same list to PointAdapter. Because of this, a row position indexes poiItems directly.
 * onItemClick reads that list to build the result Intent. Each new reply replaces the whole list.
 */
package com.brivevel.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.PointAdapter;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.ToastUtil;

import java.util.List;

/**
 * The place picker of the address form and the errand form. It lists the places near the user and
 * searches places by keyword in the current city. A pick answers resultCode 1 with Title, Snippet,
 * lat and lng, and echoes the table extra the caller gave.
 */
public class MapActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private EditText mSearchEt;
    private TextView mEmptyTv;
    private PointAdapter adapter;
    /**
     * The last list passed to show, and the list that row positions index into; null until a reply
     * arrives.
     */
    private List<PoiItem> poiItems;
    /**
     * The most recent keyword query; onPoiSearched compares each reply's query with it, so a reply
     * to an older search that arrives after a newer one was sent is ignored.
     */
    private PoiSearch.Query query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        ((TextView) findViewById(R.id.title_name)).setText(R.string.收货地址);
        mSearchEt = (EditText) findViewById(R.id.search_edit);
        // Prefills the search box with the caller's "result" extra.
        mSearchEt.setText(getIntent().getStringExtra("result"));
        mEmptyTv = (TextView) findViewById(R.id.search_empty);
        ListView listView = (ListView) findViewById(R.id.search_listview);
        adapter = new PointAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.title_back).setOnClickListener(this);
        findViewById(R.id.search_button).setOnClickListener(this);

        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // rCode 0 counts as success; any other code is appended to the generic error text,
                // so the user sees the number.
                if (rCode == 0) {
                    show(result.getRegeocodeAddress().getPois());
                } else {
                    ToastUtil.show(MapActivity.this, getString(R.string.error_other) + rCode);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        });
        // Radius 200 around the user's position held in Global, in AMap coordinates; the reply
        // arrives in onRegeocodeSearched above.
        geocodeSearch.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(Global.mylat, Global.mylng), 200, GeocodeSearch.AMAP));
    }

    private void show(List<PoiItem> items) {
        poiItems = items;
        // The empty label shows for a null or empty list, so a search with no hits also clears the
        // earlier results from view.
        mEmptyTv.setVisibility(items == null || items.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.setItem(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.search_button:
                // The category string is empty, so only the trimmed keyword and the current city
                // narrow the search; only the first page of ten results is requested.
                query = new PoiSearch.Query(mSearchEt.getText().toString().trim(), "", Global.city);
                query.setPageSize(10);
                query.setPageNum(0);
                PoiSearch poiSearch = new PoiSearch(this, query);
                poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                    @Override
                    public void onPoiSearched(PoiResult result, int rCode) {
                        if (rCode != 0) {
                            ToastUtil.show(MapActivity.this, getString(R.string.error_other) + rCode);
                        } else if (result.getQuery().equals(query)) {
                            show(result.getPois());
                        }
                    }

                    @Override
                    public void onPoiItemSearched(PoiItem item, int rCode) {
                    }
                });
                poiSearch.searchPOIAsyn();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the same list the adapter shows, because show sets both together.
        PoiItem item = poiItems.get(position);
        Intent intent = new Intent();
        intent.putExtra("Title", item.getTitle());
        intent.putExtra("Snippet", item.getSnippet());
        intent.putExtra("lat", item.getLatLonPoint().getLatitude());
        intent.putExtra("lng", item.getLatLonPoint().getLongitude());
        intent.putExtra("table", getIntent().getStringExtra("table"));
        // The result code is 1, not RESULT_OK (which is -1), so callers must test for 1.
        setResult(1, intent);
        finish();
    }
}
