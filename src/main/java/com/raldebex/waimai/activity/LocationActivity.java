/*
 * Lets the user pick a delivery location in one of three ways and writes the choice into Global
 * before closing. The three ways are a saved address from the member/addr list (shown only when
 * logged in), a one-shot AMap device fix turned into its nearest POI by reverse geocoding, or a
 * keyword POI search in Global.city typed into search_view. Each selection path sets Global.road,
 * Global.lat, Global.lng and Global.SHOPCART_REFRESH, then calls finish(); the device-fix path
 * also sets Global.mylat and Global.mylng. Focus on search_view swaps the normal panel for the
 * search list, and each non-blank edit starts a new search whose results land in poiItems2, which
 * the search list's click handler indexes.
 */
package com.raldebex.waimai.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.LocationAdapter;
import com.raldebex.waimai.adapter.PointAdapter;
import com.raldebex.waimai.model.AccountInfo;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.ToastUtil;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;
import com.raldebex.waimai.widget.ListViewForScrollView;
import com.raldebex.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LocationActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, TextWatcher {

    private ImageView title_back;
    private EditText search_view;
    private ImageView cancleView;
    TextView mAddrTv;
    private ImageView mAddressIv;
    TextView mAddressTv;
    LinearLayout mAddressLl;
    private ImageView search;
    private PoiResult poiResult; // poi返回的结果
    private PoiSearch.Query query1;
    private PoiSearch.Query query2;
    private List<PoiItem> poiItems1;// poi数据
    private List<PoiItem> poiItems2;// poi数据
    ListViewForScrollView mListView;
    LocationAdapter locationAdapter;
    private PointAdapter adapter;
    /**
     * Reset to 0 by every search, so only the first page is ever requested.
     */
    private int currentPage = 0;// 当前页面，从0开始计数
    ListViewForScrollView mSearchLv;
    LinearLayout mNormalLl;
    TextView quxiao;
    /**
     * Starts empty and is replaced by the server list in requestAddress; the saved-address click
     * handler indexes it by row position.
     */
    List<Data> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);
        title_back = (ImageView) findViewById(R.id.title_back);
        search_view = (EditText) findViewById(R.id.search_view);
        mListView = (ListViewForScrollView) findViewById(R.id.location_listview);
        mSearchLv = (ListViewForScrollView) findViewById(R.id.location_search);
        cancleView = (ImageView) findViewById(R.id.title_right_cancle);
        mNormalLl = (LinearLayout) findViewById(R.id.normal_ll);
        mAddressLl = (LinearLayout) findViewById(R.id.location_address_ll);
        quxiao = (TextView) findViewById(R.id.quxiao);
        mAddressTv = (TextView) findViewById(R.id.location_address_tv);
        mAddressIv = (ImageView) findViewById(R.id.location_address_pic);
        mAddrTv = (TextView) findViewById(R.id.location_address);

        // Saved addresses need a login, so the list and its heading are only shown and fetched for
        // a logged-in account.
        if (AccountInfo.getInstance().isLogin()) {
            mAddrTv.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);
            requestAddress();
        } else {
            mAddrTv.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
        search_view.setOnFocusChangeListener(this);
        search_view.addTextChangedListener(this);
        adapter = new PointAdapter(this);
        // The client is configured here but only started when the current-address row is clicked.
        mLocationOption = new AMapLocationClientOption();
        mlocationClient = new AMapLocationClient(this);
        mLocationListener = new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                //逆地址解析
                GeocodeSearch geocoderSearch = new GeocodeSearch(LocationActivity.this);
                // Only the fix's latitude and longitude feed the reverse geocode; the address
                // returned with the fix is not read.
                LatLonPoint latLonPoint = new LatLonPoint(aMapLocation.getLatitude(),aMapLocation.getLongitude());
                // Asks for addresses and POIs within 200 metres of the fix, with the point given
                // in AMap's own coordinate type.
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                        "autonavi");
                geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                        // Only rCode 0 is handled; any other code, or an empty POI list, leaves
                        // the screen open with no message.
                        if (rCode == 0) {
                            List<PoiItem> poiItems = result.getRegeocodeAddress().getPois();
                            if (poiItems == null || poiItems.isEmpty()) {
                                return;
                            }
                            // The first POI is taken as the user's position; its title replaces
                            // the placeholder text and the icon is hidden.
                            mAddressTv.setText(poiItems.get(0).getTitle());
                            mAddressIv.setVisibility(View.GONE);
                            // Concatenating with "" turns the title and coordinates into the
                            // strings Global keeps for road, lat and lng.
                            Global.road = "" + poiItems.get(0).getTitle();
                            Global.lat = "" + poiItems.get(0).getLatLonPoint().getLatitude();
                            Global.lng = "" + poiItems.get(0).getLatLonPoint().getLongitude();
                            Global.mylat = poiItems.get(0).getLatLonPoint().getLatitude();
                            Global.mylng = poiItems.get(0).getLatLonPoint().getLongitude();
                            Global.SHOPCART_REFRESH = true;
                            finish();
                        }

                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                    }
                });
                // Runs asynchronously; the result arrives in onRegeocodeSearched above.
                geocoderSearch.getFromLocationAsyn(query);
            }
        };
        // The listener must be attached before startLocation is called, or the fix would be
        // delivered to no one.
        mlocationClient.setLocationListener(mLocationListener);
        //设置高精度定位模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置返回地址信息
        mLocationOption.setNeedAddress(true);
        //设置只定位一次
        mLocationOption.setOnceLocation(true);
        //设置强制刷新WIFI
        mLocationOption.setWifiActiveScan(true);
        //设置不允许模拟位置
        mLocationOption.setMockEnable(false);
        mlocationClient.setLocationOption(mLocationOption);
        mAddressLl.setOnClickListener(this);
        title_back.setOnClickListener(this);
        cancleView.setOnClickListener(this);
        quxiao.setOnClickListener(this);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes datas, the same list handed to LocationAdapter, so rows and
                // entries line up. The road is addr followed by house with no separator. For
                // example, "Main St 5" and "Room 3" become "Main St 5Room 3". Lat and lng are
                // copied as the server's strings, and mylat/mylng are left unchanged on this path.
                Global.road = datas.get(position).addr + datas.get(position).house;
                Global.SHOPCART_REFRESH = true;
                Global.lat = datas.get(position).lat;
                Global.lng = datas.get(position).lng;
                finish();
            }
        });
        mSearchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // poiItems2 is the list last passed to the adapter by doSearchQuery2, so the
                // clicked row matches the POI read here.
                Global.road = "" + poiItems2.get(position).getTitle();
                Global.SHOPCART_REFRESH = true;
                Global.lat = "" + poiItems2.get(position).getLatLonPoint().getLatitude();
                Global.lng = "" + poiItems2.get(position).getLatLonPoint().getLongitude();
                finish();
            }
        });

    }

    /**
     * Fetches the logged-in member's saved addresses with the current token and city. On error "0"
     * it replaces datas and gives the list a new adapter; any other reply or a network failure
     * shows the data-fetch error. The cookie is stored only if none has been saved yet.
     */
    private void requestAddress() {
        ApiModule.apiService().requestData("member/addr", Global.CUSTOM,
                Global.ANDROID, "1.0", Global.token, Global.city_id, new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        // 尚未保存cookie时保存
                        if (WaiMaiApplication.cookieStore == null) {
                            WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        }
                        ProgressHUD.dismiss();
                        if (jhRepo.error.equals("0")) {
                            datas = jhRepo.data.items;
                            locationAdapter = new LocationAdapter(LocationActivity.this, datas);
                            mListView.setAdapter(locationAdapter);
                        } else {
                            ProgressHUD.showErrorMessage(LocationActivity.this, getString(R.string.数据获取失败));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ProgressHUD.dismiss();
                        ProgressHUD.showErrorMessage(LocationActivity.this, getString(R.string.数据获取失败));
                    }
                });
    }


    /**
     * Declared after the methods but assigned in onCreate before any click can use them.
     */
    private AMapLocationClient mlocationClient =null;
    public AMapLocationListener mLocationListener;
    public AMapLocationClientOption mLocationOption =null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any fix in progress and releases the client.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.quxiao:
                // Clearing the text fires beforeTextChanged, which shows cancleView.
                // afterTextChanged then sees an empty string and starts no search. clearFocus
                // triggers onFocusChange(false), which restores the normal panel and hides both
                // buttons.
                search_view.setText("");
                quxiao.setVisibility(View.GONE);
                search_view.clearFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(search_view.getWindowToken(), 0);
                }
                break;
            case R.id.title_right_cancle:
                // setText("") fires beforeTextChanged, which hides quxiao and shows cancleView, so
                // the next two lines reverse that on purpose. Removing the adapter empties the
                // results list but leaves it visible.
                search_view.setText("");
                cancleView.setVisibility(View.GONE);
                quxiao.setVisibility(View.VISIBLE);
                mSearchLv.setAdapter(null);
                break;
            case R.id.location_address_ll:
                // Starts a single fix; the result reaches mLocationListener and then the reverse
                // geocode.
                mlocationClient.startLocation();
                break;
        }
    }
    //获取焦点变化
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus hides the normal panel so the search list has the space; losing it
        // restores the panel and hides both clear controls.
        if (hasFocus) {
            mNormalLl.setVisibility(View.GONE);
            quxiao.setVisibility(View.VISIBLE);

        } else {
            mNormalLl.setVisibility(View.VISIBLE);
            quxiao.setVisibility(View.GONE);
            cancleView.setVisibility(View.GONE);
        }
    }

    /**
     * 搜索Poi查询
     */
    protected void doSearchQuery2(String kds) {
        // Each call builds a new query2 for page 0 with ten results per page, so at most ten POIs
        // are listed.
        currentPage = 0;
        // The search is limited to Global.city.
        query2 = new PoiSearch.Query(kds, "", Global.city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
        query2.setPageSize(10);// 设置每页最多返回多少条poiitem
        query2.setPageNum(currentPage);// 设置查第一页

        PoiSearch poiSearch2 = new PoiSearch(this, query2);

        poiSearch2.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {

            @Override
            public void onPoiSearched(PoiResult result, int rCode) {
                if (rCode == 0) {
                    if (result != null && result.getQuery() != null) {// 搜索poi的结果

                        // query2 is replaced on every keystroke, so only the reply to the newest
                        // query is shown. Typing "ab" quickly sends "a" then "ab"; if the "a"
                        // reply comes back last it no longer equals query2 and is dropped.
                        if (result.getQuery().equals(query2)) {// 是否是同一条
                            poiResult = result;
                            poiItems2 = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
                            poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
                            // An empty page clears the list and shows the no-result message
                            // instead.
                            if (poiItems2 != null && poiItems2.size() > 0) {
                                mSearchLv.setVisibility(View.VISIBLE);
                                mSearchLv.setAdapter(adapter);
                                adapter.setItem(poiItems2);
                                adapter.notifyDataSetChanged();
                            } else {
                                mSearchLv.setAdapter(null);
                                ToastUtil.show(LocationActivity.this,
                                        R.string.no_result);
                            }
                        }
                    } else {
                        ToastUtil.show(LocationActivity.this, R.string.no_result);
                    }
                } else if (rCode == 27) {
                    ToastUtil.show(LocationActivity.this,
                            R.string.error_network);
                } else if (rCode == 32) {
                    ToastUtil.show(LocationActivity.this, R.string.error_key);
                } else {
                    ToastUtil.show(LocationActivity.this,
                            getString(R.string.error_other) + rCode);
                }

            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });

        poiSearch2.searchPOIAsyn();// 异步搜索

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Fires on every change, including setText calls from onClick, which is why those callers
        // set the visibility again afterwards.
        quxiao.setVisibility(View.GONE);
        cancleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only or empty text starts no search, so clearing the box leaves the last
        // results in the adapter.
        String newTXT = s.toString().trim();
        if (!"".equals(newTXT)) {
            doSearchQuery2(newTXT);
        }

    }
}
