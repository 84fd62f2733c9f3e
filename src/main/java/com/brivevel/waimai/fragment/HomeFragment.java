/*
 * Drives the home screen of a shop-listing app. It starts a single high-accuracy location fix; on
 * success it stores the coordinates in Global, builds a ShopInfos query, loads page 1 of shops,
 * and reverse-geocodes the point to fill the header with the nearest place title. Category titles
 * and banner images are fetched independently at start-up. Pull-down reloads page 1 and pull-up
 * appends the next page. The shared shopInfos object holds the query; the location callback
 * creates it, and the refresh, retry and resume paths change fields on it, serialize it with Gson
 * into data and call requestShop again.
 */
package com.brivevel.waimai.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivevel.waimai.R;
import com.brivevel.waimai.activity.DropListActivity;
import com.brivevel.waimai.activity.LocationActivity;
import com.brivevel.waimai.activity.SearchActivity;
import com.brivevel.waimai.activity.ShopActivity;
import com.brivevel.waimai.activity.ShopTypeActivity;
import com.brivevel.waimai.adapter.BannerAdapter;
import com.brivevel.waimai.adapter.HomeTitleAdapter;
import com.brivevel.waimai.adapter.ShopsAdapter;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.model.Shop;
import com.brivevel.waimai.model.ShopInfos;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.widget.GridViewForScrollView;
import com.brivevel.waimai.widget.Kanner;
import com.brivevel.waimai.widget.ListViewForScrollView;
import com.brivevel.waimai.widget.ProgressHUD;
import com.brivevel.waimai.widget.TryPullToRefreshScrollView;
import com.brivevel.waimai.widget.TryRefreshableView;
import com.brivevel.waimai.widget.ViewPagerForViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as click listener for the search, location, retry and three filter tabs, and as item
 * listener for the category grid; the shop list has its own anonymous item listener.
 */
