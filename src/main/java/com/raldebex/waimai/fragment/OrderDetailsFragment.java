/*
 * Shows one delivery order's details and lets the user act on it. On each resume and on each
 * pull-to-refresh, requestOrderDetailData posts the order id to "order/detail". A successful reply
 * replaces the shared order, shop and staff fields, fills the header, price and buyer list, then
 * calls showOrderStatus to switch views by order status and pay status. Click handlers read those
 * stored fields to open the shop, complaint or pay screens, or to send confirm, cuidan or cancel
 * requests. initView must run before any request, because every callback writes to the views it
 * binds. A successful cancel fetches the details again, so the page redraws in its new state.
 */
package com.raldebex.waimai.fragment;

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
import com.raldebex.waimai.R;
import com.raldebex.waimai.activity.ComplainActivity;
import com.raldebex.waimai.activity.OrderPayActivity;
import com.raldebex.waimai.activity.ShopActivity;
import com.raldebex.waimai.adapter.CommonAdapter;
import com.raldebex.waimai.adapter.OrderDetailsAdapter;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.model.Order;
import com.raldebex.waimai.model.ProductInfo;
import com.raldebex.waimai.model.Shop;
import com.raldebex.waimai.model.Staff;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.CountDown;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;
import com.raldebex.waimai.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderDetailsFragment extends Fragment implements View.OnClickListener {
	TextView mStatusTv;
	TextView mTimeTv;
	TextView mTipTv;
	TextView mExitOrderTv;
	ImageView mPicIv;
	TextView mShopNameTv;
	ListViewForScrollView mOrderListLv;
	TextView mDiscountTv;
	TextView mOtherTv;
	TextView mTotalPriceTv;
	TextView mOrderIdTv;
	ListViewForScrollView mBuyerMsgLv;
	ListViewForScrollView mSendMsgLv;
	LinearLayout mSendLl;
	LinearLayout mHongbaoLl;
	PullToRefreshScrollView scrollView;
	View view_hongbao;
	View view_send_msg;
	LinearLayout mBottomLl;
	LinearLayout mComplainLl;
	View view_bottom;
	LinearLayout mReminderLl;
	LinearLayout mServiceBotLl;
	TextView mServiceBtn;
	LinearLayout mPayBtnLl;
	TextView mPayBtn;
	LinearLayout mShopNameLl;
	LinearLayout mSpace1Ll;
	LinearLayout mSpace2Ll;

	CommonAdapter mOrderListAdapter;
	OrderDetailsAdapter orderDetailsAdapter;
	CommonAdapter mBuyAdapter;
	CommonAdapter mDispatchAdapter;

	/**
	 * These start as empty models and are swapped for the objects of each successful detail reply.
	 * Click handlers and showOrderStatus read whichever objects were stored last.
	 */
	Order order = new Order();
	Shop shop = new Shop();
	Staff staff = new Staff();

	/**
	 * The rows shown by mOrderListAdapter, taken from order.products on each successful reply.
	 */
	List<ProductInfo> products = new ArrayList<ProductInfo>();

	/**
	 * Row values for the buyer list: five fixed fields, then one timestamp for each log of type
	 * "5". staffInfo holds the delivery rows shown for status 3, 4 and 8.
	 */
	List<String> buyerInfo = new ArrayList<String>();
	List<String> staffInfo = new ArrayList<String>();

	/**
	 * order_id is sent in every request. tsLong is the time in seconds at the last render of the
	 * pay branch, and the pay button compares against it.
	 */
	String order_id;
	Long tsLong;
	Context context;

	/**
	 * When the system recreates the fragment it uses the no-argument constructor. order_id then
	 * comes back from the saved state in onCreate, and context comes from getActivity().
	 */
	public OrderDetailsFragment(Context context, String order_id) {
		this.context = context;
		this.order_id = order_id;
	}

	public OrderDetailsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A value already set by the constructor wins over the saved one, so the saved value is
		// only a fallback after recreation.
		if (savedInstanceState != null && order_id == null) {
			order_id = savedInstanceState.getString("order_id");
		}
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
		// With a null root, the layout's own root layout parameters are not applied.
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
		mOrderListLv = (ListViewForScrollView) view.findViewById(R.id.details_orderlist);
		mDiscountTv = (TextView) view.findViewById(R.id.details_discount);
		mOtherTv = (TextView) view.findViewById(R.id.details_other);
		mTotalPriceTv = (TextView) view.findViewById(R.id.details_totalprice);
		mOrderIdTv = (TextView) view.findViewById(R.id.details_order_id);
		mBuyerMsgLv = (ListViewForScrollView) view.findViewById(R.id.details_buyer_msg);
		mSendMsgLv = (ListViewForScrollView) view.findViewById(R.id.details_send_msg);
		mSendLl = (LinearLayout) view.findViewById(R.id.details_send);
		mHongbaoLl = (LinearLayout) view.findViewById(R.id.details_hongbao);
		scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView);
		view_hongbao = view.findViewById(R.id.view_hongbao);
		view_send_msg = view.findViewById(R.id.view_send_msg);
		mBottomLl = (LinearLayout) view.findViewById(R.id.schedule_bottom_ll);
		mComplainLl = (LinearLayout) view.findViewById(R.id.schedule_bottom_complain);
		view_bottom = view.findViewById(R.id.view);
		mReminderLl = (LinearLayout) view.findViewById(R.id.schedule_bottom_reminder);
		mServiceBotLl = (LinearLayout) view.findViewById(R.id.schedule_bottom_service);
		mServiceBtn = (TextView) view.findViewById(R.id.schedule_service_pay);
		mPayBtnLl = (LinearLayout) view.findViewById(R.id.schedule_paybtn_ll);
		mPayBtn = (TextView) view.findViewById(R.id.schedule_paybtn);
		mShopNameLl = (LinearLayout) view.findViewById(R.id.details_shop_name_ll);
		mSpace1Ll = (LinearLayout) view.findViewById(R.id.schedule_space1);
		mSpace2Ll = (LinearLayout) view.findViewById(R.id.schedule_space2);

		// Each of the three lists gets its own CommonAdapter, so the order, buyer and delivery
		// rows never share data.
		mOrderListAdapter = new CommonAdapter(getActivity(), 3);
		mOrderListLv.setAdapter(mOrderListAdapter);

		mBuyAdapter = new CommonAdapter(getActivity(), 4);
		mBuyerMsgLv.setAdapter(mBuyAdapter);

		mDispatchAdapter = new CommonAdapter(getActivity(), 5);
		mSendMsgLv.setAdapter(mDispatchAdapter);

		// Only a pull from the top triggers a refresh. The listener stamps the current date and
		// time as the last-updated label, then refetches.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						String label = DateUtils
								.formatDateTime(
										getActivity(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						// The success path clears this list again before refilling it. A refresh
						// that fails therefore leaves it empty until the next successful reply.
						buyerInfo.clear();
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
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

	public void onResume() {
		super.onResume();
		// The details are fetched on every resume, so returning from the pay or complaint screen
		// shows the current state.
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
	 * The request body is a JSON object holding only order_id, for example {"order_id":"123"}. The
	 * refresh indicator is completed on the failure path and on both branches of success.
	 */
	private void requestOrderDetailData(String api, String order_id) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("order_id", order_id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String str = obj.toString();
		ApiModule
				.apiService()
				.requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0",
						Global.token, Global.city_id, str, new Callback<JHRepo>() {

							@Override
							public void failure(RetrofitError error) {
								Log.e("++++RetrofitError+++", error + "");
								scrollView.onRefreshComplete();
							}

							@Override
							public void success(JHRepo jhRepo, Response response) {
								// Only the first response that arrives while no cookie is stored
								// fills the shared cookie string. Later responses leave it
								// unchanged.
								if (WaiMaiApplication.cookieStore == null) {
									WaiMaiApplication.cookieStore = Utils
											.getCookieString(response);
								}
								// An error of "0" means success. Any other value shows the
								// server's message and leaves the current views untouched.
								if (jhRepo.error.equals("0")) {
									order = jhRepo.data.order;
									products = order.products;
									shop = jhRepo.data.order.shop;
									// With a staff_id of "0", the staff object from an earlier
									// reply, or the initial empty one, stays in place.
									if (!jhRepo.data.order.staff_id.equals("0"))
										staff = jhRepo.data.order.staff;

									mShopNameTv.setText(shop.title);
									online_pay = jhRepo.data.order.online_pay;
									// The tip line is visible only when online_pay is non-zero.
									if (online_pay == 0) {
										mTipTv.setVisibility(View.GONE);
									} else {
										mTipTv.setVisibility(View.VISIBLE);
									}
									mTipTv.setText(order.order_status_tips);
									mTimeTv.setText(context
											.getString(
													R.string.下单,
													Utils.convertDate(
															order.dateline,
															"yyyy-MM-dd HH:mm")));
									Utils.displayImage(
											"http://www.images.example/attachs/"
													+ shop.logo, mPicIv);

									// This is a string comparison, so only the exact text "0.00"
									// hides the red-packet row.
									if (order.hongbao.equals("0.00")) {
										mHongbaoLl.setVisibility(View.GONE);
										view_hongbao
												.setVisibility(View.GONE);
									} else {
										mDiscountTv.setText("¥" + order.hongbao);
									}
									mTotalPriceTv
											.setText(context.getString(
													R.string.合计, order.amount));

									mOrderListAdapter.setProducts(products);
									mOrderListAdapter.notifyDataSetChanged();

									mOrderIdTv.setText(context
											.getString(R.string.订单号)
											+ order.order_id);
									buyerInfo.clear();
									buyerInfo.add(order.contact);
									buyerInfo.add(order.mobile);
									buyerInfo.add(order.addr);
									buyerInfo.add(order.dateline);
									buyerInfo.add(order.pay_code);

									// Each log entry with type "5" appends its dateline after the
									// five fixed rows. Two such logs, for example, give seven
									// rows.
									for (int i = 0; i < order.logs.size(); i++) {
										if (order.logs.get(i).type.equals("5")) {

											buyerInfo
													.add(order.logs.get(i).dateline);
										}
									}
									mBuyAdapter.setBuyerInfo(buyerInfo);
									mBuyAdapter.notifyDataSetChanged();
									showOrderStatus(order.order_status,
											order.pay_status, order.online_pay);
									// The refresh indicator is completed on every path.
									scrollView.onRefreshComplete();
								} else {
									Toast.makeText(context,
											jhRepo.message, Toast.LENGTH_SHORT)
											.show();
									scrollView.onRefreshComplete();
								}
							}
						});
	}

	/**
	 * The branches are tested in order, so the first one must stay ahead of the second. An unpaid,
	 * unaccepted order goes to the pay branch only when online_pay is 1. Apart from the bottom
	 * bar, views hidden or shown here are never reset by other branches.
	 */
	private void showOrderStatus(int currentOrderStatus, int currentPayStatus, int onlinepay) {
		// The pay countdown of an earlier render stops, so it cancels no order paid meanwhile.
		if (time != null) {
			time.cancel();
		}
		// The bottom bar shows again, as on a first load, unless the status below hides it.
		mBottomLl.setVisibility(View.VISIBLE);
		// dateline is read as epoch seconds and set against the current time in seconds, with
		// 30*60 = 1800 seconds as the limit. For an order placed 1000 s ago the countdown starts.
		// At 2000 s the order is cancelled at once. A dateline that isn't numeric makes
		// Long.parseLong throw NumberFormatException.
		if (currentOrderStatus == 0 && currentPayStatus == 0 && onlinepay == 1) {
			// 待支付
			mStatusTv.setText(R.string.订单待支付);
			mBottomLl.setVisibility(View.GONE);
			mExitOrderTv.setVisibility(View.VISIBLE);
			mPayBtnLl.setVisibility(View.VISIBLE);
			tsLong = System.currentTimeMillis()/1000;
			String ts = tsLong.toString();
			if (tsLong -  Long.parseLong(order.dateline) > 30*60) {
				requestCancle();
			} else if (tsLong - Long.parseLong(order.dateline) <= 30*60) {
				// The countdown is given the seconds elapsed since the order was placed, and it
				// updates mPayBtn. When it reports isOver, a cancel is sent. A successful cancel
				// then re-fetches the details, which redraws the order as cancelled.
				time = new CountDown(tsLong - Long.parseLong(order.dateline), 1000, mPayBtn, getActivity(), new CountDown.OnTimeCountListener() {
					
					@Override
					public void times(boolean isOver) {
						if (isOver) {
							requestCancle();
						}
					}
				});
				time.start();
			}
			// The check uses tsLong from the last render, not the time of the click. Within the
			// 1800-second limit it opens the pay screen with the amount and the order id. Beyond
			// it, a toast is shown instead.
			mPayBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (tsLong - Long.parseLong(order.dateline) > 30*60) {
						Toast.makeText(getActivity(), R.string.该订单已退单, Toast.LENGTH_SHORT).show();
					} else if (tsLong - Long.parseLong(order.dateline) <= 30*60) {
						Intent i = new Intent(context, OrderPayActivity.class);
						i.putExtra("js_price", order.amount);
						i.putExtra("order_id", order.order_id);
						startActivity(i);
					}
				}
			});
			
		} else if (currentOrderStatus == 0 && currentPayStatus == 0) {
			// This branch catches unpaid, unaccepted orders whose online_pay is not 1. They get
			// the same text as the paid-and-waiting case, with no pay button.
			mStatusTv.setText(R.string.订单待接单);
			mBottomLl.setVisibility(View.GONE);
			mExitOrderTv.setVisibility(View.VISIBLE);
			mPayBtnLl.setVisibility(View.GONE);
		} else if (currentOrderStatus == 0 && currentPayStatus == 1) {
			// Paid but not yet accepted: the user may still cancel, and the delivery-confirm
			// button and its spacers are hidden.
			mExitOrderTv.setVisibility(View.VISIBLE);
			mServiceBotLl.setVisibility(View.GONE);
			mSpace1Ll.setVisibility(View.GONE);
			mSpace2Ll.setVisibility(View.GONE);
			mStatusTv.setText(R.string.订单待接单);
			mPayBtnLl.setVisibility(View.GONE);
		} else if (currentOrderStatus == 1) {
			// Status 1 reuses the R.string.订单待接单 text. The cancel link keeps whatever visibility
			// an earlier render gave it.
			mStatusTv.setText(R.string.订单待接单);
			mServiceBotLl.setVisibility(View.GONE);
			mSpace1Ll.setVisibility(View.GONE);
			mSpace2Ll.setVisibility(View.GONE);
			mPayBtnLl.setVisibility(View.GONE);
		} else if (currentOrderStatus == 3) {
			// Delivery rows are the pei_type, plus the staff mobile only when a staff member is
			// assigned. With no staff assigned, the list has one row.
			mStatusTv.setText(R.string.订单配送中);
			mSendLl.setVisibility(View.VISIBLE);
			staffInfo.clear();
			staffInfo.add(order.pei_type);
			if (!order.staff_id.equals("0") && staff != null) {
				staffInfo.add(staff.mobile);
			}
			mDispatchAdapter.setBuyerInfo(staffInfo);
			mDispatchAdapter.notifyDataSetChanged();
			view_send_msg.setVisibility(View.VISIBLE);
			mPayBtnLl.setVisibility(View.GONE);
		} else if (currentOrderStatus == 4 || currentOrderStatus == 8) {
			// Status 4 and status 8 render the same way. The reminder button is hidden so a
			// finished order can't be chased.
			mStatusTv.setText(R.string.订单已完成);
			staffInfo.clear();
			staffInfo.add(order.pei_type);
			if (!order.staff_id.equals("0") && staff != null) {
				staffInfo.add(staff.mobile);
			}
			mDispatchAdapter.setBuyerInfo(staffInfo);
			mDispatchAdapter.notifyDataSetChanged();
			view_send_msg.setVisibility(View.VISIBLE);
			mReminderLl.setVisibility(View.GONE);
			mPayBtnLl.setVisibility(View.GONE);
		} else if (currentOrderStatus == -1 && currentPayStatus == 0) {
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
	
	/**
	 * The live pay countdown, or null. It is cancelled in onDestroy and before each render.
	 */
	CountDown time;

	@Override
	public void onClick(View v) {
		// Only the complaint case uses this intent. The other cases ignore it.
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.details_other:
			// 跳转店铺详情
			goShop();
			break;
		case R.id.details_shop_name_ll:
			// 跳转店铺详情
			goShop();
			break;
		case R.id.schedule_bottom_reminder:
			// 催单
			requestCuidan();
			break;
		case R.id.schedule_bottom_complain:
			// 投诉
			i.setClass(getActivity(), ComplainActivity.class);
			i.putExtra("order_id", order.order_id);
			startActivity(i);
			break;
		case R.id.schedule_service_pay:
			// 确认送达
			requestConfrim();
			break;
		case R.id.details_exit_order:
			// 退单
			requestCancle();
			break;
		}
	}

	private void goShop() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), ShopActivity.class);
		// shop_id must parse as an int, otherwise Integer.parseInt throws. The shop fields are
		// copied into Global before the shop screen starts.
		intent.putExtra("shop_id", Integer.parseInt(shop.shop_id));
		intent.putExtra("info", shop.info);
		Global.startTime = shop.yy_stime;
		Global.overTime = shop.yy_ltime;
		Global.shopName = shop.title;
		Global.lat = shop.lat;
		Global.lng = shop.lng;
		Global.comments = shop.comments;
		
		// A shop with zero comments gets zero scores and zero praise, which avoids a division by
		// zero.
		float praise = 0;
		if (Global.comments == 0) {
			Global.score_fuwu = 0;
			Global.score_kouwei = 0;
			praise = 0;
		} else {
			// Each score is the shop's total divided by its comment count, giving a per-comment
			// average.
			Global.score_fuwu = shop.score_fuwu/shop.comments;
			Global.score_kouwei = shop.score_kouwei/shop.comments;
			praise = shop.praise_num/shop.comments;
		}
		// praise is a float, so it is passed as text such as "0.0".
		intent.putExtra("praise", praise+"");
		startActivity(intent);
	}
	
	private void requestConfrim() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("order_id", order_id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String str = obj.toString();
		// This posts "order/confirm" for the stored order_id. The page is not refetched
		// afterwards, so the new state shows only on the next resume or refresh.
		ApiModule
				.apiService()
				.requestNeedData("order/confirm", Global.CUSTOM, Global.ANDROID,
						"1.0", Global.token, Global.city_id, str,
						new Callback<JHRepo>() {

							@Override
							public void failure(RetrofitError error) {
								Log.e("++++RetrofitError+++", error + "");
							}

							@Override
							public void success(JHRepo jhRepo, Response response) {
								if (WaiMaiApplication.cookieStore == null) {
									WaiMaiApplication.cookieStore = Utils
											.getCookieString(response);
								}
								if (jhRepo.error.equals("0")) {
									Toast.makeText(context,
												R.string.确认送达成功,
												Toast.LENGTH_SHORT)
												.show();
								} else {
									Toast.makeText(context, jhRepo.message,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
	}
	
	private void requestCuidan() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("order_id", order_id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String str = obj.toString();
		// This posts "order/cuidan". The result only produces a toast and changes no view.
		ApiModule
				.apiService()
				.requestNeedData("order/cuidan", Global.CUSTOM, Global.ANDROID,
						"1.0", Global.token, Global.city_id, str,
						new Callback<JHRepo>() {

							@Override
							public void failure(RetrofitError error) {
								Log.e("++++RetrofitError+++", error + "");
							}

							@Override
							public void success(JHRepo jhRepo, Response response) {
								if (WaiMaiApplication.cookieStore == null) {
									WaiMaiApplication.cookieStore = Utils
											.getCookieString(response);
								}
								if (jhRepo.error.equals("0")) {
									Toast.makeText(context,
										R.string.催单成功, Toast.LENGTH_SHORT)
										.show();
								} else {
									Toast.makeText(context, jhRepo.message,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
	}

	/**
	 * This request is called from three places: the exit-order link, a pay window found already
	 * past 1800 s at render time, and the end of the countdown.
	 */
	private void requestCancle() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("order_id", order_id);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String str = obj.toString();
		ApiModule
				.apiService()
				.requestNeedData("order/cancel", Global.CUSTOM, Global.ANDROID,
						"1.0", Global.token, Global.city_id, str,
						new Callback<JHRepo>() {

							@Override
							public void failure(RetrofitError error) {
								Log.e("++++RetrofitError+++", error + "");
							}

							@Override
							public void success(JHRepo jhRepo, Response response) {
								if (WaiMaiApplication.cookieStore == null) {
									WaiMaiApplication.cookieStore = Utils
											.getCookieString(response);
								}
								if (jhRepo.error.equals("0")) {
									Toast.makeText(context, R.string.退单成功, Toast.LENGTH_SHORT)
											.show();
									// After a successful cancel the details are fetched again, so
									// showOrderStatus redraws the order in a cancelled branch.
									requestOrderDetailData("order/detail",
											order_id);
								} else {
									Toast.makeText(context, jhRepo.message,
											Toast.LENGTH_SHORT).show();
								}
							}
						});
	}
	/**
	 * Copied from each successful detail reply. It decides only the visibility of the tip line.
	 */
	private int online_pay;
}
