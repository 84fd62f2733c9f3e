/*
 * Shows the progress of one run order whose id is held in run_id. Each resume, each pull-down
 * refresh and each successful cancel posts that id to "paotui/detail", and the reply fills the
 * status, pay tip, order time and log list. The reply's order_status, pay_status and type decide
 * whether the exit-order link and the confirm button show. The button's click listener is rebuilt
 * on each reply and opens RunOrderPayActivity with either the full amount or the balance. The
 * exit-order link opens a confirm dialog whose positive button posts run_id to "paotui/cancel",
 * and run_id survives re-creation through the saved-state bundle.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivevel.waimai.R;
import com.brivevel.waimai.activity.RunOrderPayActivity;
import com.brivevel.waimai.adapter.RunOrderScheduleAdapter;
import com.brivevel.waimai.dialog.ConfirmDialog;
import com.brivevel.waimai.model.DataInfos;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.model.Logs;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;
import com.brivevel.waimai.widget.ListViewForScrollView;
import com.brivevel.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RunOrderScheduleFragment extends Fragment implements View.OnClickListener {
    /**
     * Set by the two-argument constructor, or taken from the host activity in onCreate when that
     * constructor was not used; it is later used for toasts and the order-time text.
     */
    Context context;
    private TextView mRunOrderStatus, mScheduleTiemTv , mPayTips, mExitOrderTv;
    private Button mConfirmBtn;
    private PullToRefreshScrollView scrollView;
    String run_id;
    ListViewForScrollView mListView;
    RunOrderScheduleAdapter scheduleAdapter;
    List<Logs> logsList = new ArrayList<>();
    private LinearLayout mBottomLl, mContent;
    /**
     * Takes the context and the order id directly. When the system re-creates the fragment it uses
     * the no-argument constructor, so run_id must then come back from the saved bundle instead.
     */
    public RunOrderScheduleFragment(Context context, String run_id){
        this.context = context;
        this.run_id = run_id;
    }

    public RunOrderScheduleFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills run_id from the bundle only when the constructor did not set it, so a freshly
        // built fragment keeps the id it was given.
        if (savedInstanceState != null && run_id == null) {
            run_id = savedInstanceState.getString("run_id");
        }
        if (context == null) {
            context = getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with onCreate, which reads the same "run_id" key back after the fragment is
        // rebuilt.
        outState.putString("run_id", run_id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_run_order_schedule, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mBottomLl = (LinearLayout)view.findViewById(R.id.ll_bottom);
        mContent = (LinearLayout)view.findViewById(R.id.ll_schedule_content);
        mExitOrderTv = (TextView)view.findViewById(R.id.run_schedule_exit_order);
        mExitOrderTv.setOnClickListener(this);
        mRunOrderStatus = (TextView) view.findViewById(R.id.run_schedule_status);
        mScheduleTiemTv = (TextView)view.findViewById(R.id.run_schedule_time);
        mPayTips = (TextView)view.findViewById(R.id.pay_tip);
        mListView = (ListViewForScrollView)view.findViewById(R.id.run_schedule_listview);
        mConfirmBtn = (Button)view.findViewById(R.id.confirm_btn);
        // The adapter starts empty and is filled with the log list by each successful detail
        // reply.
        scheduleAdapter = new RunOrderScheduleAdapter(getActivity());
        mListView.setAdapter(scheduleAdapter);
        scrollView = (PullToRefreshScrollView)view.findViewById(R.id.scrollView);
        // A pull-down stamps the current date and time as the last-updated label and re-requests
        // the same order; both request callbacks stop the spinner.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                requestRunOrderDetailData("paotui/detail", run_id);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from another screen, such as the pay screen, shows
        // the current state.
        requestRunOrderDetailData("paotui/detail", run_id);
    }

    /**
     * Builds the body {"paotui_id": run_id} and posts it to the given api path along with the
     * client type, version "1.0", token and city id from Global. A failure only stops the HUD and
     * the refresh spinner, so the data shown last stays on screen.
     */
    private void requestRunOrderDetailData(String api, String run_id){
        ProgressHUD.showLoadingMessage(getActivity(), getString(R.string.加载数据), false);
        JSONObject obj = new JSONObject();
        try {
            obj.put("paotui_id", run_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestBody = obj.toString();
        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID,
                "1.0", Global.token, Global.city_id, requestBody, new Callback<JHRepo>() {
                    @Override
                    public void success(final JHRepo jhRepo, Response response) {
                        ProgressHUD.dismiss();
                        scrollView.onRefreshComplete();
                        // Keeps the first cookie string it sees; later replies never overwrite it.
                        if (WaiMaiApplication.cookieStore == null) {
                            WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        }
                        // Only error "0" fills the view; any other error code just ends the
                        // loading without a message.
                        if (jhRepo.error.equals("0")) {
                            mContent.setVisibility(View.VISIBLE);
                            mBottomLl.setVisibility(View.VISIBLE);
                           final DataInfos dataInfos = jhRepo.data;
                            logsList = jhRepo.data.logs;
                            scheduleAdapter.setLogs(logsList);
                            scheduleAdapter.notifyDataSetChanged();
                            mRunOrderStatus.setText(dataInfos.order_status_label);
                            mPayTips.setText(dataInfos.pay_label);
                            mScheduleTiemTv.setText(context.getString(R.string.下单, Utils.convertDate(dataInfos.dateline,"yyyy-MM-dd HH:mm")));
                            // The exit-order link shows only while order_status is "0" and
                            // pay_status is "0" or "1"; for example, order_status "0" with
                            // pay_status "2" hides it.
                            if(dataInfos.order_status.equals("0")&&(dataInfos.pay_status.equals("0") ||dataInfos.pay_status.equals("1"))){
                                mExitOrderTv.setVisibility(View.VISIBLE);
                            }else{
                                mExitOrderTv.setVisibility(View.GONE);
                            }

                            // Both amounts arrive as strings: paotui_amount "12.5" and
                            // danbao_amount "3" give 15.5, the price sent for a full payment. A
                            // string that is not a number throws NumberFormatException here.
                            Double totalMoney = Double.parseDouble(dataInfos.paotui_amount)+Double.parseDouble(dataInfos.danbao_amount);

                            // The click listener below checks the same two conditions again, so
                            // the button's label and its action always match.
                            if(dataInfos.order_status.equals("0") && dataInfos.pay_status.equals("0")){
                                mConfirmBtn.setVisibility(View.VISIBLE);
                                mConfirmBtn.setText(getString(R.string.去支付));
                            }else if(dataInfos.order_status.equals("5") && dataInfos.type.equals("buy")){
                                mConfirmBtn.setVisibility(View.VISIBLE);
                                mConfirmBtn.setText(getString(R.string.支付尾款));
                            }else{
                                mConfirmBtn.setVisibility(View.GONE);
                            }
                            // A new listener is set on every reply and captures that reply's
                            // dataInfos, so a click acts on the most recently loaded order data.
                            mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if(dataInfos.order_status.equals("0")&&dataInfos.pay_status.equals("0")){
                                        Intent intent = new Intent(getContext(), RunOrderPayActivity.class);
                                        intent.putExtra("type", "total");
                                        intent.putExtra("paotui_id", dataInfos.paotui_id);
                                        intent.putExtra("total_price", totalMoney);
                                        startActivity(intent);
                                    }else if(dataInfos.order_status.equals("5")&&dataInfos.type.equals("buy")){
                                        Intent intent = new Intent(getContext(), RunOrderPayActivity.class);
                                        // The balance is the settled amount minus the held amount:
                                        // jiesuan_amount "20" and danbao_amount "3" give 17.0.
                                        Double extraMoney = Double.parseDouble(dataInfos.jiesuan_amount)-Double.parseDouble(dataInfos.danbao_amount);
                                        intent.putExtra("type", "extra");
                                        intent.putExtra("extra_price", extraMoney);
                                        intent.putExtra("paotui_id", dataInfos.paotui_id);
                                        startActivity(intent);
                                    }

                                }
                            });
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        scrollView.onRefreshComplete();
                        ProgressHUD.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.run_schedule_exit_order:
                // Cancelling happens only after the user confirms in the dialog.
                cancleOrderDialog(getString(R.string.温馨提示), getString(R.string.确定取消订单));
                break;
        }
    }
    /**
     * Posts the same {"paotui_id": run_id} body to "paotui/cancel". On error "0" it shows a toast
     * and reloads the detail so the status and buttons update; otherwise it toasts the server's
     * message. A network failure is logged and only hides the HUD.
     */
    private void requestCancle() {
        ProgressHUD.showLoadingMessage(getActivity(), getString(R.string.正在取消订单), false);
        JSONObject obj = new JSONObject();
        try {
            obj.put("paotui_id", run_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String requestBody = obj.toString();
        ApiModule.apiService().requestNeedData("paotui/cancel", Global.CUSTOM, Global.ANDROID,
                "1.0", Global.token, Global.city_id, requestBody, new Callback<JHRepo>() {
                    @Override
                    public void success(final JHRepo jhRepo, Response response) {
                        ProgressHUD.dismiss();
                        if (WaiMaiApplication.cookieStore == null) {
                            WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        }
                        if (jhRepo.error.equals("0")) {
                            Toast.makeText(context, getString(R.string.退单成功), Toast.LENGTH_SHORT).show();
                            requestRunOrderDetailData("paotui/detail", run_id);

                        }else{
                            Toast.makeText(context, jhRepo.message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e("++++RetrofitError+++", "" + error);
                        ProgressHUD.dismiss();
                    }
                });
    }
    /**
     * The negative button only dismisses the dialog, while the positive one starts the cancel
     * request and does not itself dismiss the dialog.
     */
    public void cancleOrderDialog(String title, String content) {
        final ConfirmDialog dialog = new ConfirmDialog(getContext());
        dialog.setCaption(title);
        dialog.setMessage(content);
        dialog.setNegativeButton(getString(R.string.取消), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton(getString(R.string.确定), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCancle();
            }
        });
        dialog.show();
    }
}
