/*
 * Shows the progress of one delivery order and lets the user act on it. The order id comes from
 * the constructor or from the saved-state bundle. Each resume, each pull-to-refresh and each
 * successful confirm or cancel calls requestOrderDetailData. Its success callback copies the
 * order, shop, staff and log list into fields, then sets the status text, the button rows and the
 * list adapter from order_status, pay_status and online_pay. The click handlers either post
 * order/confirm, order/cuidan or order/cancel with the same JSON body, or open the pay or complain
 * screens using values from the last loaded order. showPayOrderStatus and showOrderStatus build a
 * local timeline of Logs entries from the order's timestamps and switch the step icons to match
 * each status.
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
import com.brivevel.waimai.adapter.OrderScheduleAdapter;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.model.Logs;
import com.brivevel.waimai.model.Order;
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

/**
 * Implements View.OnClickListener so a single onClick can dispatch the complain, confirm, reminder
 * and cancel views by id. The pay button has its own anonymous listener instead.
 */
public class OrderScheduleFragment extends Fragment implements View.OnClickListener {
    TextView mStatusTv, mTimeTv, mTipTv, mExitOrderTv;
	LinearLayout mSpace1Ll, mSpace2Ll;
	ListViewForScrollView mListView;
	/**
	 * Replaced by the order's shop on every successful load. It starts as an empty Shop, so reads
	 * of shop.phone before the first load see default fields rather than null.
	 */
	Shop shop = new Shop();
	/**
	 * Replaced only when the loaded order's staff_id is not "0". Otherwise it keeps the empty
	 * initial Staff or the staff from an earlier load.
	 */
	Staff staff = new Staff();
    LinearLayout mBottomLl, mComplainLl, mReminderLl, mServiceBotLl, mPayBtnLl;
    LinearLayout mCommitLl, mPayLl, mOrdersLl, mDispatchLl, mServiceLl;
    ImageView mCommitIv, mPayIv, mOrdersIv, mDispatchIv, mServiceIv;
    View view_bottom;
	/**
	 * Holds the same list object the server response carried, and the adapter is given that
	 * reference. The show methods append to whichever list is held at that moment.
	 */
	List<Logs> logsList = new ArrayList<Logs>();
	OrderScheduleAdapter scheduleAdapter;
	PullToRefreshScrollView scrollView;
	TextView mServiceBtn, mPayBtn;
	/**
	 * The last order returned by order/detail. The pay button and the complain click read order_id
	 * and amount from it at click time, not at bind time.
	 */
	Order order = new Order();
	Logs logs;
	boolean isLogs;
	/**
	 * Set by the two-argument constructor, or taken from getActivity() in onCreate. Toasts,
	 * getString calls and the pay Intent all go through it.
	 */
	Context context;

    /**
     * Stores the context and the order id directly. When Android recreates a fragment it uses the
     * no-argument constructor, so onCreate refills both from the bundle and from the activity.
     */
    public OrderScheduleFragment(Context context, String order_id){
		this.context = context;
		this.order_id = order_id;
	};

