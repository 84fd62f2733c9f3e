/*
 * Shows one order's progress screen and lets the user cancel, send a reminder, complain, confirm
 * delivery or go to payment. On every resume, and on each pull-to-refresh, requestOrderDetailData
 * posts the order_id to "order/detail". On success it stores the returned order, shop, staff and
 * log list in fields, sets the headline text and which bottom areas are visible, then hands the
 * data to OrderScheduleAdapter. The cancel, confirm and remind actions each post the same one-key
 * JSON body to their own endpoint. After a successful cancel or confirm, the detail request runs
 * again so the screen follows the server. showPayOrderStatus and showOrderStatus build local
 * timeline entries from the loaded order's timestamps and add them to logsList, so they depend on
 * a detail response having filled order, shop and staff first.
 */
package com.raldebex.waimai.fragment;

import android.annotation.SuppressLint;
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
import com.raldebex.waimai.adapter.OrderScheduleAdapter;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.model.Logs;
import com.raldebex.waimai.model.Order;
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

/**
 * Lint is told to accept the constructor with arguments. When the framework recreates the fragment
 * it uses the empty constructor instead, and onCreate then refills order_id from saved state and
 * context from the host activity.
 */
@SuppressLint("ValidFragment")
public class OrderScheduleFragment extends Fragment implements View.OnClickListener{
	/**
	 * Draws the timeline list. Before the first successful detail response it has nothing to show.
	 */
	OrderScheduleAdapter scheduleAdapter;
	ListViewForScrollView mListView;
	/**
	 * mStatusTv is the headline state, mTimeTv the time the order was placed, mTipTv the server's
	 * tip text, mExitOrderTv the cancel button and mServiceBtn the confirm-delivery button.
	 */
	TextView mStatusTv, mTimeTv,mTipTv,mExitOrderTv,mServiceBtn;// 订单状态
	/**
	 * Used for toasts, string lookups and the pay intent. It comes from the constructor, or from
	 * getActivity in onCreate when the fragment was recreated.
	 */
	Context context;
	/**
	 * The first five are timeline step rows that only the two show methods toggle. The rest belong
	 * to the bottom bar and the spacing, which the detail response shows or hides.
	 */
	LinearLayout mCommitLl, mPayLl, mOrdersLl, mDispatchLl, mServiceLl,
			mBottomLl,mReminderLl,mComplainLl,mServiceBotLl,mSpace1Ll,mSpace2Ll;// 时间轴
	/**
	 * Step icons that the show methods swap, for example the last step becomes a cancel icon for
	 * status -1.
	 */
	ImageView mCommitIv, mPayIv, mOrdersIv, mDispatchIv, mServiceIv;// 时间轴图片
	/**
	 * Replaced from each successful detail response. Its phone number becomes the mobile on every
	 * "order submitted" timeline entry.
	 */
	Shop shop = new Shop();
	Staff staff = new Staff();
	/**
	 * Replaced wholesale by the server's log list on each success. The show methods append to
	 * whatever list it holds at that moment.
	 */
	List<Logs> logsList = new ArrayList<>();
	/**
	 * online_pay is 1 for online payment and 0 for cash on delivery, as the branches below read
	 * it.
	 */
	private int mCurrentOrderStatus, mCurrentPayStatus,online_pay;// 订单状态和付款状态
	/**
	 * Sent as the only key of every request body. It survives recreation through
	 * onSaveInstanceState.
	 */
	String order_id;
	/**
	 * The last order the server returned. Until the first success, the pay and complain buttons
	 * read the fields of a freshly built Order.
	 */
	Order order = new Order();
	/**
	 * Created in showOrderStatus for an unpaid order under half an hour old. Its callback cancels
	 * the order.
	 */
	private CountDown time;
	/**
	 * Pull-down container; each pull reruns the detail request.
	 */
	PullToRefreshScrollView scrollView;
	boolean isLogs;
	Logs logs;
	/**
	 * Opens the pay screen. It is also the view handed to the CountDown.
	 */
	TextView mPayBtn;//支付按钮
	/**
	 * Shown only when the order is online-pay, unpaid and not yet accepted.
	 */
	LinearLayout mPayBtnLl;
	/**
	 * Divider between complain and reminder. It is hidden whenever only the complain entry
	 * remains.
	 */
	View view_bottom;
	
	/**
	 * The id is not put into an arguments Bundle. It is kept instead through onSaveInstanceState.
	 */
	public OrderScheduleFragment(Context context, String order_id) {
		super();
		this.context = context;
		this.order_id = order_id;
	}

