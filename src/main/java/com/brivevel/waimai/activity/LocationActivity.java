/*
 * Lets the user pick a delivery location and writes it into Global (road, lat, lng) before closing
 * the screen. There are three ways to pick: a saved address from the server list, which is loaded
 * only after login; a result of a keyword POI search; or the current-address row, which runs one
 * AMap location fix and then a reverse-geocode lookup. Each of these paths sets
 * Global.SHOPCART_REFRESH to true and calls finish(). Focus on the search box switches between the
 * normal layout and the search layout, and each non-blank edit starts a new POI search whose
 * results replace the search list.
 */
package com.brivevel.waimai.activity;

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
import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.LocationAdapter;
import com.brivevel.waimai.adapter.PointAdapter;
import com.brivevel.waimai.model.AccountInfo;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.ToastUtil;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;
import com.brivevel.waimai.widget.ListViewForScrollView;
import com.brivevel.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LocationActivity extends BaseActivity implements View.OnClickListener,View.OnFocusChangeListener,TextWatcher{
	private ImageView title_back,search,cancleView;
	private EditText search_view,editText;
	/**
	 * Set back to 0 by each search and passed as the page number, so only the first page of
	 * results is fetched.
	 */
	private int currentPage = 0;// 当前页面，从0开始计数
	private PoiResult poiResult;
	private PoiSearch.Query query1,query2;
	/**
	 * poiItems2 holds the last accepted search results; the search list's click handler indexes it
	 * by position, so it must be the same list the adapter shows.
	 */
	private List<PoiItem> poiItems1,poiItems2;
	private PointAdapter adapter;
	ListViewForScrollView mListView,mSearchLv;
	/**
	 * Starts empty and is replaced by the server response; clicks on mListView index into it by
	 * position.
	 */
	List<Data> datas = new ArrayList<Data>();
	LocationAdapter locationAdapter;
	TextView mAddressTv,mAddrTv,quxiao;
	LinearLayout mAddressLl,mNormalLl;
	private ImageView mAddressIv;
	private AMapLocationClient mlocationClient = null; 
	public AMapLocationClientOption mLocationOption = null;
	public AMapLocationListener mLocationListener;
	private AMapLocationListener mListener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		title_back=(ImageView) findViewById(R.id.title_back);
		search_view=(EditText) findViewById(R.id.search_view);
		mListView = (ListViewForScrollView) findViewById(R.id.location_listview);
		mSearchLv = (ListViewForScrollView) findViewById(R.id.location_search);
		cancleView=(ImageView) findViewById(R.id.title_right_cancle);
		mNormalLl=(LinearLayout) findViewById(R.id.normal_ll);
		mAddressLl=(LinearLayout) findViewById(R.id.location_address_ll);
		quxiao = (TextView) findViewById(R.id.quxiao);
		mAddressTv=(TextView) findViewById(R.id.location_address_tv);
		mAddressIv = (ImageView) findViewById(R.id.location_address_pic);
		mAddrTv = (TextView) findViewById(R.id.location_address);
		// Saved addresses are fetched only for logged-in users; otherwise the list and its label
		// stay hidden and datas stays empty.
		if(AccountInfo.getInstance().isLogin()){
			mAddrTv.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			requestAddress();
		}else{
			mAddrTv.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
		}
		search_view.setOnFocusChangeListener(this);
		search_view.addTextChangedListener(this);
		adapter = new PointAdapter(this);
		//定位
		mLocationOption = new AMapLocationClientOption();
		//初始化定位
		mlocationClient = new AMapLocationClient(this);
		//设置定位回调监听
		
		
		mLocationListener = new AMapLocationListener() {
			
			@Override
			public void onLocationChanged(AMapLocation amapLocation) {

				// Each successful location fix starts one reverse-geocode lookup. With
				// setOnceLocation(true), one tap on the current-address row gives one fix and one lookup.
				if (amapLocation.getErrorCode() != 0) {
					// A nonzero error code means the fix failed: the code is appended to the
					// generic error text, no lookup starts, and the screen stays open.
					ToastUtil.show(LocationActivity.this, getString(R.string.error_other) + amapLocation.getErrorCode());
					return;
				}
				GeocodeSearch geocoderSearch = new GeocodeSearch(LocationActivity.this);
				LatLonPoint point = new LatLonPoint(amapLocation.getLatitude(),
						amapLocation.getLongitude());
				// Looks up places within a 200 m radius of the fix; "autonavi" is the AMap
				// coordinate type passed with the query.
				RegeocodeQuery query = new RegeocodeQuery(point, 200, "autonavi");
				geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
					
					@Override
					public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
						// Only code 0 is handled; any other code leaves the screen open with no
						// message.
						if (rCode == 0) {
							List<PoiItem> poiItems = result.getRegeocodeAddress()
									.getPois();
							if (poiItems == null || poiItems.isEmpty()) {
								ToastUtil.show(LocationActivity.this,R.string.no_result);
								return;
							}
							// The first nearby POI becomes the chosen address; its coordinates go
							// to Global twice, as strings in lat/lng and as doubles in
							// mylat/mylng, e.g. latitude 31.2 is stored as "31.2" and as 31.2.
							mAddressTv.setText(poiItems.get(0).getTitle());
							mAddressIv.setVisibility(View.GONE);
							Global.road = poiItems.get(0).getTitle()+"";
							Global.lat = poiItems.get(0).getLatLonPoint().getLatitude()+"";
							Global.lng = poiItems.get(0).getLatLonPoint().getLongitude()+"";
							Global.mylat = poiItems.get(0).getLatLonPoint().getLatitude();
							Global.mylng=poiItems.get(0).getLatLonPoint().getLongitude();
							Global.SHOPCART_REFRESH=true;
							finish();
						}
					}
					
					@Override
					public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
						
					}
				});
				// 发起逆地理编码查询
				geocoderSearch.getFromLocationAsyn(query);
			}
		};

		
		
		//设置定位回调监听
		mlocationClient.setLocationListener(mLocationListener);
		// These options are applied here in onCreate, before any startLocation() call from
		// onClick; one-shot mode means each call delivers a single fix.
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		//设置是否返回地址信息
		mLocationOption.setNeedAddress(true);
		//设置是否只定位一次
		mLocationOption.setOnceLocation(true);
		//设置是否强制刷新WIFI
		mLocationOption.setWifiActiveScan(true);
		//设置是否允许模拟位置
		mLocationOption.setMockEnable(false);
		//给定位客户端对象设置定位参数
		mlocationClient.setLocationOption(mLocationOption);
				
		mAddressLl.setOnClickListener(this);
		title_back.setOnClickListener(this);
		cancleView.setOnClickListener(this);
		quxiao.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// road is addr joined directly to house with no separator, e.g. "A Road" and "5"
				// give "A Road5"; lat and lng are copied as stored, and mylat/mylng are left
				// unchanged.
				Global.road = datas.get(position).addr+""+datas.get(position).house;
				Global.SHOPCART_REFRESH= true;
				Global.lat = datas.get(position).lat;
				Global.lng = datas.get(position).lng;
				finish();
		}});
		mSearchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Coordinates of the tapped search result are turned into strings by concatenation
				// with "".
				Global.road = poiItems2.get(position).getTitle()+"";
				Global.SHOPCART_REFRESH=true;
				Global.lat = poiItems2.get(position).getLatLonPoint().getLatitude()+"";
				Global.lng = poiItems2.get(position).getLatLonPoint().getLongitude()+"";
				finish();
			}
		});
	}
	
	private void requestAddress(){
		// Loads the member's saved addresses; an error field of "0" means success, and the list
		// then gets a new adapter over the returned items.
		ApiModule.apiService().requestData("member/addr", Global.CUSTOM,Global.ANDROID, "1.0", Global.token, Global.city_id, new Callback<JHRepo>() {
			@Override
			public void success(JHRepo jhRepo, Response response) {
				// The session cookie is captured from the first response only; later responses
				// leave the stored value as it is.
				if (WaiMaiApplication.cookieStore == null) {
					WaiMaiApplication.cookieStore = Utils.getCookieString(response); 
				}
				ProgressHUD.dismiss();
		    	if (jhRepo.error.equals("0")) {
		    		// datas is reassigned so that item clicks read the same list the adapter
		    		// displays.
		    		datas=jhRepo.data.items;
		    		locationAdapter = new LocationAdapter(LocationActivity.this,datas);
		    		mListView.setAdapter(locationAdapter);
				} else {
			    	ProgressHUD.showErrorMessage(LocationActivity.this,getString(R.string.数据获取失败));
				}
			}
			
			@Override
			public void failure(RetrofitError arg0) {
				ProgressHUD.dismiss();
				ProgressHUD.showErrorMessage(LocationActivity.this,getString(R.string.数据获取失败));
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Stops and destroys the location client, then nulls the field, so a repeated call skips
		// this block.
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
			mlocationClient = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_right_cancle:
			// setText("") fires the TextWatcher, whose beforeTextChanged shows the clear icon and
			// hides quxiao; the two lines that follow undo that, and afterTextChanged starts no
			// search because the text is blank.
			search_view.setText("");
			cancleView.setVisibility(View.GONE);
			quxiao.setVisibility(View.VISIBLE);
			mSearchLv.setAdapter(null);
			break;
		case R.id.quxiao:
			search_view.setText("");
			quxiao.setVisibility(View.GONE);
			// Dropping focus makes onFocusChange restore the normal layout; the keyboard is then
			// hidden from the search box's window.
			search_view.clearFocus();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if(imm.isActive())
				imm.hideSoftInputFromWindow(search_view.getWindowToken(), 0);
			break;
		case R.id.location_address_ll:
			// Starts one location fix; the result arrives in mLocationListener, which closes the
			// screen once a lookup succeeds.
			mlocationClient.startLocation();
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View view, boolean b) {
		// Gaining focus hides the normal layout and shows quxiao; losing it brings the layout back
		// and hides both right-side buttons.
		if(b)
		{
			mNormalLl.setVisibility(View.GONE);
			quxiao.setVisibility(View.VISIBLE);
		}else{
			mNormalLl.setVisibility(View.VISIBLE);
			quxiao.setVisibility(View.GONE);
			cancleView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Builds a new query limited to Global.city, with page size 10, and stores it in query2 before
	 * searching, so the callback can drop late results of earlier queries.
	 */
	protected void doSearchQuery2(String keyWord) {
		currentPage = 0;
		query2 = new PoiSearch.Query(keyWord, "", Global.city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query2.setPageSize(10);// 设置每页最多返回多少条poiitem
		query2.setPageNum(currentPage);// 设置查第一页
		PoiSearch poiSearch2 = new PoiSearch(this, query2);
		poiSearch2.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
			@Override
			public void onPoiItemSearched(PoiItem arg0, int arg1) {
			}
			
			@Override
			public void onPoiSearched(PoiResult result, int rcode) {
				if (rcode == 0) {
					if (result != null && result.getQuery() != null) {// 搜索poi的结果
						// Results for any query other than the latest query2 are dropped without a
						// message, so fast typing shows only the newest keyword's results.
						if (result.getQuery().equals(query2)) {// 是否是同一条
							poiResult = result;
							poiItems2 = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
							poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息
							if (poiItems2 != null && poiItems2.size() > 0) {
								mSearchLv.setVisibility(View.VISIBLE);
								mSearchLv.setAdapter(adapter);
								adapter.setItem(poiItems2);
								adapter.notifyDataSetChanged();
							} else {
								// An empty page clears the list and shows the no-result message;
								// poiItems2 is still replaced by the empty or null list.
								mSearchLv.setAdapter(null);
								ToastUtil.show(LocationActivity.this,R.string.no_result);
							}
						}
					} else {
						ToastUtil.show(LocationActivity.this,R.string.no_result);
					}
				} else if (rcode == 27) {
					ToastUtil.show(LocationActivity.this,R.string.error_network);
				} else if (rcode == 32) {
					ToastUtil.show(LocationActivity.this,R.string.error_key);
				} else {
					// Codes 27 and 32 get their own messages above; any other nonzero code is
					// appended to the generic error text.
					ToastUtil.show(LocationActivity.this,getString(R.string.error_other) + rcode);
				}
			}

		});// 设置数据返回的监听器
		poiSearch2.searchPOIAsyn();// 开始搜索
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Runs before every change, including setText("") calls from the buttons, and swaps quxiao
		// for the clear icon.
		quxiao.setVisibility(View.GONE);
		cancleView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The text is trimmed, so whitespace alone starts no search; typing "ab" sends one search
		// for "a" and then one for "ab".
		String newText = s.toString().trim();
		if (!"".equals(newText)) {
			doSearchQuery2(newText);
		}
	}
}