	/**
	 * The platform calls this form when it restores the fragment. order_id stays null until
	 * onCreate reads it back from the saved bundle.
	 */
	public OrderScheduleFragment(){
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is only consulted when no id is set yet, so an id passed to the constructor
		// takes precedence over a saved one.
		if (savedInstanceState != null && order_id == null) {
			order_id = savedInstanceState.getString("order_id");
		}
		// Covers the recreated case, where the constructor never received a context.
		if (context == null) {
			context = getActivity();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written on every save so a recreated instance can read the same key back in onCreate.
		outState.putString("order_id", order_id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates with a null parent, so the root view's layout_* attributes are not resolved
		// against the container.
		View view = inflater.inflate(R.layout.fragment_order_schedule, null);
		initView(view);
		return view;
	}

	/**
	 * Binds the views, wires the listeners and creates the empty adapter. The detail callback
	 * writes into every view bound here. onCreateView runs before onResume, so the views exist
	 * before the first request is sent.
	 */
	private void initView(View view) {
		mStatusTv = (TextView) view.findViewById(R.id.schedule_status);
		mTimeTv = (TextView) view.findViewById(R.id.schedule_time);
		mTipTv = (TextView) view.findViewById(R.id.schedule_tip);
		mExitOrderTv = (TextView) view.findViewById(R.id.schedule_exit_order);
		mSpace1Ll = (LinearLayout) view.findViewById(R.id.schedule_space1);
		mSpace2Ll = (LinearLayout) view.findViewById(R.id.schedule_space2);
		mListView = (ListViewForScrollView) view.findViewById(R.id.schedule_listview);
		mBottomLl = (LinearLayout) view.findViewById(R.id.schedule_bottom_ll);
		mComplainLl = (LinearLayout) view.findViewById(R.id.schedule_bottom_complain);
		view_bottom = view.findViewById(R.id.view);
		mReminderLl = (LinearLayout) view.findViewById(R.id.schedule_bottom_reminder);
		mServiceBotLl = (LinearLayout) view.findViewById(R.id.schedule_bottom_service);
		mServiceBtn = (TextView) view.findViewById(R.id.schedule_service_pay);
        mPayBtnLl = (LinearLayout) view.findViewById(R.id.schedule_paybtn_ll);
        mPayBtn = (TextView) view.findViewById(R.id.schedule_paybtn);
		scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView);

		mExitOrderTv.setOnClickListener(this);
		// PULL_FROM_START allows only a pull-down gesture to trigger a refresh. There is no
		// pull-up loading.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Formats the current time as an abbreviated date plus time in the device locale.
                // It is shown as the "last updated" text while the list refreshes.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Refresh reuses the normal detail request. The spinner is ended by its callbacks,
                // not here.
                requestOrderDetailData("order/detail", order_id);
            }
        });

		// The adapter starts empty and is only filled by the success branch of
		// requestOrderDetailData.
		scheduleAdapter = new OrderScheduleAdapter(getActivity());
		mListView.setAdapter(scheduleAdapter);
		mReminderLl.setOnClickListener(this);
        mComplainLl.setOnClickListener(this);
		mServiceBtn.setOnClickListener(this);
        // Reads order at click time, so it passes the latest loaded amount as "js_price" and the
        // loaded order_id. Before any load has succeeded, these are the default fields of a new
        // Order.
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
		// Runs on every resume, including the return from the pay or complain screen. This is
		// where the first load happens, not in onCreateView.
		requestOrderDetailData("order/detail", order_id);
	}

	/**
	 * Holds the CountDown created in the unpaid branch of showOrderStatus. Each new countdown
	 * replaces the reference.
	 */
	private CountDown time;
	/**
	 * Posts {"order_id": orderId} to the given api path and, on success, rebuilds the whole screen
	 * from the returned order. Any previous state is overwritten field by field. The
	 * pull-to-refresh spinner is stopped in all three outcomes.
	 */
	private  void requestOrderDetailData(String api, String orderId) {
		JSONObject obj = new JSONObject();

		try {
			// With Android's org.json, putting a null value removes the key. So if orderId is
			// null, the body sent is {} rather than an error.
			obj.put("order_id", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String str = obj.toString();

		// Arguments in order: the api path, two Global constants, the version string "1.0", the
		// token, the city id, and the JSON body. Retrofit 1 on Android delivers callbacks on the
		// main thread, so the views are changed directly inside them.
		ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID,
                "1.0", Global.token, Global.city_id, str, new Callback<JHRepo>() {
			@Override
			public void success(JHRepo jhRepo, Response response) {

				// The cookie is captured only while the shared store is still null. Once set,
				// later responses in the process never replace it.
				if (WaiMaiApplication.cookieStore == null) {
					WaiMaiApplication.cookieStore = Utils.getCookieString(response);
				}

				// error is compared as the string "0". Any other value, for example "1", skips
				// every update and only shows the server's message.
				if (jhRepo.error.equals("0")) {
					order = jhRepo.data.order;
					shop = jhRepo.data.order.shop;
                    // online_pay is kept in a field as well as on order. When it is 0 the tip line
                    // is hidden; any other value shows it, unless the cancelled branch below hides
                    // it again.
                    online_pay = jhRepo.data.order.online_pay;
                    if (online_pay == 0){
                        mTipTv.setVisibility(View.GONE);
                    }else{
                        mTipTv.setVisibility(View.VISIBLE);
                    }
					if (!jhRepo.data.order.staff_id.equals("0")) {
						staff = jhRepo.data.order.staff;
					}
					// The adapter later receives this same list reference, so anything appended to
					// logsList afterwards shows up in the list on the next redraw.
					logsList = jhRepo.data.order.logs;

					mTipTv.setText(order.order_status_tips);
					// dateline goes to Utils.convertDate with the pattern "yyyy-MM-dd HH:mm". The
					// result is wrapped in parentheses with a fixed suffix appended.
					mTimeTv.setText("(" + Utils.convertDate(order.dateline, "yyyy-MM-dd HH:mm") + "下单)");

					// Branch order matters. Status -1 is checked first, then the three status-0
					// cases by payment, then 1, 2, 3, 4 and 8. Anything unmatched falls to the
					// 订单已取消 text. Example: online_pay 1, pay_status 2, order_status 0 matches none
					// of the status-0 tests, so it also ends in the else branch.
					if (jhRepo.data.order.order_status == -1){
						mStatusTv.setText(R.string.订单已取消);
                        mTipTv.setVisibility(View.GONE);
						mExitOrderTv.setVisibility(View.VISIBLE);
					}else if(jhRepo.data.order.online_pay == 1 && jhRepo.data.order.pay_status == 0 && jhRepo.data.order.order_status == 0){
						mStatusTv.setText(R.string.订单待支付);
					}else if((jhRepo.data.order.online_pay == 1 && jhRepo.data.order.pay_status == 1 && jhRepo.data.order.order_status == 0)){
						mStatusTv.setText(R.string.订单待接单);
					}else if(jhRepo.data.order.online_pay == 0 && jhRepo.data.order.order_status == 0){
						mStatusTv.setText(R.string.订单待接单);
					}else if(jhRepo.data.order.order_status == 1){
						mStatusTv.setText(R.string.订单已接单);
					}else if(jhRepo.data.order.order_status == 2){
						mStatusTv.setText(R.string.订单已配货);
					}else if (jhRepo.data.order.order_status == 3){
						mStatusTv.setText(R.string.配送开始);
					}else if(jhRepo.data.order.order_status == 4){
						mStatusTv.setText(R.string.配送完成);
					}else if(jhRepo.data.order.order_status == 8){
						mStatusTv.setText(R.string.订单完成);
					}else{
						mStatusTv.setText(R.string.订单已取消);
					}
                    // Chooses between the pay row and the bottom action row. Example: online_pay 0
                    // with order_status 0 fails the first test, hits the second, and hides both
                    // rows. Order_status 3 reaches the else branch and shows only the bottom row.
                    if (order.order_status == 0 && order.pay_status == 0 && order.online_pay == 1){
                        mPayBtnLl.setVisibility(View.VISIBLE);
                        mBottomLl.setVisibility(View.GONE);
                    }else if (order.order_status == 0 || order.order_status == -1){
                        mPayBtnLl.setVisibility(View.GONE);
                        mBottomLl.setVisibility(View.GONE);
                    }else{
                        mPayBtnLl.setVisibility(View.GONE);
                        mBottomLl.setVisibility(View.VISIBLE);
                    }
					// The service row and its two spacers appear only at order_status 4. Online
					// orders also need pay_status 1, so online_pay 1, pay_status 0, status 4 keeps
					// them hidden.
					if(jhRepo.data.order.online_pay == 1 && jhRepo.data.order.order_status == 4 && jhRepo.data.order.pay_status == 1){
						mServiceBotLl.setVisibility(View.VISIBLE);
						mSpace1Ll.setVisibility(View.VISIBLE);
						mSpace2Ll.setVisibility(View.VISIBLE);
					}else if(jhRepo.data.order.online_pay == 0 && jhRepo.data.order.order_status == 4){
						mServiceBotLl.setVisibility(View.VISIBLE);
						mSpace1Ll.setVisibility(View.VISIBLE);
						mSpace2Ll.setVisibility(View.VISIBLE);
					}else{
						mServiceBotLl.setVisibility(View.GONE);
						mSpace1Ll.setVisibility(View.GONE);
						mSpace2Ll.setVisibility(View.GONE);
					}
					// The reminder is hidden only for -1 and 8, so it stays available at status 4.
					if (jhRepo.data.order.order_status == -1 || jhRepo.data.order.order_status == 8){
						mReminderLl.setVisibility(View.GONE);
					}else {
						mReminderLl.setVisibility(View.VISIBLE);
					}
					// This runs after the status chain, so it decides the final visibility of
					// mExitOrderTv. Only status 0 leaves it shown, and for -1 the VISIBLE set
					// earlier ends as GONE.
					if (jhRepo.data.order.order_status == 0){
						mExitOrderTv.setVisibility(View.VISIBLE);
					}else{
                        mExitOrderTv.setVisibility(View.GONE);
                    }
					// All adapter setters run before the single notifyDataSetChanged, so the list
					// redraws once with consistent payment mode, logs, staff and shop.
					scheduleAdapter.setOnline(order.online_pay);
					scheduleAdapter.setLogs(logsList);
					scheduleAdapter.setStaff(staff, shop);
					scheduleAdapter.notifyDataSetChanged();
					// The pull-to-refresh indicator is stopped here, in the error-code branch
					// and in the failure callback.
					scrollView.onRefreshComplete();
				} else {
                    // Fields and views keep what the last successful load set; only the message is
                    // shown.
                    Toast.makeText(context, jhRepo.message, Toast.LENGTH_SHORT).show();
					scrollView.onRefreshComplete();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				// A failed request is logged. The screen keeps the last loaded state.
				Log.e("++++RetrofitError+++", "" + error);
				// Stopping the spinner here keeps a failed pull-to-refresh from spinning forever.
				scrollView.onRefreshComplete();
			}
		});
	}

    /**
     * Builds a synthetic timeline for the given order status. It appends Logs entries made from
     * order, shop and staff fields to logsList, turns on the matching step rows and icons, and
     * sets the status text. currentPayStatus only matters for status 0. Statuses 2 and any other
     * unmatched value change nothing.
     */
    private void showPayOrderStatus(int currentOrderStatus, int currentPayStatus) {
        if (currentOrderStatus == 0) {
            if (currentPayStatus == 0) {
                mCommitLl.setVisibility(View.VISIBLE);
                mCommitIv.setImageResource(R.mipmap.icon_order_commit);
                mServiceIv.setImageResource(R.mipmap.icon_order_wait);
                mStatusTv.setText(R.string.订单待接单);
                mBottomLl.setVisibility(View.GONE);
                // Entries are appended newest first: the "waiting to pay" entry stamped with the
                // current time, then the submission entry with the shop phone and the order's
                // dateline.
                Logs log1 = new Logs();
                log1.log = context.getString(R.string.订单已提交成功);
                log1.mobile = shop.phone;
                log1.dateline = order.dateline;
                Logs log2 = new Logs();
                log2.log = context.getString(R.string.等待支付);
                // Seconds since the epoch, as a string. Example: 123456789 ms becomes 123456, then
                // "123456".
                Long tsLong = System.currentTimeMillis()/1000;
                String str = tsLong.toString();
                log2.dateline = str;
                logsList.add(log2);
                logsList.add(log1);
                mServiceBotLl.setVisibility(View.GONE);
                mSpace1Ll.setVisibility(View.GONE);
                mSpace2Ll.setVisibility(View.GONE);
                mStatusTv.setText(R.string.订单待接单);
            } else {
                // Paid while still waiting. This branch appends oldest first instead: submission,
                // then payment at pay_time, then a waiting entry stamped now.
                mCommitIv.setImageResource(R.mipmap.icon_order_commit);
                mPayIv.setImageResource(R.mipmap.icon_order_pay);
                mServiceIv.setImageResource(R.mipmap.icon_order_wait);
                mCommitLl.setVisibility(View.VISIBLE);
                mPayLl.setVisibility(View.VISIBLE);
                Logs log3 = new Logs();
                log3.log = context.getString(R.string.订单已提交成功);
                log3.mobile = shop.phone;
                log3.dateline = order.dateline;
                Logs log2 = new Logs();
                log2.log = context.getString(R.string.已支付);
                log2.dateline = order.pay_time;
                Logs log1 = new Logs();
                log1.log = context.getString(R.string.等待接单);
                Long tsLong = System.currentTimeMillis()/1000;
                String str = tsLong.toString();
                log1.dateline = str;
                logsList.add(log3);
                logsList.add(log2);
                logsList.add(log1);
                mServiceBotLl.setVisibility(View.GONE);
                mSpace1Ll.setVisibility(View.GONE);
                mSpace2Ll.setVisibility(View.GONE);
                mStatusTv.setText(R.string.订单待接单);
            }
        } else if (currentOrderStatus == 1) {
            // Accepted order: three entries appended newest first, namely waiting for delivery
            // (now), accepted at receive_time, and submitted at dateline. pay_time is not used
            // here.
            mCommitIv.setImageResource(R.mipmap.icon_order_commit);
            mOrdersIv.setImageResource(R.mipmap.icon_order_get);
            mServiceIv.setImageResource(R.mipmap.icon_order_wait_dispatch);
            mCommitLl.setVisibility(View.VISIBLE);
            mPayLl.setVisibility(View.VISIBLE);
            mOrdersLl.setVisibility(View.VISIBLE);
            Logs log1 = new Logs();
            log1.log = context.getString(R.string.订单已提交成功);
            log1.mobile = shop.phone;
            log1.dateline = order.dateline;
            Logs log2 = new Logs();
            log2.log = context.getString(R.string.已接单);
            log2.dateline = order.receive_time;
            Logs log3 = new Logs();
            log3.log = context.getString(R.string.等待配送);
            Long tsLong = System.currentTimeMillis()/1000;
            String str = tsLong.toString();
            log3.dateline = str;
            logsList.add(log3);
            logsList.add(log2);
            logsList.add(log1);
            mStatusTv.setText(context.getString(R.string.订单已接单));
            mServiceBotLl.setVisibility(View.GONE);
            mSpace1Ll.setVisibility(View.GONE);
            mSpace2Ll.setVisibility(View.GONE);
        } else if (currentOrderStatus == 3) {
            // In delivery: adds a "in delivery" entry at pks_time, carrying the staff's mobile,
            // only when a staff is assigned. That makes four entries, or three without staff.
            mCommitIv.setImageResource(R.mipmap.icon_order_commit);
            mOrdersIv.setImageResource(R.mipmap.icon_order_get);
            mDispatchIv.setImageResource(R.mipmap.icon_order_dispatch);
            mServiceIv.setImageResource(R.mipmap.icon_order_wait_dispatch);
            mCommitLl.setVisibility(View.VISIBLE);
            mPayLl.setVisibility(View.VISIBLE);
            mOrdersLl.setVisibility(View.VISIBLE);
            mDispatchLl.setVisibility(View.VISIBLE);
            Logs log1 = new Logs();
            log1.log = context.getString(R.string.订单已提交成功);
            log1.mobile = shop.phone;
            log1.dateline = order.dateline;
            Logs log3 = new Logs();
            log3.log = context.getString(R.string.已接单);
            log3.dateline = order.receive_time;
            Logs log5 = new Logs();
            log5.log = context.getString(R.string.等待送达);
            Long tsLong = System.currentTimeMillis()/1000;
            String str = tsLong.toString();
            log5.dateline = str;
            // With a staff assigned, this also writes the staff mobile into the server log at
            // index 3. order.logs must then hold at least four entries, or get(3) throws
            // IndexOutOfBoundsException.
            if (!order.staff_id.equals("0")) {
                Logs log4 = new Logs();
                log4.log = context.getString(R.string.配送中);
                log4.dateline = order.pks_time;
                order.logs.get(3).mobile = staff.mobile;
                log4.mobile = staff.mobile;
                logsList.add(log5);
                logsList.add(log4);
                logsList.add(log3);
                logsList.add(log1);
            } else {
                logsList.add(log5);
                logsList.add(log3);
                logsList.add(log1);
            }
            mStatusTv.setText(context.getString(R.string.订单配送中));
        } else if (currentOrderStatus == 4 || currentOrderStatus == 8) {
            // Statuses 4 and 8 share one timeline: completion at wc_time, and with a staff the
            // delivery-finished entry at pwc_time, then accepted and submitted. The reminder is
            // hidden for both.
            mCommitIv.setImageResource(R.mipmap.icon_order_commit);
            mPayIv.setImageResource(R.mipmap.icon_order_pay);
            mOrdersIv.setImageResource(R.mipmap.icon_order_get);
            mDispatchIv.setImageResource(R.mipmap.icon_order_dispatch);
            mServiceIv.setImageResource(R.mipmap.icon_order_delivered);
            mCommitLl.setVisibility(View.VISIBLE);
            mPayLl.setVisibility(View.VISIBLE);
            mOrdersLl.setVisibility(View.VISIBLE);
            Logs log1 = new Logs();
            log1.log = context.getString(R.string.订单已提交成功);
            log1.mobile = shop.phone;
            log1.dateline = order.dateline;
            Logs log3 = new Logs();
            log3.log = context.getString(R.string.已接单);
            log3.dateline = order.receive_time;
            Logs log5 = new Logs();
            log5.log = context.getString(R.string.订单已完成);
            log5.dateline = order.wc_time;

            if (!order.staff_id.equals("0")) {
                Logs log4 = new Logs();
                log4.log = context.getString(R.string.配送完成);
                log4.mobile = staff.mobile;
                log4.dateline = order.pwc_time;
                logsList.add(log5);
                logsList.add(log4);
                logsList.add(log3);
                logsList.add(log1);
            } else {
                logsList.add(log5);
                logsList.add(log3);
                logsList.add(log1);
            }
            mStatusTv.setText(context.getString(R.string.订单已完成));
            mReminderLl.setVisibility(View.GONE);
        } else if (currentOrderStatus == -1) {
            // Cancelled: two entries, cancellation at pcancel_time, then submission. The bottom
            // row stays visible, but its reminder, divider view and service parts are hidden.
            mCommitLl.setVisibility(View.VISIBLE);
            mCommitIv.setImageResource(R.mipmap.icon_order_commit);
            mServiceIv.setImageResource(R.mipmap.icon_order_cancle);
            mStatusTv.setText(context.getString(R.string.订单已取消));
            Logs log1 = new Logs();
            log1.log = context.getString(R.string.订单已提交成功);
            log1.mobile = shop.phone;
            log1.dateline = order.dateline;
            Logs log2 = new Logs();
            log2.log = context.getString(R.string.订单已取消);
            log2.dateline = order.pcancel_time;
            logsList.add(log2);
            logsList.add(log1);
            mBottomLl.setVisibility(View.VISIBLE);
            mReminderLl.setVisibility(View.GONE);
            view_bottom.setVisibility(View.GONE);
            mSpace1Ll.setVisibility(View.GONE);
            mSpace2Ll.setVisibility(View.GONE);
            mServiceBotLl.setVisibility(View.GONE);
        }
    }

    /**
     * Same role as showPayOrderStatus, but every branch after submission includes a payment step
     * at pay_time. Statuses 0 and -1 are split by pay status. The unpaid status-0 case either
     * cancels at once or starts a countdown, depending on the time elapsed since dateline.
     */
    private void showOrderStatus(int currentOrderStatus, int currentPayStatus) {
        if (currentOrderStatus == 0 && currentPayStatus == 0) {
            mCommitLl.setVisibility(View.VISIBLE);
            mCommitIv.setImageResource(R.mipmap.icon_order_commit);
            mServiceIv.setImageResource(R.mipmap.icon_order_waitpay);
            mStatusTv.setText(context.getString(R.string.订单待支付));
            mBottomLl.setVisibility(View.GONE);
            Logs log1 = new Logs();
            log1.log = context.getString(R.string.等待支付);
            Long tsLong = System.currentTimeMillis() / 1000;
            String str = tsLong.toString();
            log1.dateline = str;
            logsList.add(log1);

            // dateline is parsed as whole seconds below, so it must be a numeric string.
            // Long.parseLong throws NumberFormatException otherwise.
            Log.e("+++dateline+++", "" + log1.dateline);
            Logs log2 = new Logs();
            log2.log = context.getString(R.string.订单提交成功);
            log2.mobile = shop.phone;
            log2.dateline = order.dateline;

            logsList.add(log2);
            Log.e("+++dateline_log2+++", "" + log2.dateline);
            // Unpaid orders older than 30 minutes are cancelled
            if(tsLong - Long.parseLong(order.dateline) > 30 * 60){
                // Example: dateline "1000" and now 2900 gives 1900 s elapsed, which is over 1800.
                // The pay row hides, the bottom row shows without reminder, divider or service,
                // and order/cancel is posted.
                mExitOrderTv.setVisibility(View.GONE);
                mPayBtnLl.setVisibility(View.GONE);
                mBottomLl.setVisibility(View.VISIBLE);
                mReminderLl.setVisibility(View.GONE);
                view_bottom.setVisibility(View.GONE);
                mSpace1Ll.setVisibility(View.GONE);
                mSpace2Ll.setVisibility(View.GONE);
                mServiceBotLl.setVisibility(View.GONE);
                requestCancle();
            }else if(tsLong - Long.parseLong(order.dateline) <= 30 * 60){
                // Receives the elapsed seconds, for example 600 ten minutes after ordering, plus
                // 1000L and the pay button. When the listener reports isOver as true, it posts the
                // same cancel request as the timeout branch.
                time = new CountDown((tsLong - Long.parseLong(order.dateline)), 1000L, mPayBtn, getActivity(), new CountDown.OnTimeCountListener() {
                    @Override
                    public void times(boolean isOver) {
                        if (isOver){
                            requestCancle();
                        }
                    }
                });
                time.start();
                mExitOrderTv.setVisibility(View.VISIBLE);
                mPayBtnLl.setVisibility(View.VISIBLE);
            }
        } else if (currentOrderStatus == 0 && currentPayStatus == 1) {
            // Paid but not yet accepted: appended oldest first as submission, payment, then a
            // waiting entry stamped now.
            mCommitIv.setImageResource(R.mipmap.icon_order_commit);
            mPayIv.setImageResource(R.mipmap.icon_order_pay);
            mServiceIv.setImageResource(R.mipmap.icon_order_wait);
            mCommitLl.setVisibility(View.VISIBLE);
            mPayLl.setVisibility(View.VISIBLE);
            Logs log3 = new Logs();
            log3.log = context.getString(R.string.订单已提交成功);
            log3.mobile = shop.phone;
            log3.dateline = order.dateline;
            Logs log2 = new Logs();
            log2.log = context.getString(R.string.已支付);
            log2.dateline = order.pay_time;
            Logs log1 = new Logs();
            log1.log = context.getString(R.string.等待接单);
            Long tsLong = System.currentTimeMillis()/1000;
            String str = tsLong.toString();
            log1.dateline = str;
            logsList.add(log3);
            logsList.add(log2);
            logsList.add(log1);
            mServiceBotLl.setVisibility(View.GONE);
            mSpace1Ll.setVisibility(View.GONE);
            mSpace2Ll.setVisibility(View.GONE);
            mStatusTv.setText(context.getString(R.string.订单待接单));
        } else if (currentOrderStatus == 1) {
            // Accepted: appends three entries in the order accepted (receive_time), paid
            // (pay_time), submitted (dateline). The status text uses the 已接单 resource.
            mCommitIv.setImageResource(R.mipmap.icon_order_commit);
            mPayIv.setImageResource(R.mipmap.icon_order_pay);
            mOrdersIv.setImageResource(R.mipmap.icon_order_get);
            mServiceIv.setImageResource(R.mipmap.icon_order_wait_dispatch);
            mCommitLl.setVisibility(View.VISIBLE);
            mPayLl.setVisibility(View.VISIBLE);
            mOrdersLl.setVisibility(View.VISIBLE);
            Logs log1 = new Logs();
            log1.log = context.getString(R.string.订单已提交成功);
            log1.mobile = shop.phone;
            log1.dateline = order.dateline;
            Logs log2 = new Logs();
            log2.log = context.getString(R.string.已支付);
            log2.dateline = order.pay_time;
            Logs log3 = new Logs();
            log3.log = context.getString(R.string.已接单);
            log3.dateline = order.receive_time;
            Logs log4 = new Logs();
            log4.log = context.getString(R.string.等待配送);
            Long tsLong = System.currentTimeMillis()/1000;
            String str = tsLong.toString();
            log4.dateline = str;

            logsList.add(log3);
            logsList.add(log2);
            logsList.add(log1);
            mStatusTv.setText(context.getString(R.string.已接单));
            mServiceBotLl.setVisibility(View.GONE);
            mSpace1Ll.setVisibility(View.GONE);
            mSpace2Ll.setVisibility(View.GONE);
        } else if (currentOrderStatus == 3) {
            mCommitIv.setImageResource(R.mipmap.icon_order_commit);
            mPayIv.setImageResource(R.mipmap.icon_order_pay);
            mOrdersIv.setImageResource(R.mipmap.icon_order_get);
            mDispatchIv.setImageResource(R.mipmap.icon_order_dispatch);
            mServiceIv.setImageResource(R.mipmap.icon_order_wait_dispatch);
            mCommitLl.setVisibility(View.VISIBLE);
            mPayLl.setVisibility(View.VISIBLE);
            mOrdersLl.setVisibility(View.VISIBLE);
            mDispatchLl.setVisibility(View.VISIBLE);

            // The same index-3 write as in showPayOrderStatus, with the same need for at least
            // four server log entries.
            if(!order.staff_id.equals("0")){
                order.logs.get(3).mobile = staff.mobile;
            }

            Logs log1 = new Logs();
            log1.log = context.getString(R.string.订单已提交成功);
            log1.mobile = shop.phone;
            log1.dateline = order.dateline;
            Logs log2 = new Logs();
            log2.log = context.getString(R.string.已支付);
            log2.dateline = order.pay_time;
            Logs log3 = new Logs();
            log3.log = context.getString(R.string.已接单);
            log3.dateline = order.receive_time;
            Logs log5 = new Logs();
            log5.log = context.getString(R.string.等待送达);
            Long tsLong = System.currentTimeMillis()/1000;
            String str = tsLong.toString();
            log5.dateline = str;
            // With a staff, five entries newest first: waiting for arrival (now), in delivery
            // (pks_time), accepted, paid, submitted. Without a staff, four.
            if(!order.staff_id.equals("0")){
                Logs log4 = new Logs();
                log4.log = context.getString(R.string.配送中);
                log4.mobile = staff.mobile;
                log4.dateline = order.pks_time;
                logsList.add(log5);
                logsList.add(log4);
                logsList.add(log3);
                logsList.add(log2);
                logsList.add(log1);
            }else{
                logsList.add(log5);
                logsList.add(log3);
                logsList.add(log2);
                logsList.add(log1);
            }
            mStatusTv.setText(context.getString(R.string.订单配送中));
        } else if (currentOrderStatus == 4 || currentOrderStatus == 8) {
            // Completed (4 or 8): completion at wc_time, delivery finished at pwc_time when a
            // staff exists, then accepted, paid and submitted. That is five or four entries,
            // newest first.
            mCommitIv.setImageResource(R.mipmap.icon_order_commit);
            mPayIv.setImageResource(R.mipmap.icon_order_pay);
            mOrdersIv.setImageResource(R.mipmap.icon_order_get);
            mDispatchIv.setImageResource(R.mipmap.icon_order_dispatch);
            mServiceIv.setImageResource(R.mipmap.icon_order_delivered);
            mCommitLl.setVisibility(View.VISIBLE);
            mPayLl.setVisibility(View.VISIBLE);
            mOrdersLl.setVisibility(View.VISIBLE);

            Logs log1 = new Logs();
            log1.log = context.getString(R.string.订单已提交成功);
            log1.mobile = shop.phone;
            log1.dateline = order.dateline;
            Logs log2 = new Logs();
            log2.log = context.getString(R.string.已支付);
            log2.dateline = order.pay_time;
            Logs log3 = new Logs();
            log3.log = context.getString(R.string.已接单);
            log3.dateline = order.receive_time;
            Logs log5 = new Logs();
            log5.log = context.getString(R.string.订单已完成);
            log5.dateline = order.wc_time;

            if(!order.staff_id.equals("0")){
                Logs log4 = new Logs();
                log4.log = context.getString(R.string.配送完成);
                log4.mobile = staff.mobile;
                log4.dateline = order.pwc_time;
                logsList.add(log5);
                logsList.add(log4);
                logsList.add(log3);
                logsList.add(log2);
                logsList.add(log1);
            }else{
                logsList.add(log5);
                logsList.add(log3);
                logsList.add(log2);
                logsList.add(log1);
            }
            mStatusTv.setText(context.getString(R.string.订单已完成));
            mReminderLl.setVisibility(View.GONE);
        } else if (currentOrderStatus == -1 && currentPayStatus == 0) {
            // Cancelled before payment. The list is cleared first, so only these three synthetic
            // entries remain. The "waiting to pay" entry takes pay_time as its time.
            mCommitLl.setVisibility(View.VISIBLE);
            mPayLl.setVisibility(View.VISIBLE);
            mCommitIv.setImageResource(R.mipmap.icon_order_commit);
            mPayIv.setImageResource(R.mipmap.icon_order_waitpay);
            mServiceIv.setImageResource(R.mipmap.icon_order_cancle);
            mStatusTv.setText(context.getString(R.string.订单已取消));

            logsList.clear();
            Logs log1 = new Logs();
            log1.log = context.getString(R.string.订单已提交成功);
            log1.mobile = shop.phone;
            log1.dateline = order.dateline;
            Logs log2 = new Logs();
            log2.log = context.getString(R.string.等待支付);
            log2.dateline = order.pay_time;
            Logs log3 = new Logs();
            log3.log = context.getString(R.string.订单已取消);
            log3.dateline = order.pcancel_time;
            logsList.add(log3);
            logsList.add(log2);
            logsList.add(log1);

            mExitOrderTv.setVisibility(View.GONE);
            mPayBtnLl.setVisibility(View.GONE);
            mBottomLl.setVisibility(View.VISIBLE);
            mReminderLl.setVisibility(View.GONE);
            view_bottom.setVisibility(View.GONE);
            mSpace1Ll.setVisibility(View.GONE);
            mSpace2Ll.setVisibility(View.GONE);
            mServiceBotLl.setVisibility(View.GONE);
        } else if (currentOrderStatus == -1 && currentPayStatus == 1) {
            // Cancelled after payment. The pay step row is hidden even though its icon is set. The
            // three entries are appended to the existing list without clearing it.
            mCommitIv.setImageResource(R.mipmap.icon_order_commit);
            mPayIv.setImageResource(R.mipmap.icon_order_pay);
            mServiceIv.setImageResource(R.mipmap.icon_order_cancle);
            mCommitLl.setVisibility(View.VISIBLE);
            mPayLl.setVisibility(View.GONE);
            mStatusTv.setText(context.getString(R.string.订单已取消));

            Logs log1 = new Logs();
            log1.log = context.getString(R.string.订单已提交成功);
            log1.mobile = shop.phone;
            log1.dateline = order.dateline;
            Logs log2 = new Logs();
            log2.log = context.getString(R.string.已支付);
            log2.dateline = order.pay_time;
            Logs log3 = new Logs();
            log3.log = context.getString(R.string.订单已取消);
            log3.dateline = order.pcancel_time;
            logsList.add(log3);
            logsList.add(log2);
            logsList.add(log1);

            mBottomLl.setVisibility(View.VISIBLE);
            mReminderLl.setVisibility(View.GONE);
            view_bottom.setVisibility(View.GONE);
            mSpace1Ll.setVisibility(View.GONE);
            mSpace2Ll.setVisibility(View.GONE);
            mServiceBotLl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Only the four registered ids do anything; every other id falls to
        // default.
        switch (v.getId()){
            case R.id.schedule_bottom_complain:
                Intent i = new Intent();
                i.setClass(getActivity(), ComplainActivity.class);
                // Uses order.order_id from the last load, whereas the network requests send the
                // order_id field.
                i.putExtra("order_id", order.order_id);
                startActivity(i);
                break;
            case R.id.schedule_service_pay:
            requestConfrim();
				break;
            case R.id.schedule_bottom_reminder:
                requestCuidan();
                break;
            case R.id.schedule_exit_order:
                requestCancle();
                break;
			default:
				break;
		}
	}

    /**
     * online_pay is written by the detail success callback from the loaded order.
     */
    private int currentOrderStatus, currentPayStatus, online_pay;
    /**
     * Package-private and null until it is set by the constructor or restored in onCreate. Every
     * request body reads it.
     */
    String order_id;

	/**
	 * Posts order/confirm for order_id. Success shows a toast and reloads the detail, so the
	 * buttons reflect the new status. Failure is only logged, and the screen stays as it was.
	 */
	private void requestConfrim(){
		JSONObject obj = new JSONObject();

		try {
			obj.put("order_id", order_id);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String str = obj.toString();

        ApiModule.apiService().requestNeedData("order/confirm", Global.CUSTOM, Global.ANDROID, "1.0",
                Global.token, Global.city_id, str, new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {

                        // Same rule as in the detail request: the cookie is taken from this
                        // response only if none is stored yet.
                        if (WaiMaiApplication.cookieStore == null) {
                            WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        }

                        if (jhRepo.error.equals("0")) {
                            Toast.makeText(context, context.getString(R.string.确认送达成功), Toast.LENGTH_SHORT).show();
                            requestOrderDetailData("order/detail", order_id);
                        } else {
                            Toast.makeText(context, jhRepo.message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e("++++RetrofitError+++", "" + error);
                    }
                });
	}

	/**
	 * Posts order/cuidan for order_id. Success only shows a toast and does not reload, so the
	 * screen is unchanged either way.
	 */
	private void requestCuidan(){
		JSONObject obj = new JSONObject();

		try {
			obj.put("order_id", order_id);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String str = obj.toString();

        ApiModule.apiService().requestNeedData("order/cuidan", Global.CUSTOM, Global.ANDROID, "1.0",
                Global.token, Global.city_id, str, new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {

                        if (WaiMaiApplication.cookieStore == null) {
                            WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        }

                        if (jhRepo.error.equals("0")) {
                            Toast.makeText(context, context.getString(R.string.催单成功), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context, jhRepo.message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e("++++RetrofitError+++", "" + error);
                    }
                });
	}

	/**
	 * Posts order/cancel for order_id. It can be triggered by the exit button, the 30-minute
	 * timeout branch and the countdown listener, and each trigger sends a separate request.
	 */
	private void requestCancle(){
		JSONObject obj = new JSONObject();

		try {
			obj.put("order_id", order_id);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		String str = obj.toString();

		ApiModule.apiService().requestNeedData("order/cancel", Global.CUSTOM, Global.ANDROID, "1.0",
                Global.token, Global.city_id, str, new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {

                        if (WaiMaiApplication.cookieStore == null) {
                            WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        }

                        // After a successful cancel, the detail reload moves the screen to the
                        // cancelled layout: the exit and pay rows are hidden and the reminder is
                        // removed.
                        if (jhRepo.error.equals("0")) {
                            Toast.makeText(context, context.getString(R.string.退单成功), Toast.LENGTH_SHORT).show();
                            requestOrderDetailData("order/detail", order_id);
                        } else {
                            Toast.makeText(context, jhRepo.message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e("++++RetrofitError+++", "" + error);
                    }
                });
	}
}