public class HomeFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Banner view; requestPhotos gives it remote image paths, or a single bundled image when the
	 * server returns none.
	 */
	private Kanner kanner;
	TextView mCityTv,fresh,mTitleTv;
	GridViewForScrollView mTitleGv;
	ListViewForScrollView mListView;
	TryRefreshableView mTryRefresh;
	PullToRefreshScrollView mRefreshScrollView;
	TryPullToRefreshScrollView scrollView;
	RelativeLayout no_network;
	/**
	 * mDropLl is the filter tab bar; the scroll listener moves it between mTabs, its in-page slot,
	 * and mFlowLl, the floating slot.
	 */
	LinearLayout mTopLl,mTypeLl,mSortLl,mScreenLl,mTabs,mFlowLl,mDropLl,mLocationLl;
	ImageView mSearch,mTypeIv,mSortIv,mScreenIv;
	TextView mTypeTv,mSortTv,mScreenTv;
	LinearLayout mNoneShopLl;
	BannerAdapter bannerAdapter;
	ArrayList<ImageView> list;
	ViewPagerForViewPager pager;
	LinearLayout pointGroup;
	/**
	 * Last tab pressed: "type", "sort" or "screen", the same string passed to DropListActivity as
	 * the "label" extra.
	 */
	String label;

	HomeTitleAdapter mTitleAdapter;
	ShopsAdapter shopsAdapter;
	/**
	 * True while the tab bar sits in mFlowLl; tab clicks scroll the page only when it is false.
	 */
	boolean isFlow=false;

	/**
	 * Shops accumulated across pages: cleared on a refresh, appended on load-more, and indexed by
	 * list position when a row is tapped.
	 */
	List<Data> items = new ArrayList<>();//所有商家
	List<Data> datas;
	/**
	 * Category entries shown in the grid, at most seven once requestShopCate has run.
	 */
	List<Data> shopCates = new ArrayList<>();
	/**
	 * Reset to 1 by every reload path and incremented only by load-more; it is copied into
	 * shopInfos.page before each request.
	 */
	int pageNum =1; //定位第几页
	Gson gson; //转json
	/**
	 * JSON body of the most recent shop request, produced by Gson from shopInfos.
	 */
	String data;
	ProgressDialog progressDialog;
	/**
	 * Number of shops in the latest reply; any value other than Global.PAGESIZE is treated as the
	 * last page.
	 */
	int itemCount; //每次加载商家个数
	boolean isFromStart;
	private AMapLocationClient mlocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	private AMapLocationListener mListener;
	public AMapLocationListener mLocationListener;
	/**
	 * Query for the shop/items call; it stays null until the first location callback.
	 */
	ShopInfos shopInfos;
	/**
	 * Icons for the category grid, handed to HomeTitleAdapter; there are seven, matching the cap
	 * of seven categories.
	 */
	int[] imags = {
	        R.mipmap.icon_brand,
	        R.mipmap.icon_takeout,
	        R.mipmap.icon_fast_food,
	        R.mipmap.icon_fruits,
	        R.mipmap.icon_snacks,
	        R.mipmap.icon_flowers,
	        R.mipmap.icon_cake,
		};
	/**
	 * Set true when the category request succeeds and false when it fails.
	 */
	private boolean isNetwork = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root layout_ attributes are not resolved
		// against the container.
		View view = inflater.inflate(R.layout.fragment_home,null);
		initView(view);

		return view;
	}

	private void initView(View view) {
		Log.d("1234","initView");
		kanner = (Kanner) view.findViewById(R.id.home_kanner);
		mNoneShopLl = (LinearLayout) view.findViewById(R.id.home_none_shop);
		mLocationLl = (LinearLayout) view.findViewById(R.id.home_location_ll);
		mTryRefresh = (TryRefreshableView)view.findViewById(R.id.home_tryRefresh);
		// The refresh view reads its footer, footer text and scroll view from these fields, so
		// they are set before a refresh listener is attached.
		mTryRefresh.mfooterView = (RelativeLayout)view.findViewById(R.id.tryrefresh_footer);
		scrollView = (TryPullToRefreshScrollView)view.findViewById(R.id.home_scroll);
		mTryRefresh.sv = scrollView;
		mTryRefresh.mfooterViewText = (TextView)view.findViewById(R.id.tryrefresh_footer_text);
		mTitleTv = (TextView)view.findViewById(R.id.home_title_tv);
		mTitleGv = (GridViewForScrollView )view.findViewById(R.id.home_title_gv);
		mListView = (ListViewForScrollView )view.findViewById(R.id.home_listview);

		// Keeps the nested list from taking focus, which could otherwise make the enclosing scroll
		// view jump to it.
		mListView.setFocusable(false);
		mTopLl = (LinearLayout) view.findViewById(R.id.home_top_ll);
		mFlowLl = (LinearLayout)view.findViewById(R.id.home_shop_tabs_flow);
		mDropLl = (LinearLayout)view.findViewById(R.id.drop_btn);
		mTabs  = (LinearLayout)view.findViewById(R.id.home_shop_tabs);
		mTypeLl = (LinearLayout)view.findViewById(R.id.home_type);
		mSortLl = (LinearLayout)view.findViewById(R.id.home_sort);
		mScreenLl = (LinearLayout)view.findViewById(R.id.home_screen);
		mTypeTv = (TextView) view.findViewById(R.id.home_type_txt);
		mSortTv = (TextView) view.findViewById(R.id.home_sort_txt);
		mScreenTv = (TextView) view.findViewById(R.id.home_screen_txt);

		mTypeIv = (ImageView)view.findViewById(R.id.home_type_pic);
		mSortIv = (ImageView)view.findViewById(R.id.home_sort_pic);
		mScreenIv = (ImageView) view.findViewById(R.id.home_screen_pic);

		mSearch = (ImageView)view.findViewById(R.id.search);
		no_network = (RelativeLayout)view.findViewById(R.id.no_network);

		fresh = (TextView)view.findViewById(R.id.fresh);


		// The empty-result and offline panels start hidden; requestShop shows either one depending
		// on the reply.
		mNoneShopLl.setVisibility(View.GONE);
		no_network.setVisibility(View.GONE);
		fresh.setOnClickListener(this);
		mLocationLl.setOnClickListener(this);


		mTitleAdapter = new HomeTitleAdapter(getActivity(),imags);
		// The grid starts with whatever categories Global already holds; requestShopCate replaces
		// them when it succeeds.
		shopCates = Global.mShopCates;
		mTitleAdapter.setInfos(shopCates);
		mTitleGv.setAdapter(mTitleAdapter);
		
		mLocationOption = new AMapLocationClientOption();
		mlocationClient = new AMapLocationClient(getActivity());
		mLocationListener = new AMapLocationListener() {
			@Override
			public void onLocationChanged(final AMapLocation amapLocation) {
				GeocodeSearch geocoderSearch = new GeocodeSearch(getActivity());
				// On a failed fix no shops are requested; shopInfos is created with page 1 and no
				// coordinates only if none exists, so later reloads have an object to write into.
				if (amapLocation.getErrorCode() != 0) {
					if (shopInfos == null) {
						shopInfos = new ShopInfos();
						shopInfos.page = 1;
					}
					return;
				}
				// Coordinates are kept both as doubles and as strings, because the query fields
				// take the string form.
				Global.mylat = amapLocation.getLatitude();
				Global.mylng = amapLocation.getLongitude();
				Global.lat = amapLocation.getLatitude()+"";
				Global.lng = amapLocation.getLongitude()+"";
				Global.city = amapLocation.getCity()+"";

				// A new query replaces the old one on every successful fix, dropping any category,
				// sort or filter fields set earlier.
				shopInfos = new ShopInfos();
				shopInfos.lat = Global.lat;
				shopInfos.lng = Global.lng;
				shopInfos.page = 1;
				data = gson.toJson(shopInfos);
				// Arguments: clear the list, leave the offline panel alone, and update the
				// empty-result panel.
				requestShop(data,true,false,true);

				// 地址解析查询的坐标点
				LatLonPoint latLonPoint = new LatLonPoint(amapLocation.getLatitude(),amapLocation.getLongitude());

				/**
				 * 根据坐标点来获得地址信息，Latng是坐标点，200f是范围，GeocodeSearch.AMAP表示是高德地图
				 */
				RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200f,
						GeocodeSearch.AMAP);
				/**
				 * 设置异步监听
				 */
				geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
					@Override
					public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

					}

					@Override
					public void onRegeocodeSearched(RegeocodeResult result, int i) {
						// Only when the result code is 0 and at least one POI came back does the
						// first POI's title become the header text and Global.road.
						if(i==0 && !result.getRegeocodeAddress().getPois().isEmpty()) {
							List<PoiItem> items = result.getRegeocodeAddress().getPois();
							//显示地址信息
							mTitleTv.setText(items.get(0).getTitle());
							Global.road = items.get(0).getTitle()+"";
						}

					}
				});
				/**
				 * 向异步处理中添加要执行的query
				 */
				geocoderSearch.getFromLocationAsyn(query);
			}
		};
		mlocationClient.setLocationListener(mLocationListener);

		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true);
		//设置是否只定位一次,默认为false
		mLocationOption.setOnceLocation(true);
		//设置是否强制刷新WIFI，默认为强制刷新
		mLocationOption.setWifiActiveScan(true);
		//设置是否允许模拟位置,默认为false，不允许模拟位置
		mLocationOption.setMockEnable(false);
		// Options are applied before startLocation so the one-shot, high-accuracy mode takes
		// effect for this fix.
		mlocationClient.setLocationOption(mLocationOption);
		//开启定位
		mlocationClient.startLocation();

		// The list stays empty until requestShop hands the adapter its first page.
		shopsAdapter = new ShopsAdapter(getActivity());
		mListView.setAdapter(shopsAdapter);



		requestShopCate("shop/cate"); //请求分类标题
		requestPhotos();  //请求轮播图

		// Both branches reuse shopInfos and change only its page number.
		mTryRefresh.setRefreshListener(new TryRefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down reloads page 1 and also refetches categories; shops come back with the
				// list cleared and the empty panel updated.
				if (mTryRefresh.mRefreshState == 4) { //下拉刷新
					//刷新代码
					pageNum = 1;
					shopInfos.page = pageNum;
					data = gson.toJson(shopInfos);
					requestShop(data, true,false,true);
					requestShopCate("shop/cate"); //请求分类标题
				} else if (mTryRefresh.mfooterRefreshState == 4) { //加载更多
					//加载代码
					pageNum++;
					// Load-more passes isRefresh false so the new page is appended; e.g. after
					// pages 1 and 2 are shown, pageNum becomes 3 and its shops follow the existing
					// 2 pages.
					shopInfos.page = pageNum;
					data = gson.toJson(shopInfos);
					requestShop(data, false,false,false);
				}
			}

		});

		// Global.shop starts empty, so onResume applies no filter until a drop-list choice fills
		// its type.
		gson = new Gson();
		Global.shop = new Shop();

		//添加点击监听
		mSearch.setOnClickListener(this);
		mTypeLl.setOnClickListener(this);
		mSortLl.setOnClickListener(this);
		mScreenLl.setOnClickListener(this);
		
		mTitleGv.setOnItemClickListener(this);



		// When the scroll offset reaches the header height, the tab bar moves into the floating
		// container, and it moves back when the page scrolls above that point.
		scrollView.setOnScrollListener(new TryPullToRefreshScrollView.OnScrollListener() {
			@Override
			public void onScroll(int scrollY) {
				if(mTopLl!=null){
					if(scrollY>=mTopLl.getHeight()){
						// The parent checks make each move happen once per crossing; adding a view
						// that still has a parent would throw.
						if(mDropLl.getParent()!=mFlowLl){
							mTabs.removeView(mDropLl);
							mFlowLl.addView(mDropLl);
							isFlow = true;
						}
						
					}else{
						if(mDropLl.getParent()!=mTabs){
							mFlowLl.removeView(mDropLl);
							mTabs.addView(mDropLl);
							isFlow = false;
						}
					}
				}
			}
		});

		//动态重算listview高度
		setListViewHeightBasedOnChildren(mListView);

		// Tapping a shop hands its details to ShopActivity through extras and Global fields;
		// positions match because the adapter shows the same items list.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ShopActivity.class);
				intent.putExtra("shop_id", items.get(position).shop_id);

				intent.putExtra("info",items.get(position).info);
				intent.putExtra("min_amount", items.get(position).min_amount);
				Global.startTime = items.get(position).yy_stime;
				Global.overTime = items.get(position).yy_ltime;
				Global.shopName = items.get(position).title;
				Global.first_amount = items.get(position).first_amount;

				// Global.lat and Global.lng are overwritten with the shop's own coordinates here.
				Global.lat = items.get(position).lat;
				Global.lng = items.get(position).lng;

				Global.comments = items.get(position).comments;
				// Ratings are totals divided by the comment count; zero comments short-circuits
				// every score to 0 instead of dividing by zero.
				float praise = 0f;
				if (Global.comments == 0) {
					Global.score_fuwu = 0;
					Global.score_kouwei = 0;
					praise = 0;
				} else {
					Global.score_fuwu = items.get(position).score_fuwu/ items.get(position).comments;
					Global.score_kouwei = items.get(position).score_kouwei/ items.get(position).comments;
					praise = items.get(position).praise_num/items.get(position).comments;
				}
				intent.putExtra("praise",""+praise);
				startActivity(intent);
			}
		});
	}

	/*
			获取分类标题
			*/
	private void requestShopCate(String api) {
		// Fetches the category list from the given endpoint with the shared client, platform,
		// version, token and city headers.
		ApiModule.apiService().requestData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, new Callback<JHRepo>() {
			@Override
			public void success(JHRepo jhRepo, Response response) {
				String error = jhRepo.error;
				// Only an error code of "0" counts as success; otherwise the grid keeps its
				// current categories.
				if (error.equals("0")) {
					Global.mShopCates = new ArrayList<>();
					// Caps the grid at seven entries: ten categories keep the first seven, five
					// categories are used as returned.
					if(jhRepo.data.items.size()>7){
						for(int i=0; i<7; i++ ){
							Global.mShopCates.add(jhRepo.data.items.get(i));
						}
					}else{
						Global.mShopCates = jhRepo.data.items;
					}
					shopCates = Global.mShopCates;
					// The adapter is given the new list and notified, so the grid redraws without
					// being rebuilt.
					mTitleAdapter.setInfos(shopCates);
					mTitleAdapter.notifyDataSetChanged();

					isNetwork = true;
				}

			}

			@Override
			public void failure(RetrofitError error) {
				isNetwork = false;
			}
		});
	}

	/*
		获取轮播图
		*/
	private void requestPhotos() {

		//json串
		JSONObject obj = new JSONObject();
		// The banner request sends an empty JSON object as its body.
		final String json = obj.toString();

		ApiModule.apiService().requestNeedData("adv/index", Global.CUSTOM, Global.ANDROID, "1.0", Global.token,
				Global.city_id, json, new Callback<JHRepo>() {
			@Override

			public void success(JHRepo jhRepo, Response response) {
				String error = jhRepo.error;
				if (error.equals("0")) {

					List<Data> created_at = new ArrayList<>();

					List<Data> items = jhRepo.data.items;
					// Two parallel arrays: index i of each describes the same slide, its image
					// path and its click link.
					String[] infosurl = new String[items.size()];
					String[] linkurl = new String[items.size()];
					for (int i = 0; i < items.size(); i++) {
						// Each thumb path is appended to the server's attachment base path.
						infosurl[i] = "http://www.takeout.example/attachs/"+items.get(i).thumb;
						linkurl[i] = items.get(i).link;
					}


					int[] banner = {
							R.mipmap.icon_banner,
					};
					// With no slides from the server, the single bundled banner is shown and no
					// click links are set.
					if(infosurl.length == 0){
						kanner.setImagesRes(banner);
					}else{
						kanner.setImagesUrl(infosurl);
						kanner.setOnViewClickListener(linkurl);
					}

				} else {
					// A non-zero error code shows the server's message as a toast.
					Toast.makeText(getContext(), jhRepo.message, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {

			}
		});
	}

/*
	获取商家信息
	*/
	private void requestShop( final String data, final boolean isRefresh, final boolean network, final boolean isFirst) {

		// Shows a loading overlay that both the success and failure callbacks dismiss; the flags
		// choose between clearing or appending, restoring the list after an offline error, and
		// updating the empty panel.
		ProgressHUD.showLoadingMessage(getActivity(),
				getString(R.string.加载数据), false);
		ApiModule
				.apiService()
				.requestNeedData("shop/items", Global.CUSTOM, Global.ANDROID, "1.0", Global.token,
						Global.city_id, data, new Callback<JHRepo>() {
			@Override

			public void success(JHRepo jhRepo, Response response) {
				String error = jhRepo.error;

				Log.e("++++++++", "error="+error);
				ProgressHUD.dismiss();
				if (error.equals("0")) {


					// A null item list is treated as zero shops, so the loop and page-end check
					// below still run.
					itemCount = jhRepo.data.items == null ? 0 : jhRepo.data.items.size();
					if(isRefresh){
						items.clear();
					}

					// Only first-page loads decide the empty panel, so an empty load-more page
					// does not hide shops already shown.
					if(isFirst){
						if(jhRepo.data.items==null||jhRepo.data.items.size()==0){
							mNoneShopLl.setVisibility(View.VISIBLE);
						} else {
							mNoneShopLl.setVisibility(View.GONE);
						}
					}
					// Only the retry button passes true; it shows the list again and hides the
					// offline panel after a successful reply.
					if(network){
						mTryRefresh.setVisibility(View.VISIBLE);
						no_network.setVisibility(View.GONE);
					}

					for (int i = 0; i < itemCount; i++) {
						items.add(jhRepo.data.items.get(i));
					}

					// Any count other than the page size, including 0, shows the end-of-list
					// toast.
					if(itemCount!= Global.PAGESIZE){
						Toast.makeText(getActivity(), R.string.已经到底啦, Toast.LENGTH_SHORT).show();
					}
					shopsAdapter.setDatas(items);
					// finishRefresh runs in each branch, so the header or footer spinner always
					// stops.
					mTryRefresh.finishRefresh();

				} else {
					ProgressHUD.showErrorMessage(getActivity(),
							getString(R.string.加载数据失败));
					mTryRefresh.finishRefresh();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// A transport failure hides the whole list and shows the offline panel, whose
				// retry button reloads everything.
				Log.e("++++++++", "RetrofitError="+error);
				ProgressHUD.dismiss();
				mTryRefresh.setVisibility(View.GONE);
				no_network.setVisibility(View.VISIBLE);
				mTryRefresh.finishRefresh();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// A cancelled screen drop list leaves "ok" in Global.drop_cancel; the screen tab is reset
		// to black and the flag is changed to "no" so the reset runs once.
		if (!TextUtils.isEmpty(Global.drop_cancel)){
			if (Global.drop_cancel.equals("ok")){
				mScreenTv.setTextColor(getResources().getColor(R.color.black));
				mScreenIv.setImageResource(R.mipmap.icon_arrow_black_down);
				Global.drop_cancel = "no";
			}
		}
		
		// Global.shop.type decides which query fields change: "type" sets the category, "sort"
		// sets the order, "null" only resets tab styling, and anything else copies the screen
		// filters.
		if(!Utils.isEmpty(Global.shop.type)){
			if (Global.shop.type.equals("type")) {
				shopInfos.cate_id = Global.shop.cate_id;
				// Every filter change restarts at page 1 and clears the list through requestShop.
				pageNum = 1;

				shopInfos.page = 1;
				data = gson.toJson(shopInfos);
				showPress(Global.shop.type,Global.shop.title);
				requestShop(data,true,false,true);
			} else if (Global.shop.type.equals("sort")) {
				shopInfos.order = Global.shop.order;
				pageNum = 1;

				shopInfos.page = 1;
				data = gson.toJson(shopInfos);
				showPress(Global.shop.type,Global.shop.title);
				requestShop(data,true,false,true);

			} else if (Global.shop.type.equals("null")) {
				show("null");
			} else {
				// The screen branch copies five filter fields at once: delivery type, first-order
				// discount, order discount, new shops and online payment.
				shopInfos.pei_type = Global.shop.pei_type;
				shopInfos.youhui_first = Global.shop.youhui_first;
				shopInfos.youhui_order = Global.shop.youhui_order;
				pageNum = 1;
				shopInfos.page = 1;
				shopInfos.is_new = Global.shop.is_new;
				shopInfos.online_pay = Global.shop.online_pay;
				data = gson.toJson(shopInfos);
				showPress(Global.shop.type,Global.shop.title);
				requestShop(data,true,false,true);
			}
			// With a chosen title, the page scrolls to the header height minus the tab bar height
			// so the bar stays at the top.
			if(!Global.shop.title.equals("")){
				scrollView.smoothScrollTo(0,mTopLl.getHeight()-mDropLl.getHeight());	
			}
		}
		
		//地址变更后homefragment刷新商家列表
		if(Global.SHOPCART_REFRESH){
			// After an address change, the header text and query coordinates come from Global and
			// page 1 is reloaded.
			mTitleTv.setText(Global.road);
			pageNum = 1;
			shopInfos.page = 1;
			shopInfos.lat = Global.lat;
			shopInfos.lng = Global.lng;
			data = gson.toJson(shopInfos);
			requestShop(data,true,false,true);
			// Clearing the flag makes this reload run once per address change.
			Global.SHOPCART_REFRESH = false;
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The location client lives only as long as the view, so it is destroyed and dropped here.
		if (mlocationClient != null) {
			mlocationClient.onDestroy();
			mlocationClient = null;
		}
	}

	/*
	OnClickListener重写的回调方法
	*/
	@Override
	public void onClick(View v) {
		// Retry reloads shops, banners and categories; the three filter tabs share one pattern:
		// highlight the tab, then open DropListActivity with that tab's label.
		switch (v.getId()) {

		   case R.id.fresh:
			   pageNum =1;
			   shopInfos.page = pageNum;
			   data = gson.toJson(shopInfos);
			   // Passing network true lets a successful reply bring the list back and hide the
			   // offline panel.
			   requestShop(data, true,true,true);
			   requestPhotos();
			   requestShopCate("shop/cate");
			   break;

		 //地址定位
	       case R.id.home_location_ll:
	    	   Intent intent = new Intent(getActivity(),LocationActivity.class);
				startActivity(intent);
				break;
	    	   
			/*
			搜索
			*/
			case R.id.search:
				Intent i = new Intent(getActivity(), SearchActivity.class);
				startActivity(i);
				break;
				

			/*
			分类
			*/
			case R.id.home_type:
				label = "type";
				// When the bar is not floating, the page first scrolls by the header height so the
				// bar pins before the drop list opens.
				if(!isFlow){
					scrollView.scrollTo(0,mTopLl.getHeight());
					show(label);
					Intent i1 = new Intent(getActivity(), DropListActivity.class);
					i1.putExtra("label", "type");
					startActivity(i1);
				}else{
					show(label);
					Intent i1 = new Intent(getActivity(), DropListActivity.class);
					i1.putExtra("label", "type");
					startActivity(i1);
				}

				break;
			/*
			排序
			*/
			case R.id.home_sort:
				label = "sort";
				if(!isFlow){
					scrollView.scrollTo(0,mTopLl.getHeight());
					show(label);
					Intent i2 = new Intent(getActivity(), DropListActivity.class);
					i2.putExtra("label", "sort");
					startActivity(i2);
				}else{
					show(label);
					Intent i2 = new Intent(getActivity(), DropListActivity.class);
					i2.putExtra("label", "sort");
					startActivity(i2);
				}


				break;
			/*
			全部筛选
			*/
			case R.id.home_screen:
				label = "screen";
				if(!isFlow){
					scrollView.scrollTo(0,mTopLl.getHeight());
					show(label);
					Intent i3 = new Intent(getActivity(), DropListActivity.class);
					i3.putExtra("label", "screen");
					startActivity(i3);
				}else{
					show(label);
					Intent i3 = new Intent(getActivity(), DropListActivity.class);
					i3.putExtra("label", "screen");
					startActivity(i3);
				}
				
		
				
				break;
		}
	}




	/**
	 * After a choice, the tab returns to black with a down arrow; type and sort tabs show the
	 * chosen title, while the screen tab keeps its text.
	 */
	private void showPress(String label, String title) {
		if (label.equals("type")) {
			mTypeTv.setTextColor(getResources().getColor(R.color.black));
			mTypeIv.setImageResource(R.mipmap.icon_arrow_black_down);
			mTypeTv.setText(title);

		} else if (label.equals("sort")) {
			mSortTv.setTextColor(getResources().getColor(R.color.black));
			mSortIv.setImageResource(R.mipmap.icon_arrow_black_down);
			mSortTv.setText(title);
		} else {
			mScreenTv.setTextColor(getResources().getColor(R.color.black));
			mScreenIv.setImageResource(R.mipmap.icon_arrow_black_down);
		}
	}

	/**
	 * Highlights one tab in the theme colour with an up arrow and resets the other two; "null"
	 * resets all three, and any unknown label is treated as screen.
	 */
	private void show(String label) {
		if (label.equals("type")) {
			mTypeTv.setTextColor(getResources().getColor(R.color.theme_color));
			mTypeIv.setImageResource(R.mipmap.icon_arrow_blue_up);
			mSortTv.setTextColor(getResources().getColor(R.color.black));
			mSortIv.setImageResource(R.mipmap.icon_arrow_black_down);
			mScreenTv.setTextColor(getResources().getColor(R.color.black));
			mScreenIv.setImageResource(R.mipmap.icon_arrow_black_down);
		} else if (label.equals("sort")) {
			mTypeTv.setTextColor(getResources().getColor(R.color.black));
			mTypeIv.setImageResource(R.mipmap.icon_arrow_black_down);
			mSortTv.setTextColor(getResources().getColor(R.color.theme_color));
			mSortIv.setImageResource(R.mipmap.icon_arrow_blue_up);
			mScreenTv.setTextColor(getResources().getColor(R.color.black));
			mScreenIv.setImageResource(R.mipmap.icon_arrow_black_down);
		} else if(label.equals("null")){
			mTypeTv.setTextColor(getResources().getColor(R.color.black));
			mTypeIv.setImageResource(R.mipmap.icon_arrow_black_down);
			mSortTv.setTextColor(getResources().getColor(R.color.black));
			mSortIv.setImageResource(R.mipmap.icon_arrow_black_down);
			mScreenTv.setTextColor(getResources().getColor(R.color.black));
			mScreenIv.setImageResource(R.mipmap.icon_arrow_black_down);
		}else{
			mTypeTv.setTextColor(getResources().getColor(R.color.black));
			mTypeIv.setImageResource(R.mipmap.icon_arrow_black_down);
			mSortTv.setTextColor(getResources().getColor(R.color.black));
			mSortIv.setImageResource(R.mipmap.icon_arrow_black_down);
			mScreenTv.setTextColor(getResources().getColor(R.color.theme_color));
			mScreenIv.setImageResource(R.mipmap.icon_arrow_blue_up);
		}
	}
	/*
	分类标题
	点击事件
	*/
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// A position equal to the category count, one past the last category entry, opens the type
		// drop list like the tab does; any other position opens that category's shop page.
		if (position==shopCates.size()){
			label = "type";
			if(!isFlow){
				scrollView.scrollTo(0,mTopLl.getHeight());
				show(label);
				Intent i2 = new Intent(getActivity(), DropListActivity.class);
				i2.putExtra("label", "type");
				startActivity(i2);
			}else{
				show(label);
				Intent i2 = new Intent(getActivity(), DropListActivity.class);
				i2.putExtra("label", "type");
				startActivity(i2);
			}
		}else{
			
			Intent intent = new Intent(getActivity(),ShopTypeActivity.class);
			intent.putExtra("title", shopCates.get(position).title);
			intent.putExtra("cate_id", shopCates.get(position).cate_id);
			startActivity(intent);
			
		}
		

	}
	/**
	 * 动态设置ListView的高度
	 */
	 public void setListViewHeightBasedOnChildren(ListView listView)
	 {
		 // Sums the measured heights of all rows to size the list for use inside a scroll view.
		 ListAdapter listAdapter = listView.getAdapter();

		 // Without an adapter the layout is left unchanged.
		 if (listAdapter == null)
		 {
			 return;
		 }

		 int h = 0;
		 for (int i = 0, len = listAdapter.getCount(); i < len; i++)
		 {
			 View listItem = listAdapter.getView(i, null, listView);
			 // measure(0, 0) passes unspecified specs for both dimensions, so each row reports its
			 // natural height.
			 listItem.measure(0, 0);
			 h += listItem.getMeasuredHeight();
			 // The running sum is capped at five times the current row's height; e.g. with
			 // 100-pixel rows, the sixth row would give 600 and is cut back to 500.
			 if(h >= listItem.getMeasuredHeight()*5){
				 h = listItem.getMeasuredHeight()*5;
			 }
		 }

		 ViewGroup.LayoutParams params = listView.getLayoutParams();
		 // Divider space is added after the cap for every gap; e.g. 8 rows of 100 pixels and
		 // 2-pixel dividers give 500 + 14 = 514.
		 params.height = h + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		 listView.setLayoutParams(params);
	 }

}
