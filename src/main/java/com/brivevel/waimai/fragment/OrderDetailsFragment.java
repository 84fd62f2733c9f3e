/*
 * Loads one order from the order/detail endpoint by its id and fills a scrolling page with the
 * shop header, product list, buyer details, delivery details and a status-dependent set of
 * actions. Each successful reply replaces the order, shop and staff fields, fills the adapters,
 * and then hands the statuses to showOrderStatus, which may start a 30-minute pay countdown or
 * cancel the order outright. Loading runs on every resume and on each pull-down refresh. Confirm,
 * reminder and cancel actions post the same single-field JSON body to their own endpoints, and
 * only a successful cancel reloads the page. order_id must survive recreation through the saved
 * instance state.
 */
package com.brivevel.waimai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivevel.waimai.R;
import com.brivevel.waimai.activity.ComplainActivity;
import com.brivevel.waimai.activity.OrderPayActivity;
import com.brivevel.waimai.activity.ShopActivity;
import com.brivevel.waimai.adapter.CommonAdapter;
import com.brivevel.waimai.adapter.OrderDetailsAdapter;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.model.Order;
import com.brivevel.waimai.model.ProductInfo;
import com.brivevel.waimai.model.Shop;
import com.brivevel.waimai.model.Staff;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.CountDown;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;
import com.brivevel.waimai.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderDetailsFragment extends Fragment implements View.OnClickListener {
	/**
	 * These start as empty objects and each successful detail reply replaces them. Staff is
	 * replaced only when staff_id is not "0", so a staff object from an earlier reply stays when
	 * the order has none.
	 */
	Order order = new Order();
	Shop shop = new Shop();
	Staff staff = new Staff();
	List<ProductInfo> products = new ArrayList<ProductInfo>();
	/**
	 * buyerInfo feeds mBuyAdapter and staffInfo feeds mDispatchAdapter; both lists are cleared and
	 * refilled on each render.
	 */
	List<String> buyerInfo = new ArrayList<String>();
	List<String> staffInfo = new ArrayList<String>();

	ImageView mPicIv;
	TextView mShopNameTv;
	ListViewForScrollView mOrderListLv;
	TextView mTotalPriceTv;
	TextView mOrderIdTv;
	ListViewForScrollView mBuyerMsgLv;
	ListViewForScrollView mSendMsgLv;
	LinearLayout mSendLl;
	LinearLayout mHongbaoLl;
	TextView mStatusTv;
	TextView mTipTv;
	TextView mOtherTv;
	TextView mExitOrderTv;
	TextView mTimeTv;
	PullToRefreshScrollView scrollView;
	LinearLayout mBottomLl;
	LinearLayout mComplainLl;
	LinearLayout mReminderLl;
	LinearLayout mServiceBotLl;
	TextView mServiceBtn;
	LinearLayout mPayBtnLl;
	TextView mPayBtn;
	LinearLayout mShopNameLl;
	LinearLayout mSpace1Ll;
	LinearLayout mSpace2Ll;
	TextView mDiscountTv;
	View view_bottom;
	View view_hongbao;
	View view_send_msg;
	CommonAdapter mOrderListAdapter;
	CommonAdapter mBuyAdapter;
	CommonAdapter mDispatchAdapter;
	Context context;
	String order_id;
	/**
	 * time is the pay countdown of the latest render; showOrderStatus cancels it before a new
	 * render and onDestroy cancels it with the page.
	 */
	private CountDown time;
	private int online_pay;
	/**
	 * Epoch seconds taken when the awaiting-payment branch last ran; the pay button's handler
	 * compares against this value, not the time of the click.
	 */
	Long tsLong;
	OrderDetailsAdapter orderDetailsAdapter;

	/**
	 * context and order_id are kept in plain fields, not in the arguments bundle, so
	 * onSaveInstanceState has to carry order_id across recreation.
	 */
	public OrderDetailsFragment(Context context, String order_id) {
		super();
		this.context = context;
		this.order_id = order_id;
	}

	/**
	 * Android recreates a fragment through this constructor, which leaves both fields null until
	 * onCreate fills them.
	 */
	public OrderDetailsFragment(){
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A recreated fragment lacks order_id, so it reads the value that onSaveInstanceState
		// stored under "order_id" before onResume requests the details.
		if (savedInstanceState != null && order_id == null) {
			order_id = savedInstanceState.getString("order_id");
		}
		// The activity is already attached when onCreate runs, so getActivity stands in for the
		// context a recreated fragment lost.
		if (context == null) {
			context = getActivity();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("order_id", order_id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_order_details, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mStatusTv = (TextView) view.findViewById(R.id.details_status);
		mTimeTv = (TextView) view.findViewById(R.id.details_time);
		mTipTv = (TextView) view.findViewById(R.id.details_tip);
		mExitOrderTv = (TextView) view.findViewById(R.id.details_exit_order);
		mPicIv = (ImageView) view.findViewById(R.id.details_shop_pic);
		mShopNameTv = (TextView) view.findViewById(R.id.details_shop_name);
		mOrderListLv = (ListViewForScrollView) view
				.findViewById(R.id.details_orderlist);
		mDiscountTv = (TextView) view.findViewById(R.id.details_discount);
		mOtherTv = (TextView) view.findViewById(R.id.details_other);
		mTotalPriceTv = (TextView) view.findViewById(R.id.details_totalprice);
		mOrderIdTv = (TextView) view.findViewById(R.id.details_order_id);
		mBuyerMsgLv = (ListViewForScrollView) view
				.findViewById(R.id.details_buyer_msg);
		mSendMsgLv = (ListViewForScrollView) view
				.findViewById(R.id.details_send_msg);
		mSendLl = (LinearLayout) view.findViewById(R.id.details_send);
		mHongbaoLl = (LinearLayout) view.findViewById(R.id.details_hongbao);
		scrollView = (PullToRefreshScrollView) view
				.findViewById(R.id.scrollView);
		view_hongbao = view.findViewById(R.id.view_hongbao);
		view_send_msg = view.findViewById(R.id.view_send_msg);
		mBottomLl = (LinearLayout) view.findViewById(R.id.schedule_bottom_ll);
		mComplainLl = (LinearLayout) view
				.findViewById(R.id.schedule_bottom_complain);
		view_bottom = view.findViewById(R.id.view);
		mReminderLl = (LinearLayout) view
				.findViewById(R.id.schedule_bottom_reminder);
		mServiceBotLl = (LinearLayout) view
				.findViewById(R.id.schedule_bottom_service);
		mServiceBtn = (TextView) view.findViewById(R.id.schedule_service_pay);
		mPayBtnLl = (LinearLayout) view.findViewById(R.id.schedule_paybtn_ll);
		mPayBtn = (TextView) view.findViewById(R.id.schedule_paybtn);
		mShopNameLl = (LinearLayout) view
				.findViewById(R.id.details_shop_name_ll);
		mSpace1Ll = (LinearLayout) view.findViewById(R.id.schedule_space1);
		mSpace2Ll = (LinearLayout) view.findViewById(R.id.schedule_space2);
		// All three adapters start empty and are filled later by requestOrderDetailData and
		// showOrderStatus.
		mOrderListAdapter = new CommonAdapter(getActivity(), 3);
		mOrderListLv.setAdapter(mOrderListAdapter);
		mBuyAdapter = new CommonAdapter(getActivity(), 4);
		mBuyerMsgLv.setAdapter(mBuyAdapter);
		mDispatchAdapter = new CommonAdapter(getActivity(), 5);
		mSendMsgLv.setAdapter(mDispatchAdapter);
		// A refresh starts only when pulling down from the top; it stamps the last-updated label
		// with the current date and time and fetches the order again.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						buyerInfo.clear();

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						requestOrderDetailData("order/detail", order_id);

					}
				});
		mOtherTv.setOnClickListener(this);
		mShopNameLl.setOnClickListener(this);
		mReminderLl.setOnClickListener(this);
		mComplainLl.setOnClickListener(this);
		mServiceBtn.setOnClickListener(this);
		mExitOrderTv.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Details are fetched on every resume, so coming back from the pay or complain screen
		// shows the order's current status.
		requestOrderDetailData("order/detail", order_id);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The pay countdown ends with the page; the next render of the order starts it again.
		if (time != null) {
			time.cancel();
		}
	}

	/**
	 * Posts {"order_id": ...} alongside Global's token and city id; if order_id is null, org.json
	 * leaves the key out. Retrofit's Android callbacks run on the main thread, which lets the
	 * callback write views directly.
	 */
	private void requestOrderDetailData(String api, String order_id) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = obj.toString();
		ApiModule.apiService().requestNeedData(api, Global.CUSTOM,
				Global.ANDROID, "1.0", Global.token, Global.city_id, str,
				new Callback<JHRepo>() {

					@Override
					public void success(JHRepo jhRepo, Response response) {
						// cookieStore is filled only while it is still null, so the cookies of the
						// first response are the ones kept.
						if (WaiMaiApplication.cookieStore == null)
							WaiMaiApplication.cookieStore = Utils
									.getCookieString(response);
						// An error code of "0" means success; any other code shows the server's
						// message and leaves the screen as it was.
						if (jhRepo.error.equals("0")) {
							order = jhRepo.data.order;
							products = order.products;
							shop = jhRepo.data.order.shop;
							if (!jhRepo.data.order.staff_id.equals("0")) {
								staff = jhRepo.data.order.staff;
							}
							mShopNameTv.setText(shop.title);
							online_pay = jhRepo.data.order.online_pay;
							// An online_pay of 0 hides the status tip; any other value shows it.
							if (online_pay == 0) {
								mTipTv.setVisibility(View.GONE);
							} else {
								mTipTv.setVisibility(View.VISIBLE);
							}
							mTipTv.setText(order.order_status_tips);
							mTimeTv.setText(context.getString(R.string.下单,
									Utils.convertDate(order.dateline,
											"yyyy-MM-dd HH:mm")));
							Utils.displayImage("http://waimai.example/attachs/" + shop.logo,
									mPicIv);
							// The discount rows hide only for the exact string "0.00"; any other
							// value is shown with a ¥ prefix, so "5.00" reads ¥5.00.
							if (order.hongbao.equals("0.00")) {
								mHongbaoLl.setVisibility(View.GONE);
								view_hongbao.setVisibility(View.GONE);
							} else {
								mDiscountTv.setText("¥" + order.hongbao);
							}
							mTotalPriceTv.setText(context.getString(
									R.string.合计, order.amount));
							mOrderListAdapter.setProducts(products);
							mOrderListAdapter.notifyDataSetChanged();
							mOrderIdTv.setText(context.getString(R.string.订单号)
									+ order.order_id);
							// buyerInfo is rebuilt in a fixed order: contact, mobile, address,
							// order time, pay code, then the time of every log whose type is "5".
							// Two such logs give seven entries.
							buyerInfo.clear();
							buyerInfo.add(order.contact);
							buyerInfo.add(order.mobile);
							buyerInfo.add(order.addr);
							buyerInfo.add(order.dateline);
							buyerInfo.add(order.pay_code);
							for (int i = 0; i < order.logs.size(); i++) {
								if (order.logs.get(i).type.equals("5")) {
									buyerInfo.add(order.logs.get(i).dateline);
								}
							}
							mBuyAdapter.setOnline(order.online_pay);
							mBuyAdapter.setBuyerInfo(buyerInfo);
							mBuyAdapter.notifyDataSetChanged();
							// Status handling runs last because its branches read order and staff,
							// which this callback has just replaced.
							showOrderStatus(order.order_status,
									order.pay_status, order.online_pay);
							scrollView.onRefreshComplete();
						} else {
							Toast.makeText(context, jhRepo.message,
									Toast.LENGTH_SHORT).show();
							scrollView.onRefreshComplete();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Log.e("++++RetrofitError+++", "" + error);
						scrollView.onRefreshComplete();
					}
				});
	}

	/**
	 * Each branch changes only some views, and apart from the bottom bar nothing resets them
	 * first, so another view hidden by an earlier render stays hidden after a reload. Status
	 * values without a branch leave the rest of the screen as it was.
	 */
	private void showOrderStatus(int currentOrderStatus, int currentPayStatus,
			int onlinepay) {
		// The pay countdown of an earlier render stops, so it cancels no order paid meanwhile.
		if (time != null) {
			time.cancel();
		}
		// The bottom bar shows again, as on a first load, unless the status below hides it.
		mBottomLl.setVisibility(View.VISIBLE);
		// Branch order matters here: status 0 with pay 0 is caught by this branch only when
		// online_pay is 1, and any other online_pay falls to the next branch.
		if (currentOrderStatus == 0 && currentPayStatus == 0 && onlinepay == 1) {
			mStatusTv.setText(R.string.订单待支付);
			mBottomLl.setVisibility(View.GONE);
			mExitOrderTv.setVisibility(View.VISIBLE);
			mPayBtnLl.setVisibility(View.VISIBLE);
			tsLong = System.currentTimeMillis() / 1000;
			tsLong.toString();
			// dateline is read as epoch seconds, and once more than 30 * 60 = 1800 seconds have
			// passed the order is cancelled at once. For example, placed at 1000 and rendered at
			// 2900 gives 1900 > 1800, so requestCancle runs.
			if (tsLong - Long.parseLong(order.dateline) > 30 * 60) {
				requestCancle();
			} else if (tsLong - Long.parseLong(order.dateline) <= 30 * 60) {
				time = new CountDown(tsLong
						- Long.parseLong(order.dateline), 1000, mPayBtn,
						getActivity(), new CountDown.OnTimeCountListener(){
							@Override
							public void times(boolean isOver) {
								if (isOver) {
									requestCancle();
								} 
							}	
						});
						time.start();
					}
			// Inside the 1800-second limit a click opens OrderPayActivity with the amount as
			// js_price and the order id; past it, the click only shows a toast.
			mPayBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (tsLong
							- Long.parseLong(order.dateline) > 30 * 60) {
						Toast.makeText(getActivity(),
								R.string.该订单已退单, Toast.LENGTH_SHORT).show();
					} else if (tsLong
							- Long.parseLong(order.dateline) <= 30 * 60) {
						Intent i = new Intent(context, OrderPayActivity.class);
						i.putExtra("js_price", order.amount);
						i.putExtra("order_id", order.order_id);
						startActivity(i);
					}

				}
			});
		} else if (currentOrderStatus == 0 && currentPayStatus == 0) {// 待接单
			mStatusTv.setText(R.string.订单待接单);
			mBottomLl.setVisibility(View.GONE);
			mExitOrderTv.setVisibility(View.VISIBLE);
			mPayBtnLl.setVisibility(View.GONE);
		} else if (currentOrderStatus == 0 && currentPayStatus == 1) {
			mExitOrderTv.setVisibility(View.VISIBLE);
			mServiceBotLl.setVisibility(View.GONE);
			mSpace1Ll.setVisibility(View.GONE);
			mSpace2Ll.setVisibility(View.GONE);
			mStatusTv.setText(R.string.订单待接单);
			mPayBtnLl.setVisibility(View.GONE);
		} else if (currentOrderStatus == 1) {
			mStatusTv.setText(R.string.订单待接单);
			mServiceBotLl.setVisibility(View.GONE);
			mSpace1Ll.setVisibility(View.GONE);
			mSpace2Ll.setVisibility(View.GONE);
			mPayBtnLl.setVisibility(View.GONE);
		} else if (currentOrderStatus == 3) {// 配送中
			// Only status 3 forces the delivery section mSendLl visible. The delivery list holds
			// pei_type and, when there is staff, the staff mobile.
			mStatusTv.setText(R.string.订单配送中);
			mSendLl.setVisibility(View.VISIBLE);
			staffInfo.clear();
			staffInfo.add(order.pei_type);
			// The staff mobile is appended only when staff_id is not "0", so this list holds one
			// or two entries.
			if (!order.staff_id.equals("0")) {
				staffInfo.add(staff.mobile);
			}
			mDispatchAdapter.setBuyerInfo(staffInfo);
			mDispatchAdapter.notifyDataSetChanged();
			view_send_msg.setVisibility(View.VISIBLE);
			mPayBtnLl.setVisibility(View.GONE);
		} else if (currentOrderStatus == 4 || currentOrderStatus == 8) {// 已完成
			// Statuses 4 and 8 build the same delivery list as status 3 and also hide the reminder
			// button.
			mStatusTv.setText(R.string.订单已完成);
			staffInfo.clear();
			staffInfo.add(order.pei_type);

			if (!order.staff_id.equals("0")) {
				staffInfo.add(staff.mobile);
			}
			mDispatchAdapter.setBuyerInfo(staffInfo);
			mDispatchAdapter.notifyDataSetChanged();
			view_send_msg.setVisibility(View.VISIBLE);
			mReminderLl.setVisibility(View.GONE);
			mPayBtnLl.setVisibility(View.GONE);
		} else if (currentOrderStatus == -1 && currentPayStatus == 0) {
			// For a cancelled, unpaid order the bottom bar keeps only the complain entry, while
			// the tip, cancel and pay controls are hidden.
			mStatusTv.setText(R.string.订单已取消);
			mTipTv.setVisibility(View.GONE);
			mExitOrderTv.setVisibility(View.GONE);
			mPayBtnLl.setVisibility(View.GONE);
			mBottomLl.setVisibility(View.VISIBLE);
			mComplainLl.setVisibility(View.VISIBLE);
			mReminderLl.setVisibility(View.GONE);
			view_bottom.setVisibility(View.GONE);
			mSpace1Ll.setVisibility(View.GONE);
			mSpace2Ll.setVisibility(View.GONE);
			mServiceBotLl.setVisibility(View.GONE);
		} else if (currentOrderStatus == -1 && currentPayStatus == 1) {
			// A cancelled, paid order hides the same controls but leaves mBottomLl alone, which
			// the top of this method has already made visible.
			mStatusTv.setText(R.string.订单已取消);
			mPayBtnLl.setVisibility(View.GONE);
			mTipTv.setVisibility(View.GONE);
			mExitOrderTv.setVisibility(View.GONE);
			mComplainLl.setVisibility(View.VISIBLE);
			mReminderLl.setVisibility(View.GONE);
			view_bottom.setVisibility(View.GONE);
			mSpace1Ll.setVisibility(View.GONE);
			mSpace2Ll.setVisibility(View.GONE);
			mServiceBotLl.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The shop row and details_other both open the shop. The cancel text calls requestCancle
		// straight away, with no confirmation step.
		switch (v.getId()) {
		case R.id.details_shop_name_ll:
			goShop();
			break;
		case R.id.details_other:
			goShop();
			break;
		case R.id.schedule_bottom_reminder:
			requestCuidan();
			break;
		case R.id.schedule_bottom_complain:
			Intent i = new Intent();
			i.setClass(getActivity(), ComplainActivity.class);
			// The complaint uses order.order_id from the last reply, not the order_id field.
			i.putExtra("order_id", order.order_id);
			startActivity(i);
			break;
		case R.id.schedule_service_pay:
			requestConfrim();
			break;
		case R.id.details_exit_order:
			requestCancle();
			break;
		}
	}

	/**
	 * Copies the shop's hours, title, location and comment data into Global fields, then opens
	 * ShopActivity with shop_id parsed as an int, the shop's info and praise as a string.
	 */
	private void goShop() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ShopActivity.class);
		intent.putExtra("shop_id", Integer.parseInt(shop.shop_id));
		intent.putExtra("info", shop.info);
		Global.startTime = shop.yy_stime;
		Global.overTime = shop.yy_ltime;
		Global.shopName = shop.title;
		Global.lat = shop.lat;
		Global.lng = shop.lng;
		Global.comments = shop.comments;
		float praise;
		// A comment count of zero sets the scores and praise to zero instead of dividing by it;
		// otherwise each total is divided by the comment count.
		if (Global.comments == 0) {
			Global.score_fuwu = 0;
			Global.score_kouwei = 0;
			praise = 0;
		} else {
			Global.score_fuwu = shop.score_fuwu / shop.comments;
			Global.score_kouwei = shop.score_kouwei / shop.comments;
			praise = shop.praise_num / shop.comments;
		}
		intent.putExtra("praise", "" + praise);
		startActivity(intent);
	}

	/**
	 * Posts order/confirm for order_id. Success only shows a toast and does not reload, so the
	 * status text changes on the next refresh or resume.
	 */
	private void requestConfrim() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = obj.toString();
		ApiModule.apiService().requestNeedData("order/confirm", Global.CUSTOM,
				Global.ANDROID, "1.0", Global.token, Global.city_id, str,
				new Callback<JHRepo>() {

					@Override
					public void success(JHRepo jhRepo, Response response) {
						if (WaiMaiApplication.cookieStore == null)
							WaiMaiApplication.cookieStore = Utils
									.getCookieString(response);
						if (jhRepo.error.equals("0")) {
							Toast.makeText(context, R.string.确认送达成功,
									Toast.LENGTH_SHORT).show();

						} else {
							Toast.makeText(context, jhRepo.message,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Log.e("++++RetrofitError+++", "" + error);
					}
				});
	}

	/**
	 * Posts order/cuidan with the same body; the result is only reported by a toast, and a failure
	 * is only logged.
	 */
	private void requestCuidan() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = obj.toString();
		ApiModule.apiService().requestNeedData("order/cuidan", Global.CUSTOM,
				Global.ANDROID, "1.0", Global.token, Global.city_id, str,
				new Callback<JHRepo>() {

					@Override
					public void success(JHRepo jhRepo, Response response) {
						if (WaiMaiApplication.cookieStore == null)
							WaiMaiApplication.cookieStore = Utils
									.getCookieString(response);
						if (jhRepo.error.equals("0")) {
							Toast.makeText(context, R.string.催单成功,
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, jhRepo.message,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Log.e("++++RetrofitError+++", "" + error);
					}
				});
	}

	/**
	 * Called from the cancel text, from the expired-payment check and when the countdown ends.
	 * Only a successful reply reloads the details and so re-renders the status; a failure is only
	 * logged.
	 */
	private void requestCancle() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = obj.toString();
		ApiModule.apiService().requestNeedData("order/cancel", Global.CUSTOM,
				Global.ANDROID, "1.0", Global.token, Global.city_id, str,
				new Callback<JHRepo>() {

					@Override
					public void success(JHRepo jhRepo, Response response) {
						if (WaiMaiApplication.cookieStore == null)
							WaiMaiApplication.cookieStore = Utils
									.getCookieString(response);
						if (jhRepo.error.equals("0")) {
							Toast.makeText(context, R.string.退单成功,
									Toast.LENGTH_SHORT).show();
							requestOrderDetailData("order/detail", order_id);
						} else {
							Toast.makeText(context, jhRepo.message,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Log.e("++++RetrofitError+++", "" + error);
					}
				});
	}
}
