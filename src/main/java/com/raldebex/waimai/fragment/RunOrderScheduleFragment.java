/*
 * Shows the progress of one errand order, identified by run_id, and lets the user cancel it or pay
 * for it. The order detail is fetched from "paotui/detail" on every resume, on pull-to-refresh and
 * after a successful cancel. Each successful reply fills the status, pay label, order time and log
 * list, and decides whether the cancel link and the pay button are shown. run_id comes from the
 * two-argument constructor or, after the fragment is recreated, from the state bundle. Cancelling
 * goes through a confirm dialog, then "paotui/cancel", and then reloads the detail.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.raldebex.waimai.R;
import com.raldebex.waimai.activity.RunOrderPayActivity;
import com.raldebex.waimai.adapter.RunOrderScheduleAdapter;
import com.raldebex.waimai.dialog.ConfirmDialog;
import com.raldebex.waimai.model.DataInfos;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.model.Logs;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;
import com.raldebex.waimai.widget.ListViewForScrollView;
import com.raldebex.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RunOrderScheduleFragment extends Fragment implements View.OnClickListener{

    private PullToRefreshScrollView scrollView;
    private TextView mRunOrderStatus,mScheduleTiemTv,mPayTips;
    private LinearLayout mContent;
    ListViewForScrollView mListView;
    RunOrderScheduleAdapter scheduleAdapter;
    /**
     * Replaced by the logs of each successful detail reply and handed to the adapter.
     */
    List<Logs> logsList=new ArrayList<>();
    /**
     * Set by the constructor, or in onCreate from the host activity when the framework used the
     * no-argument constructor; used for toasts and the order-time string.
     */
    Context context;
    private TextView mExitOrderTv;
    private LinearLayout mBottomLl;
    private Button mConfirmBtn;
    /**
     * The framework recreates fragments through the no-argument constructor, so run_id passed here
     * survives recreation only through onSaveInstanceState and onCreate.
     */
    public RunOrderScheduleFragment(Context context, String run_id) {
        this.context=context;
        this.run_id=run_id;
    }

    public RunOrderScheduleFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A run_id already set by the constructor wins over the saved one.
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
        // The key must match the one read back in onCreate.
        outState.putString("run_id", run_id);
    }

    String run_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_run_order_schedule,null);
        initView(view);
        return  view;
    }

    private void initView(View view) {
        mBottomLl = (LinearLayout) view.findViewById(R.id.ll_bottom);
        mContent = (LinearLayout) view.findViewById(R.id.ll_schedule_content);
        mExitOrderTv = (TextView) view.findViewById(R.id.run_schedule_exit_order);
        mExitOrderTv.setOnClickListener(this);
        mRunOrderStatus = (TextView) view.findViewById(R.id.run_schedule_status);
        mScheduleTiemTv = (TextView) view.findViewById(R.id.run_schedule_time);
        mPayTips = (TextView) view.findViewById(R.id.pay_tip);
        mListView = (ListViewForScrollView) view.findViewById(R.id.run_schedule_listview);
        mConfirmBtn = (Button) view.findViewById(R.id.confirm_btn);
        scheduleAdapter = new RunOrderScheduleAdapter(getActivity());
        mListView.setAdapter(scheduleAdapter);
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView);

        // A pull reloads the same detail; both callbacks call onRefreshComplete so the pull
        // indicator stops whether the request succeeds or fails.
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                requestRunOrderDetailData("paotui/detail",run_id);
            }
        });


    }
    @Override
    public void onResume() {
        super.onResume();
        // Also runs when the user comes back from RunOrderPayActivity, so the status and buttons
        // are re-read from the server.
        requestRunOrderDetailData("paotui/detail",run_id);
    }


    /**
     * Each caller passes "paotui/detail"; the body is {"paotui_id": run_id}.
     */
    private void requestRunOrderDetailData(String api, String run_id) {
        ProgressHUD.showLoadingMessage(getActivity(), getString(R.string.加载数据), false);
        JSONObject obj = new JSONObject();
        try {
            obj.put("paotui_id",run_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonParams=obj.toString();
        ApiModule.apiService().requestNeedData(api,Global.CUSTOM
                ,Global.ANDROID,"1.0", Global.token, Global.city_id,jsonParams,
                new Callback<JHRepo>() {
                    @Override
                    public void success(final JHRepo jhRepo, Response response) {
                        ProgressHUD.dismiss();
                        scrollView.onRefreshComplete();
                        // The cookie is taken only from the first reply that arrives while the
                        // store is empty; later replies never overwrite it.
                        if (WaiMaiApplication.cookieStore == null) {
                            WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        }
                        // Any other error code leaves every view as it was and shows no message.
                        if(jhRepo.error.equals("0")){
                            mContent.setVisibility(View.VISIBLE);
                            mBottomLl.setVisibility(View.VISIBLE);
                            final DataInfos dataInfos = jhRepo.data;
                            logsList=jhRepo.data.logs;
                            scheduleAdapter.setLogs(logsList);
                            scheduleAdapter.notifyDataSetChanged();
                            mRunOrderStatus.setText(dataInfos.order_status_label);
                            mPayTips.setText(dataInfos.pay_label);
                            // dateline is formatted as "yyyy-MM-dd HH:mm" and inserted into the 下单
                            // string resource.
                            mScheduleTiemTv.setText(context.getString(R.string.下单,Utils.convertDate(dataInfos.dateline,"yyyy-MM-dd HH:mm")));
                            // The cancel link is shown only while order_status is "0" and
                            // pay_status is "0" or "1"; every other combination hides it.
                            if (dataInfos.order_status.equals("0") && (dataInfos.pay_status.equals("0") || dataInfos.pay_status.equals("1"))) {
                                mExitOrderTv.setVisibility(View.VISIBLE);
                            } else {
                                mExitOrderTv.setVisibility(View.GONE);
                            }
                            // Both amounts arrive as strings, for example "12.5" + "3" gives 15.5;
                            // a non-numeric value makes parseDouble throw inside this callback.
                            final Double totalMoney = Double.parseDouble(dataInfos.paotui_amount) + Double.parseDouble(dataInfos.danbao_amount);
                            // The first matching branch wins: unpaid new orders get 去支付, status
                            // "5" buy orders get 支付尾款, and all others hide the button.
                            if (dataInfos.order_status.equals("0") && dataInfos.pay_status.equals("0")) {
                                mConfirmBtn.setVisibility(View.VISIBLE);
                                mConfirmBtn.setText(getString(R.string.去支付));
                            } else if (dataInfos.order_status.equals("5") && dataInfos.type.equals("buy")) {
                                mConfirmBtn.setVisibility(View.VISIBLE);
                                mConfirmBtn.setText(getString(R.string.支付尾款));
                            } else {
                                mConfirmBtn.setVisibility(View.GONE);
                            }

                            // A new listener replaces the old one after each successful load,
                            // holding this reply's dataInfos and totalMoney. Its conditions repeat
                            // those above, so a click always matches the label shown.
                            mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dataInfos.order_status.equals("0") && dataInfos.pay_status.equals("0")) {
                                        Intent intent = new Intent(getContext(), RunOrderPayActivity.class);
                                        // "total" tells the pay screen to charge total_price,
                                        // passed as a Double.
                                        intent.putExtra("type", "total");
                                        intent.putExtra("paotui_id",dataInfos.paotui_id);
                                        intent.putExtra("total_price", totalMoney);
                                        startActivity(intent);
                                    } else if (dataInfos.order_status.equals("5") && dataInfos.type.equals("buy")) {
                                        Intent intent = new Intent(getContext(), RunOrderPayActivity.class);
                                        // The balance is the settled amount minus the deposit, for
                                        // example 30 - 20 = 10; it is negative when jiesuan_amount
                                        // is below danbao_amount.
                                        Double extraMoney = Double.parseDouble(dataInfos.jiesuan_amount) - Double.parseDouble(dataInfos.danbao_amount);
                                        intent.putExtra("type","extra");
                                        intent.putExtra("extra_price", extraMoney);
                                        intent.putExtra("paotui_id",dataInfos.paotui_id);
                                        startActivity(intent);
                                    }
                                }
                            });

                        }

                    }
                    @Override
                    public void failure(RetrofitError error) {
                        // On failure the spinners stop and the previously shown detail stays on
                        // screen.
                        scrollView.onRefreshComplete();
                        ProgressHUD.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the cancel link is registered with this listener; the confirm button has its own.
        switch (v.getId()){
            case R.id.run_schedule_exit_order:
                cancleOrderDialog(getString(R.string.温馨提示), getString(R.string.确定取消订单));
                break;
        }
    }

    /**
     * 取消跑腿订单
     *
     */
    private void requestCancle() {
        // Sends the same {"paotui_id"} body to "paotui/cancel"; a network failure is only logged.
        ProgressHUD.showLoadingMessage(getActivity(), getString(R.string.正在取消订单), false);
        JSONObject obj = new JSONObject();
        try {
            obj.put("paotui_id",run_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonParams=obj.toString();
        ApiModule.apiService().requestNeedData("paotui/cancel",Global.CUSTOM
                ,Global.ANDROID,"1.0", Global.token, Global.city_id,jsonParams,
                new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        ProgressHUD.dismiss();
                        if (WaiMaiApplication.cookieStore == null) {
                            WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        }

                        if(jhRepo.error.equals("0")){
                            Toast.makeText(context, getString(R.string.退单成功), Toast.LENGTH_SHORT).show();
                            // Reloading lets the new status hide the cancel link and update the
                            // pay button.
                            requestRunOrderDetailData("paotui/detail",run_id);
                        }else{
                            // The server's message is shown as it is.
                            Toast.makeText(context, jhRepo.message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e("++++RetrofitError+++","" + error);
                        ProgressHUD.dismiss();

                    }
                });

    }
    /**
     * 取消跑腿订单的操作弹窗
     *
     * @param title 标题
     * @param content 内容
     */
    public void cancleOrderDialog(String title,String content){
        // A new dialog is built on every call.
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
                // The cancel request runs only from the positive button.
                requestCancle();
            }
        });
        dialog.show();
    }
}