	/**
	 * Used by the framework on recreation. Both fields stay null until onCreate fills them.
	 */
	public OrderScheduleFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the id only when no constructor supplied one, so an id passed at creation is
		// never overwritten by saved state.
		if (savedInstanceState != null && order_id == null) {
			order_id = savedInstanceState.getString("order_id");
		}
		// After recreation no context was passed in, so the host activity is used for toasts and
		// string lookups.
		if (context == null) {
			context = getActivity();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with onCreate so that the id is still there after the fragment is destroyed and
		// rebuilt.
		outState.putString("order_id", order_id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The null root means the container is not used to resolve the layout root's parameters,
		// and the view is not attached here; the fragment manager attaches the returned view.
		View v = inflater.inflate(R.layout.fragment_order_schedule, null);
		initView(v);
		return v;
	}

	private void initView(View v) {
		mStatusTv = (TextView) v.findViewById(R.id.schedule_status);// 订单状态
		mTimeTv = (TextView) v.findViewById(R.id.schedule_time);// 时间轴时间
		mTipTv = (TextView) v.findViewById(R.id.schedule_tip);//pendingPays tips
		mExitOrderTv = (TextView)v.findViewById(R.id.schedule_exit_order);//退单button
		mSpace1Ll = (LinearLayout)v.findViewById(R.id.schedule_space1);//空白部分1
		mSpace2Ll = (LinearLayout)v.findViewById(R.id.schedule_space2);//空白部分2
		mListView = (ListViewForScrollView) v.findViewById(R.id.schedule_listview);//时间轴
		mBottomLl = (LinearLayout)v.findViewById(R.id.schedule_bottom_ll);//底部催单投诉父布局
		mComplainLl = (LinearLayout)v.findViewById(R.id.schedule_bottom_complain);//投诉
		view_bottom = (View)v.findViewById(R.id.view);//投诉和催单分隔
		mReminderLl = (LinearLayout)v.findViewById(R.id.schedule_bottom_reminder);//催单
		mServiceBotLl = (LinearLayout)v.findViewById(R.id.schedule_bottom_service);//底部客服部分
		mServiceBtn = (TextView)v.findViewById(R.id.schedule_service_pay);//客服付款按钮
		mPayBtnLl = (LinearLayout)v.findViewById(R.id.schedule_paybtn_ll);//付款父布局
		mPayBtn = (TextView)v.findViewById(R.id.schedule_paybtn);//付款
		scrollView = (PullToRefreshScrollView)v.findViewById(R.id.scrollView);//下拉刷新
		
		//退单
		mExitOrderTv.setOnClickListener(this);
		//下拉刷新
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Each pull stamps the loading header with the current date and time, then issues the same
		// detail request that onResume issues.
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Abbreviated date plus time in the device's locale, shown as "last updated".
				String label = DateUtils.formatDateTime(getActivity(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// 更新刷新列表的最后更新的时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull reruns the same detail request. The pull indicator is closed however
				// that request ends.
				requestOrderDetailData("order/detail",order_id);
			}
		});
		// Starts empty; setOnline, setLogs and setStaff fill it on each success.
		scheduleAdapter = new OrderScheduleAdapter(getActivity());
		mListView.setAdapter(scheduleAdapter);
		//底部
		mReminderLl.setOnClickListener(this);
		mComplainLl.setOnClickListener(this);
		mServiceBtn.setOnClickListener(this);
		// Sends the amount and order id of the last loaded order, so this button only makes sense
		// after a detail response has arrived.
		mPayBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, OrderPayActivity.class);
				i.putExtra("js_price", order.amount);
				i.putExtra("order_id", order.order_id);
				startActivity(i);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, for example on returning from the pay or complain screen, so
		// the status reflects whatever changed there.
		requestOrderDetailData("order/detail",order_id);
	}

	/**
	 * 请求订单详情
	 */
	private void requestOrderDetailData(String api,String order_id) {
		// The body is {"order_id":"…"}. If order_id is null, org.json's put drops the key and the
		// body becomes {}.
		JSONObject obj = new JSONObject();
		try {
			obj.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = obj.toString();
		// The fixed arguments are the client type, the platform, the version string "1.0", the
		// global token and the city id. Retrofit 1 on Android delivers the callback on the main
		// thread, which is why views are touched directly inside it.
		ApiModule.apiService().requestNeedData(api,Global.CUSTOM, Global.ANDROID, "1.0", Global.token,Global.city_id,str,
				new Callback<JHRepo>() {
					@Override
					public void success(JHRepo jhRepo, Response response) {
						// Only the first response that finds the global cookie empty fills it;
						// later responses leave it alone.
						if (WaiMaiApplication.cookieStore == null) {
							WaiMaiApplication.cookieStore = Utils
									.getCookieString(response);
						}
						// The string "0" means success. Any other value shows the server's message
						// and leaves the views unchanged.
						if (jhRepo.error.equals("0")) {
							order = jhRepo.data.order;//订单信息对象
							shop = jhRepo.data.order.shop;//商家信息对象
							// Cash-on-delivery orders hide the tip line. The order_status -1
							// branch below hides it again whatever the pay mode.
							online_pay = jhRepo.data.order.online_pay;
							//货到付款时隐藏提示文字
							if(online_pay == 0){
								mTipTv.setVisibility(View.GONE);
							}else{
								mTipTv.setVisibility(View.VISIBLE);
							}
							// 判断是否是配送员配送，商家配送，商家自取
							if (!jhRepo.data.order.staff_id.equals("0")) {
								// Only replaced when a staff id other than "0" is present.
								// Otherwise the earlier staff object, or the empty initial one, is
								// kept and passed to the adapter.
								staff = jhRepo.data.order.staff;
							}
							// Becomes the adapter's list as sent by the server; nothing is added
							// to it here.
							logsList = jhRepo.data.order.logs;// 订单日志列表
							mTipTv.setText(order.order_status_tips);//订单状态提示
							// dateline is formatted with the pattern and wrapped in the "(… 下单)"
							// text.
							mTimeTv.setText("("+ Utils.convertDate(order.dateline,"yyyy-MM-dd HH:mm")+ "下单)");
							//订单状态提示文字显示
							if(jhRepo.data.order.order_status == -1){
								//订单已取消
								mStatusTv.setText(R.string.订单已取消);
								//隐藏提示标签
								mTipTv.setVisibility(View.GONE);
								//退单按钮都显示出来
								mExitOrderTv.setVisibility(View.VISIBLE);
							}else if(jhRepo.data.order.online_pay == 1&&jhRepo.data.order.pay_status == 0&&jhRepo.data.order.order_status == 0){
								//在线支付---待支付状态
								mStatusTv.setText(R.string.订单待支付);
							}else if(jhRepo.data.order.online_pay == 1&&jhRepo.data.order.pay_status == 1&&jhRepo.data.order.order_status == 0){
								//在线支付---待接单
								mStatusTv.setText(R.string.订单待接单);
							}else if(jhRepo.data.order.online_pay == 0&&jhRepo.data.order.order_status == 0){
								//现金支付---待接单
								mStatusTv.setText(R.string.订单待接单);
							}else if(jhRepo.data.order.order_status == 1){
								//已接单
								mStatusTv.setText(R.string.订单已接单);
							}else if(jhRepo.data.order.order_status == 2){
								//配货完成
								mStatusTv.setText(R.string.订单已配货);
							}else if(jhRepo.data.order.order_status == 3){
								//配送开始
								mStatusTv.setText(R.string.配送开始);
							}else if(jhRepo.data.order.order_status == 4){
								//配送完成
								mStatusTv.setText(R.string.配送完成);
							}else if(jhRepo.data.order.order_status == 8){
								//订单完成
								mStatusTv.setText(R.string.订单完成);
							}else{
								// Reached by any status the chain above does not match, for
								// example 5, 6 or 7. It is also reached by status 0 when
								// online_pay is 1 but pay_status is neither 0 nor 1. All of these
								// show the cancelled text.
								mStatusTv.setText(R.string.订单已取消);
							}
							// The three cases are exclusive and checked in order. For an unpaid
							// online order at status 0, only the pay bar shows. Any other status
							// 0, and status -1, hide both bars. Every other status shows the
							// complain/remind bar.
							if(order.order_status == 0&&order.pay_status==0&&order.online_pay == 1){
								mPayBtnLl.setVisibility(View.VISIBLE);
								mBottomLl.setVisibility(View.GONE);
							}else if(order.order_status == 0||order.order_status == -1){
								//待接单和已取消时隐藏
								mPayBtnLl.setVisibility(View.GONE);
								mBottomLl.setVisibility(View.GONE);
							}else{
								//都显示出来
								mPayBtnLl.setVisibility(View.GONE);
								mBottomLl.setVisibility(View.VISIBLE);
							}
							//客服布局显示
							if(jhRepo.data.order.online_pay == 1&&jhRepo.data.order.order_status == 4&&jhRepo.data.order.pay_status==1){
								//在线支付---配送完成
								mServiceBotLl.setVisibility(View.VISIBLE);
								//设置上下的空白形式
								mSpace1Ll.setVisibility(View.VISIBLE); 
								mSpace2Ll.setVisibility(View.VISIBLE); 
							}else if(jhRepo.data.order.online_pay == 0&&jhRepo.data.order.order_status == 4){
								//货到付款---配送完成
								mServiceBotLl.setVisibility(View.VISIBLE);
								//设置上下的空白形式
								mSpace1Ll.setVisibility(View.VISIBLE); 
								mSpace2Ll.setVisibility(View.VISIBLE); 
							}else{
								mServiceBotLl.setVisibility(View.GONE);//没有客服布局
								//设置上下的空白隐藏
								mSpace1Ll.setVisibility(View.GONE); 
								mSpace2Ll.setVisibility(View.GONE); 
							}
							//催单--订单取消与已完成订单不显示
							if(jhRepo.data.order.order_status == -1||jhRepo.data.order.order_status == 8){
								mReminderLl.setVisibility(View.GONE);//隐藏
							}else{
								mReminderLl.setVisibility(View.VISIBLE);//正常显示
							}
							//退单--待接单
							if(jhRepo.data.order.order_status == 0){
								mExitOrderTv.setVisibility(View.VISIBLE);//显示
							}else{
								mExitOrderTv.setVisibility(View.GONE);//隐藏
							}
							// The adapter gets the pay mode, the server log list and the staff and
							// shop before it is told to redraw. onRefreshComplete then ends the
							// pull indicator, which every other path also ends.
							scheduleAdapter.setOnline(order.online_pay);//是否在线支付
							// The pay mode, the server log list and the staff and shop reach the
							// adapter before the redraw.
							scheduleAdapter.setLogs(logsList);
							scheduleAdapter.setStaff(staff, shop);
							scheduleAdapter.notifyDataSetChanged();
							scrollView.onRefreshComplete();
						} else {
							// Server-side errors only toast; the pull indicator is still closed.
							Toast.makeText(context, jhRepo.message,
									Toast.LENGTH_SHORT).show();
							scrollView.onRefreshComplete();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// Network failures are logged and the pull indicator is ended. The view
						// is left as it is.
						Log.e("++++RetrofitError+++", error + "");
						scrollView.onRefreshComplete();
					}
				});
	}

	
	private void showPayOrderStatus(int mCurrentOrderStatus, int mCurrentPayStatus) {
		// The parameters shadow the like-named fields. Each branch lights the timeline rows up to
		// the current step, sets the headline, and appends synthetic entries whose times come from
		// the order's timestamp fields. An entry for the step still pending is stamped with the
		// current time in whole seconds; for example, 1700000123456 ms becomes "1700000123".
		if (mCurrentOrderStatus == 0) { // 待接单
			if (mCurrentPayStatus == 0) { // 待支付
				// 待接单——待支付
				mCommitLl.setVisibility(View.VISIBLE);
				mCommitIv.setImageResource(R.mipmap.icon_order_commit);
				mServiceIv.setImageResource(R.mipmap.icon_order_wait);
				mStatusTv.setText(R.string.订单待接单);
				//底部催单投诉隐藏
				mBottomLl.setVisibility(View.GONE);
				
				// The "submitted" entry always carries the shop phone and the order's placement
				// time.
				Logs log_1 = new Logs();
				log_1.log = context.getString(R.string.订单已提交成功);
				log_1.mobile = shop.phone;
				log_1.dateline = order.dateline;
				
				//等待支付
				Logs log_3 = new Logs();
				log_3.log = context.getString(R.string.等待支付);
				Long ts = System.currentTimeMillis() / 1000;
				String str = ts.toString();
				log_3.dateline = str;
				
				// Added newest first here: waiting for payment, then submitted.
				logsList.add(log_3);
				logsList.add(log_1);
				
				//客服布局隐藏
				mServiceBotLl.setVisibility(View.GONE);
				//设置上下的空白隐藏
				mSpace1Ll.setVisibility(View.GONE); 
				mSpace2Ll.setVisibility(View.GONE); 
				//外部订单状态提示
				mStatusTv.setText(R.string.订单待接单);
			} else {
				// 待接单——已支付
				mCommitIv.setImageResource(R.mipmap.icon_order_commit);
				mPayIv.setImageResource(R.mipmap.icon_order_pay);
				mServiceIv.setImageResource(R.mipmap.icon_order_wait);
				mCommitLl.setVisibility(View.VISIBLE);
				mPayLl.setVisibility(View.VISIBLE);
				
				Logs log_1 = new Logs();
				log_1.log = context.getString(R.string.订单已提交成功);
				log_1.mobile = shop.phone;
				log_1.dateline = order.dateline;
				
				Logs log_2 = new Logs();
				log_2.log = context.getString(R.string.已支付);
				log_2.dateline = order.pay_time;
				
				Logs log_3 = new Logs();
				log_3.log = context.getString(R.string.等待接单);
				Long ts = System.currentTimeMillis() / 1000;
				String str = ts.toString();
				log_3.dateline = str;
				
				// This branch appends oldest first (submitted, paid, waiting), the reverse of the
				// other branches.
				logsList.add(log_1);
				logsList.add(log_2);
				logsList.add(log_3);
				
				//客服布局隐藏
				mServiceBotLl.setVisibility(View.GONE);
				//设置上下的空白隐藏
				mSpace1Ll.setVisibility(View.GONE); 
				mSpace2Ll.setVisibility(View.GONE); 
				//外部订单状态提示
				mStatusTv.setText(R.string.订单待接单);
			}
		} else if (mCurrentOrderStatus == 1) {
			// 商家已接单
			mCommitIv.setImageResource(R.mipmap.icon_order_commit);
			// The entry for waiting for delivery is stamped "now", and the accepted entry uses
			// receive_time.
			mOrdersIv.setImageResource(R.mipmap.icon_order_get);
			mServiceIv.setImageResource(R.mipmap.icon_order_wait_dispatch);

			mCommitLl.setVisibility(View.VISIBLE);
			mPayLl.setVisibility(View.VISIBLE);
			mOrdersLl.setVisibility(View.VISIBLE);
			
			Logs log_1 = new Logs();
			log_1.log = context.getString(R.string.订单已提交成功);
			log_1.mobile = shop.phone;
			log_1.dateline = order.dateline;
			
			Logs log_2 = new Logs();
			log_2.log = context.getString(R.string.已接单);
			log_2.dateline = order.receive_time;
			
			Logs log_3 = new Logs();
			log_3.log = context.getString(R.string.等待配送);
			Long ts = System.currentTimeMillis() / 1000;
			String str = ts.toString();
			log_3.dateline = str;
			
			// Appended newest first: waiting, accepted, submitted.
			logsList.add(log_3);
			logsList.add(log_2);
			logsList.add(log_1);
			mStatusTv.setText(context.getString(R.string.订单已接单));
			//客服布局隐藏
			mServiceBotLl.setVisibility(View.GONE);
			//设置上下的空白隐藏
			mSpace1Ll.setVisibility(View.GONE); 
			mSpace2Ll.setVisibility(View.GONE); 
		} else if (mCurrentOrderStatus == 2) {
			//id = 2,配货完成，id = 3配送开始
		} else if (mCurrentOrderStatus == 3) {
			// 商家配送
			mCommitIv.setImageResource(R.mipmap.icon_order_commit);
			mOrdersIv.setImageResource(R.mipmap.icon_order_get);
			mDispatchIv.setImageResource(R.mipmap.icon_order_dispatch);
			mServiceIv.setImageResource(R.mipmap.icon_order_wait_dispatch);
			
			mCommitLl.setVisibility(View.VISIBLE);
			mPayLl.setVisibility(View.VISIBLE);
			mOrdersLl.setVisibility(View.VISIBLE);
			mDispatchLl.setVisibility(View.VISIBLE);
			
			Logs log_1 = new Logs();
			log_1.log = context.getString(R.string.订单已提交成功);
			log_1.mobile = shop.phone;
			log_1.dateline = order.dateline;
			
			Logs log_3 = new Logs();
			log_3.log = context.getString(R.string.已接单);
			log_3.dateline = order.receive_time;

			Logs log_5 = new Logs();
			log_5.log = context.getString(R.string.等待送达);
			Long ts = System.currentTimeMillis() / 1000;
			String str = ts.toString();
			log_5.dateline = str;
			
			// A staff id of "0" means no delivery staff, so that path skips the staff entry and
			// the staff phone.
			if(!order.staff_id.equals("0")){
				Logs log_4 = new Logs();
				log_4.log = context.getString(R.string.配送中);
				log_4.dateline = order.pks_time;
				
				
				// Writes the staff phone into the fourth server log, so order.logs must hold at
				// least four entries here or get(3) throws IndexOutOfBoundsException.
				order.logs.get(3).mobile = staff.mobile;
				log_4.mobile = staff.mobile;
				
				logsList.add(log_5);
				logsList.add(log_4);
				logsList.add(log_3);
				logsList.add(log_1);
			}else{
				logsList.add(log_5);
				logsList.add(log_3);
				logsList.add(log_1);
			}
			mStatusTv.setText(context.getString(R.string.订单配送中));
		} else if (mCurrentOrderStatus == 4 || mCurrentOrderStatus == 8) {
			// 4 配送完成， 8 客户已点收
			mCommitIv.setImageResource(R.mipmap.icon_order_commit);
			// Statuses 4 and 8 render the same way. The final entry uses wc_time, and the
			// delivered entry with the staff phone uses pwc_time.
			mPayIv.setImageResource(R.mipmap.icon_order_pay);
			mOrdersIv.setImageResource(R.mipmap.icon_order_get);
			mDispatchIv.setImageResource(R.mipmap.icon_order_dispatch);
			mServiceIv.setImageResource(R.mipmap.icon_order_delivered);
			
			mCommitLl.setVisibility(View.VISIBLE);
			mPayLl.setVisibility(View.VISIBLE);
			mOrdersLl.setVisibility(View.VISIBLE);

			Logs log_1 = new Logs();
			log_1.log = context.getString(R.string.订单已提交成功);
			log_1.mobile = shop.phone;
			log_1.dateline = order.dateline;
			
			Logs log_3 = new Logs();
			log_3.log = context.getString(R.string.已接单);
			log_3.dateline = order.receive_time;

			Logs log_5 = new Logs();
			log_5.log = context.getString(R.string.订单已完成);
			log_5.dateline = order.wc_time;
			
			// Same staff split as status 3, giving four entries with staff and three without.
			if(!order.staff_id.equals("0")){
				Logs log_4 = new Logs();
				log_4.log = context.getString(R.string.配送完成);
				log_4.mobile = staff.mobile;
				log_4.dateline = order.pwc_time;
				
				logsList.add(log_5);
				logsList.add(log_4);
				logsList.add(log_3);
				logsList.add(log_1);
			}else{
				logsList.add(log_5);
				logsList.add(log_3);
				logsList.add(log_1);
			}
			mStatusTv.setText(context.getString(R.string.订单已完成));
			//只有全部完成时候，催单底部隐藏
			mReminderLl.setVisibility(View.GONE);
		} else if (mCurrentOrderStatus == -1) {
			//已取消
			mCommitLl.setVisibility(View.VISIBLE);
			// Cancelled: only the submit step and the cancel icon are shown. The cancel entry is
			// timed by pcancel_time.
			mCommitIv.setImageResource(R.mipmap.icon_order_commit);
			mServiceIv.setImageResource(R.mipmap.icon_order_cancle);
			mStatusTv.setText(context.getString(R.string.订单已取消));
			
			Logs log_1 = new Logs();
			log_1.log = context.getString(R.string.订单已提交成功);
			log_1.mobile = shop.phone;
			log_1.dateline = order.dateline;
			
			Logs log_2 = new Logs();
			log_2.log = context.getString(R.string.订单已取消);
			log_2.dateline = order.pcancel_time;
			
			// Newest first: cancelled, then submitted.
			logsList.add(log_2);
			logsList.add(log_1);
			//底部催单投诉显示
			mBottomLl.setVisibility(View.VISIBLE);
			//只有投诉畅通，催单、分隔线均隐藏
			mReminderLl.setVisibility(View.GONE);
			// Only the complain entry stays in the bottom bar, so the divider goes too.
			view_bottom.setVisibility(View.GONE);
			//设置上下的空白隐藏
			mSpace1Ll.setVisibility(View.GONE); 
			mSpace2Ll.setVisibility(View.GONE); 
			//客服布局隐藏
			mServiceBotLl.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 进行订单状态显示
	 */
	private void showOrderStatus(int mCurrentOrderStatus, int mCurrentPayStatus) {
		// The same state-to-timeline mapping as above, except that a paid step, timed by pay_time,
		// is included, and status -1 is split by pay status. The first branch also decides whether
		// an unpaid order is old enough to cancel automatically.
		if (mCurrentOrderStatus == 0 && mCurrentPayStatus == 0) { // 待支付
			// 待付款，并设置值
			mCommitLl.setVisibility(View.VISIBLE);
			mCommitIv.setImageResource(R.mipmap.icon_order_commit);
			mServiceIv.setImageResource(R.mipmap.icon_order_waitpay);
			mStatusTv.setText(context.getString(R.string.订单待支付));
			//底部客服投诉父布局隐藏
			mBottomLl.setVisibility(View.GONE);
			//时间轴
			Logs log_1 = new Logs();
			log_1.log = context.getString(R.string.等待支付);
			// Current time in whole seconds. It is compared with dateline, which is read as
			// seconds since the epoch.
			Long ts = System.currentTimeMillis() / 1000;
			String str = ts.toString();
			log_1.dateline = str;
			logsList.add(log_1);
			Log.e("+++dateline+++", log_1.dateline+"");
			Logs log_2 = new Logs();
			log_2.log = context.getString(R.string.订单提交成功);
			log_2.mobile = shop.phone;
			log_2.dateline = order.dateline;//得到的为时间戳
			logsList.add(log_2);
			Log.e("+++dateline_log2+++", log_2.dateline+"");
			//下单时间与当前时间相差半个小时以上，隐藏退单和支付并自动退单
			if(ts-Long.parseLong(order.dateline) > 30*60){
				mExitOrderTv.setVisibility(View.GONE);//退单不可见
				mPayBtnLl.setVisibility(View.GONE);
				//底部客服投诉父布局显示----(只有投诉，没有催单)！！！
				mBottomLl.setVisibility(View.VISIBLE);
				mReminderLl.setVisibility(View.GONE);
				view_bottom.setVisibility(View.GONE);
				mSpace1Ll.setVisibility(View.GONE); 
				mSpace2Ll.setVisibility(View.GONE); 
				//客服布局隐藏
				mServiceBotLl.setVisibility(View.GONE);
				//自动退单
				requestCancle();
			}else if(ts-Long.parseLong(order.dateline) <= 30*60){
				//半个小时-----传入的刚下单时间单位为秒
				time = new CountDown(ts-Long.parseLong(order.dateline),1000,mPayBtn,getActivity(),new CountDown.OnTimeCountListener() {
					
					@Override
					public void times(boolean isOk) {
						// When the CountDown reports finished (true), the same cancel request as
						// the button's is sent. For an order 600 seconds old, the CountDown is
						// given 600 and a tick of 1000.
						if(isOk){
							//倒计时结束，自动退单
							requestCancle();
						}
					}
				});
				// Started before the controls are shown. Each call to this branch creates and
				// starts a new CountDown in the field.
				time.start();
				mExitOrderTv.setVisibility(View.VISIBLE);//退单可见
				mPayBtnLl.setVisibility(View.VISIBLE);
			}
		} else if (mCurrentOrderStatus == 0 && mCurrentPayStatus == 1) {
			// 已支付，等待接单
			mCommitIv.setImageResource(R.mipmap.icon_order_commit);
			// Paid and waiting for acceptance: the submit and pay steps are lit.
			mPayIv.setImageResource(R.mipmap.icon_order_pay);
			mServiceIv.setImageResource(R.mipmap.icon_order_wait);
			mCommitLl.setVisibility(View.VISIBLE);
			mPayLl.setVisibility(View.VISIBLE);
			
			Logs log_3 = new Logs();
			log_3.log = context.getString(R.string.订单已提交成功);
			log_3.mobile = shop.phone;
			log_3.dateline = order.dateline;
			
			Logs log_2 = new Logs();
			log_2.log = context.getString(R.string.已支付);
			log_2.dateline = order.pay_time;
			
			Logs log_1 = new Logs();
			log_1.log = context.getString(R.string.等待接单);
			Long ts = System.currentTimeMillis() / 1000;
			String str = ts.toString();
			log_1.dateline = str;
			
			// Appended oldest first: submitted, paid, waiting.
			logsList.add(log_3);
			logsList.add(log_2);
			logsList.add(log_1);

			//客服布局隐藏
			mServiceBotLl.setVisibility(View.GONE);
			//设置上下的空白隐藏
			mSpace1Ll.setVisibility(View.GONE); 
			mSpace2Ll.setVisibility(View.GONE); 
			//外部订单状态提示
			mStatusTv.setText(context.getString(R.string.订单待接单));
		} else if (mCurrentOrderStatus == 1) {
			// 商家接单
			mCommitIv.setImageResource(R.mipmap.icon_order_commit);
			// Accepted: three steps are lit. The "now" waiting entry is built here but is not
			// added to logsList.
			mPayIv.setImageResource(R.mipmap.icon_order_pay);
			mOrdersIv.setImageResource(R.mipmap.icon_order_get);
			mServiceIv.setImageResource(R.mipmap.icon_order_wait_dispatch);
			mCommitLl.setVisibility(View.VISIBLE);
			mPayLl.setVisibility(View.VISIBLE);
			mOrdersLl.setVisibility(View.VISIBLE);

			Logs log_1 = new Logs();
			log_1.log = context.getString(R.string.订单已提交成功);
			log_1.mobile = shop.phone;
			log_1.dateline = order.dateline;
			
			Logs log_2 = new Logs();
			log_2.log = context.getString(R.string.已支付);
			log_2.dateline = order.pay_time;
			
			Logs log_3 = new Logs();
			log_3.log = context.getString(R.string.已接单);
			log_3.dateline = order.receive_time;
			
			Logs log_4 = new Logs();
			log_4.log = context.getString(R.string.等待配送);
			Long ts = System.currentTimeMillis() / 1000;
			String str = ts.toString();
			log_4.dateline = str;
			
			// Newest first: accepted, paid, submitted.
			logsList.add(log_3);
			logsList.add(log_2);
			logsList.add(log_1);
			mStatusTv.setText(context.getString(R.string.已接单));
			//客服布局隐藏
			mServiceBotLl.setVisibility(View.GONE);
			//设置上下的空白隐藏
			mSpace1Ll.setVisibility(View.GONE); 
			mSpace2Ll.setVisibility(View.GONE); 
		} else if (mCurrentOrderStatus == 2) {
			//配货完成
		} else if (mCurrentOrderStatus == 3) {
			// 商家配送
			mCommitIv.setImageResource(R.mipmap.icon_order_commit);
			// Status 3 with payment: up to five entries, in newest-first order.
			mPayIv.setImageResource(R.mipmap.icon_order_pay);
			mOrdersIv.setImageResource(R.mipmap.icon_order_get);
			mDispatchIv.setImageResource(R.mipmap.icon_order_dispatch);
			mServiceIv.setImageResource(R.mipmap.icon_order_wait_dispatch);
			mCommitLl.setVisibility(View.VISIBLE);
			mPayLl.setVisibility(View.VISIBLE);
			mOrdersLl.setVisibility(View.VISIBLE);
			mDispatchLl.setVisibility(View.VISIBLE);
			// Same four-entry requirement on order.logs as in showPayOrderStatus whenever a staff
			// member is assigned.
			if(!order.staff_id.equals("0")){
				order.logs.get(3).mobile = staff.mobile;
			}
			Logs log_1 = new Logs();
			log_1.log = context.getString(R.string.订单已提交成功);
			log_1.mobile = shop.phone;
			log_1.dateline = order.dateline;
			
			Logs log_2 = new Logs();
			log_2.log = context.getString(R.string.已支付);
			log_2.dateline = order.pay_time;
			
			Logs log_3 = new Logs();
			log_3.log = context.getString(R.string.已接单);
			log_3.dateline = order.receive_time;

			Logs log_5 = new Logs();
			log_5.log = context.getString(R.string.等待送达);
			Long ts = System.currentTimeMillis() / 1000;
			String str = ts.toString();
			log_5.dateline = str;
			
			if(!order.staff_id.equals("0")){
				Logs log_4 = new Logs();
				log_4.log = context.getString(R.string.配送中);
				log_4.mobile = staff.mobile;
				log_4.dateline = order.pks_time;
				
				// Staff present: waiting, delivering, accepted, paid, submitted. Without staff the
				// delivering entry is omitted.
				logsList.add(log_5);
				logsList.add(log_4);
				logsList.add(log_3);
				logsList.add(log_2);
				logsList.add(log_1);
			}else{
				logsList.add(log_5);
				logsList.add(log_3);
				logsList.add(log_2);
				logsList.add(log_1);
			}
			mStatusTv.setText(context.getString(R.string.订单配送中));
		} else if (mCurrentOrderStatus == 4 || mCurrentOrderStatus == 8) {
			// 4 配送完成， 8 客户已点收
			mCommitIv.setImageResource(R.mipmap.icon_order_commit);
			mPayIv.setImageResource(R.mipmap.icon_order_pay);
			mOrdersIv.setImageResource(R.mipmap.icon_order_get);
			mDispatchIv.setImageResource(R.mipmap.icon_order_dispatch);
			mServiceIv.setImageResource(R.mipmap.icon_order_delivered);
			mCommitLl.setVisibility(View.VISIBLE);
			mPayLl.setVisibility(View.VISIBLE);
			mOrdersLl.setVisibility(View.VISIBLE);

			Logs log_1 = new Logs();
			log_1.log = context.getString(R.string.订单已提交成功);
			log_1.mobile = shop.phone;
			log_1.dateline = order.dateline;
			
			Logs log_2 = new Logs();
			log_2.log = context.getString(R.string.已支付);
			log_2.dateline = order.pay_time;
			
			Logs log_3 = new Logs();
			log_3.log = context.getString(R.string.已接单);
			log_3.dateline = order.receive_time;

			Logs log_5 = new Logs();
			log_5.log = context.getString(R.string.订单已完成);
			log_5.dateline = order.wc_time;
			
			if(!order.staff_id.equals("0")){
				Logs log_4 = new Logs();
				log_4.log = context.getString(R.string.配送完成);
				log_4.mobile = staff.mobile;
				log_4.dateline = order.pwc_time;
				
				logsList.add(log_5);
				logsList.add(log_4);
				logsList.add(log_3);
				logsList.add(log_2);
				logsList.add(log_1);
			}else{
				logsList.add(log_5);
				logsList.add(log_3);
				logsList.add(log_2);
				logsList.add(log_1);
			}
			mStatusTv.setText(context.getString(R.string.订单已完成));
			//只有全部完成时候，催单底部隐藏
			mReminderLl.setVisibility(View.GONE);
		} else if (mCurrentOrderStatus == -1 && mCurrentPayStatus == 0) {
			// 已取消----未支付
			mCommitLl.setVisibility(View.VISIBLE);
			// Cancelled while unpaid: the pay step shows the waiting-pay icon, not the paid icon.
			mPayLl.setVisibility(View.VISIBLE);
			mCommitIv.setImageResource(R.mipmap.icon_order_commit);
			mPayIv.setImageResource(R.mipmap.icon_order_waitpay);
			mServiceIv.setImageResource(R.mipmap.icon_order_cancle);
			mStatusTv.setText(context.getString(R.string.订单已取消));
			// Unlike every other branch, this one empties logsList first, so the timeline holds
			// exactly these three entries.
			logsList.clear();
			Logs log_1 = new Logs();
			log_1.log = context.getString(R.string.订单已提交成功);
			log_1.mobile = shop.phone;
			log_1.dateline = order.dateline;
			
			Logs log_2 = new Logs();
			log_2.log = context.getString(R.string.等待支付);
			log_2.dateline = order.pay_time;
			
			Logs log_3 = new Logs();
			log_3.log = context.getString(R.string.订单已取消);
			log_3.dateline = order.pcancel_time;
			
			logsList.add(log_3);
			logsList.add(log_2);
			logsList.add(log_1); 
			//请求状态---------》未支付状态
			mExitOrderTv.setVisibility(View.GONE);//退单不可见
			mPayBtnLl.setVisibility(View.GONE);
			//底部客服投诉父布局显示----(只有投诉，没有催单)！！！-----分隔线没有显示
			mBottomLl.setVisibility(View.VISIBLE);
			mReminderLl.setVisibility(View.GONE);
			view_bottom.setVisibility(View.GONE);
			mSpace1Ll.setVisibility(View.GONE); 
			mSpace2Ll.setVisibility(View.GONE); 
			//客服布局隐藏
			mServiceBotLl.setVisibility(View.GONE);
		} else if (mCurrentOrderStatus == -1 && mCurrentPayStatus == 1) {
			// 已取消----已支付
			mCommitIv.setImageResource(R.mipmap.icon_order_commit);
			// Cancelled after payment: the pay row is hidden even though its icon is set, and the
			// list keeps whatever it already held, with three entries added.
			mPayIv.setImageResource(R.mipmap.icon_order_pay);
			mServiceIv.setImageResource(R.mipmap.icon_order_cancle);
			mCommitLl.setVisibility(View.VISIBLE);
			mPayLl.setVisibility(View.GONE);
			mStatusTv.setText(context.getString(R.string.订单已取消));
			Logs log_1 = new Logs();
			log_1.log = context.getString(R.string.订单已提交成功);
			log_1.mobile = shop.phone;
			log_1.dateline = order.dateline;
			
			Logs log_2 = new Logs();
			log_2.log = context.getString(R.string.已支付);
			log_2.dateline = order.pay_time;
			
			Logs log_3 = new Logs();
			log_3.log = context.getString(R.string.订单已取消);
			log_3.dateline = order.pcancel_time;
			
			logsList.add(log_3);
			logsList.add(log_2);
			logsList.add(log_1); 
			//底部客服投诉父布局显示----(只有投诉，没有催单)
			mBottomLl.setVisibility(View.VISIBLE);
			mReminderLl.setVisibility(View.GONE);
			view_bottom.setVisibility(View.GONE);
			mSpace1Ll.setVisibility(View.GONE); 
			mSpace2Ll.setVisibility(View.GONE); 
			//客服布局隐藏
			mServiceBotLl.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the four views registered in initView reach this switch; the pay button has its own
		// listener.
		switch (v.getId()) {
		case R.id.schedule_exit_order://退单
			// Cancels immediately on tap, with no confirmation step.
			requestCancle();
			break;
			
		case R.id.schedule_bottom_reminder://催单
			requestCuidan();
			break;
			
		// Uses the id of the loaded order, not the order_id field, so before the first detail
		// response it sends the empty Order's value.
		case R.id.schedule_bottom_complain://投诉
			Intent i = new Intent();
			i.setClass(getActivity(), ComplainActivity.class);
			i.putExtra("order_id", order.order_id);
			startActivity(i);
			break;
		case R.id.schedule_service_pay://客服支付，确认送达
			// The confirm-delivery button posts "order/confirm".
			requestConfrim();
			break;
		default:
			break;
		}
	}
	/**
	 * 确认送达
	 */
	private void requestConfrim() {
		// Same body and headers as the detail request. On success it toasts and reloads the
		// detail, so the status moves on and the confirm bar hides.
		JSONObject obj = new JSONObject();
		try {
			obj.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = obj.toString();
		ApiModule.apiService().requestNeedData("order/confirm",Global.CUSTOM, Global.ANDROID, "1.0", Global.token,Global.city_id,str,
				new Callback<JHRepo>() {
					@Override
					public void success(JHRepo jhRepo, Response response) {
						if (WaiMaiApplication.cookieStore == null) {
							WaiMaiApplication.cookieStore = Utils
									.getCookieString(response);
						}
						// Non-"0" errors show the server's message, and nothing is reloaded.
						if (jhRepo.error.equals("0")) {
							Toast.makeText(context, context.getString(R.string.确认送达成功),Toast.LENGTH_SHORT).show();
							requestOrderDetailData("order/detail",order_id);
						} else {
							Toast.makeText(context, jhRepo.message,Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// Network failures are only logged, with no toast or reload.
						Log.e("++++RetrofitError+++", error + "");
					}
				});
	}
	/**
	 * 催单
	 */
	private void requestCuidan() {
		// Posts "order/cuidan" with the same body. The result is only a toast, and the screen is
		// not reloaded.
		JSONObject obj = new JSONObject();
		try {
			obj.put("order_id", order_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = obj.toString();
		ApiModule.apiService().requestNeedData("order/cuidan",Global.CUSTOM, Global.ANDROID, "1.0", Global.token,Global.city_id,str,
				new Callback<JHRepo>() {
					@Override
					public void success(JHRepo jhRepo, Response response) {
						if (WaiMaiApplication.cookieStore == null) {
							WaiMaiApplication.cookieStore = Utils
									.getCookieString(response);
						}
						if (jhRepo.error.equals("0")) {
							// The success toast uses a local string; failures show the server's
							// message.
							Toast.makeText(context, context.getString(R.string.催单成功),Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, jhRepo.message,Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Log.e("++++RetrofitError+++", error + "");
					}
				});
	}
	/**
	 * 退单
	 */
	private void requestCancle() { 
		// Reached from the cancel button and, in showOrderStatus, from the half-hour age check and
		// the CountDown callback. On success the detail reload redraws the screen as cancelled.
		JSONObject obj = new JSONObject(); 
		try {
			obj.put("order_id", order_id);
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		String str = obj.toString();
		ApiModule.apiService().requestNeedData("order/cancel",Global.CUSTOM, Global.ANDROID, "1.0", Global.token,Global.city_id,str,
				new Callback<JHRepo>() {
					@Override
					public void success(JHRepo jhRepo, Response response) {
						if (WaiMaiApplication.cookieStore == null) {
							WaiMaiApplication.cookieStore = Utils
									.getCookieString(response);
						}
						// Error "0" toasts and reloads the detail. Other codes only toast, and the
						// page keeps its current state.
						if (jhRepo.error.equals("0")) {
							Toast.makeText(context, context.getString(R.string.退单成功),Toast.LENGTH_SHORT).show();
							//退单成功后重新请求接口，从而更新------该页面重新加载视觉差：从下单到已取消
							requestOrderDetailData("order/detail",order_id);
						} else {
							Toast.makeText(context, jhRepo.message,Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Log.e("++++RetrofitError+++", error + "");
					}
				});
	}
	
}
