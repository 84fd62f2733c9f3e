/*
 * Shows the user's orders in a pull-to-refresh list and fetches them page by page from the
 * order/items API with status "1". onCreateView builds the views and listeners through initView.
 * onResume, a pull down and the retry text start again at page 1, while a pull up asks for the
 * next page. Every fetch goes through requestOrder. Its callback replaces or extends the shared
 * items list, hands it to the adapter and switches between the list, an empty-orders panel and a
 * no-network panel. Tapping a row opens OrderDetailsActivity with that order's id.
 */
package com.brivevel.waimai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivevel.waimai.MainActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.activity.OrderDetailsActivity;
import com.brivevel.waimai.adapter.OrderAdapter;
import com.brivevel.waimai.model.AccountInfo;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;
import com.brivevel.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ToCompleteFragment extends Fragment implements View.OnClickListener {
    PullToRefreshListView listview;
    /**
     * Page last requested. It starts at 1, is reset to 1 on every reload and grows by one on each
     * pull up.
     */
    int pageNum = 1; // 记录页数，
    private TextView mNoMsgTxtTv;
    private TextView mNoMsgTipsTv;
    OrderAdapter orderAdapter;
    String data;
    /**
     * Stays true until a successful page brings at least one order, and nothing sets it back to
     * true. While it is true, an empty or error reply shows the empty-orders panel instead of an
     * error message.
     */
    boolean isFirst = true;
    /**
     * Size of the latest successful page, compared with Global.PAGESIZE to decide whether more
     * pages may exist.
     */
    int itemCount;
    RelativeLayout no_network;
    TextView fresh;
    LinearLayout nomsgLl;
    private Button mCmmitBtn;
    /**
     * All orders loaded so far, in page order. The item click handler indexes it by row position
     * to find the order to open.
     */
    List<Data> items = new ArrayList<>();
    private ImageView mNOMsgPicIv;
    private View lineView;

    public ToCompleteFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tocomplete, null);
        initView(view);
        return view;
    }

    /**
     * Hides both placeholder panels and wires the refresh and click listeners. The fields set here
     * must exist before onResume calls requestOrder.
     */
    private void initView(View view) {
        Log.d("1234","initView");
        mNOMsgPicIv = (ImageView) view.findViewById(R.id.nomsg_pic);
        mNoMsgTxtTv = (TextView) view.findViewById(R.id.nomsg_txt);
        mNoMsgTipsTv = (TextView) view.findViewById(R.id.nomsg_tips);
        nomsgLl = (LinearLayout) view.findViewById(R.id.nomsg);
        mCmmitBtn = (Button) view.findViewById(R.id.nomsg_commitbtn);
        listview = (PullToRefreshListView) view.findViewById(R.id.tocomplete_listview);
        // Looked up in the host activity rather than in this fragment's layout, so the activity
        // must contain line_view.
        lineView = getActivity().findViewById(R.id.line_view);
        no_network = (RelativeLayout) view.findViewById(R.id.no_network);
        fresh = (TextView) view.findViewById(R.id.fresh);
        fresh.setOnClickListener(this);
        no_network.setVisibility(View.GONE);
        nomsgLl.setVisibility(View.GONE);
        mCmmitBtn.setOnClickListener(this);
        orderAdapter = new OrderAdapter(getActivity());
        listview.setAdapter(orderAdapter);
        // Allows both pull down and pull up. requestOrder narrows this to PULL_FROM_START when a
        // short page arrives.
        listview.setMode(Mode.BOTH);
        listview.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                // Restoring BOTH lets pull up work again after a short last page switched it off.
                listview.setMode(Mode.BOTH);
                requestOrder(pageNum, true, false);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase refreshView) {
                // No clear is requested, so this page's orders are appended after the ones already
                // shown.
                pageNum++;
                requestOrder(pageNum, false, false);
            }

        });
        listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), OrderDetailsActivity.class);
                // Concatenating with an empty string sends a null order_id as the text "null"
                // rather than throwing.
                i.putExtra("order_id", items.get(position).order_id + "");
                startActivity(i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A reload on resume happens only while a stored account and a non-empty Global.token both
        // exist.
        if (AccountInfo.getInstance().isLogin()) {
            pageNum = 1;
            listview.setMode(Mode.BOTH);
            requestOrder(1, true, false);
        }
        // A static flag in Global. Clearing it after the reload means it triggers one reload until
        // it is set again.
        if (Global.SHOPCART_REFRESH) {
            pageNum = 1;
            listview.setMode(Mode.BOTH);
            requestOrder(1, true, false);
            Global.SHOPCART_REFRESH = false;
        }
    }

    // 获取数据
    private void requestOrder(int pageNum, final boolean isRefresh, final boolean network) {
        try {
            JSONObject obj = new JSONObject();

            obj.put("status", "1");
            obj.put("page", pageNum + "");
            data = obj.toString();
            ProgressHUD.showLoadingMessage(getActivity(),
                    getString(R.string.加载数据), false);
            Log.d("123123","ToComplete  "+Global.token);
            ApiModule.apiService().requestNeedData("order/items", Global.CUSTOM, Global.ANDROID, "1.0",
                    Global.token, Global.city_id, data, new Callback<JHRepo>() {
                        @Override
                        public void success(JHRepo jhRepo, Response response) {
                            // Keeps the first cookie string captured from a response in the shared
                            // WaiMaiApplication.cookieStore. Later responses do not replace it.
                            if (WaiMaiApplication.cookieStore == null) {
                                WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                            }
                            Log.e("++++error++++", jhRepo.error + "");
                            ProgressHUD.dismiss();
                            // A reply that comes after the page has gone is dropped.
                            if (getActivity() == null) {
                                return;
                            }
                            // An error value of "0" means success. Any other value goes to the
                            // else branch.
                            if (jhRepo.error.equals("0")) {
                                itemCount = jhRepo.data.items.size();
                                Log.d("123123","ToComplete  "+itemCount);
                                // Clearing only after a successful reply keeps the old rows on
                                // screen when a refresh fails.
                                if (isRefresh) {
                                    items.clear();
                                }
                                // A page with orders also brings the list back from the empty or
                                // no-network panel.
                                if (network || itemCount > 0) {
                                    listview.setVisibility(View.VISIBLE);
                                    no_network.setVisibility(View.GONE);
                                    nomsgLl.setVisibility(View.GONE);
                                }

                                lineView.setVisibility(View.VISIBLE);

                                // If no order has ever loaded and this page is empty, the
                                // empty-orders panel replaces the list and the divider line. For
                                // example, a first reply with 0 items lands here.
                                if (isFirst && itemCount == 0) {
                                    nomsgLl.setVisibility(View.VISIBLE);
                                    mNOMsgPicIv.setImageResource(R.mipmap.none_order);
                                    mNoMsgTxtTv.setText(getString(R.string.居然没有新订单));
                                    mNoMsgTipsTv.setText(getString(R.string.叫外卖就找我));
                                    mCmmitBtn.setText(getString(R.string.去逛逛));
                                    listview.setVisibility(View.GONE);
                                    lineView.setVisibility(View.GONE);
                                }

                                // isFirst is cleared only inside the loop, so only a page with at
                                // least one order clears it.
                                for (int i = 0; i < itemCount; i++) {
                                    isFirst = false;
                                    items.add(jhRepo.data.items.get(i));
                                }

                                // A page shorter than Global.PAGESIZE is taken as the last one, so
                                // pull up is switched off. If PAGESIZE were 10 and 7 items came
                                // back, only pull down would remain. A page of exactly PAGESIZE
                                // keeps both modes.
                                if (itemCount != Global.PAGESIZE) {
                                    listview.setMode(Mode.PULL_FROM_START);
                                }

                                orderAdapter.setDatas(items);
                                orderAdapter.notifyDataSetChanged();
                                // Ends the pull animation. It is also called for an error code and
                                // on failure.
                                listview.onRefreshComplete();
                            } else {
                                listview.onRefreshComplete();
                                // A server error before any order has loaded shows the empty
                                // panel. After that, an error message is shown through ProgressHUD
                                // and the current rows stay.
                                if (isFirst) {
                                    nomsgLl.setVisibility(View.VISIBLE);
                                    mNOMsgPicIv.setImageResource(R.mipmap.none_order);
                                    mNoMsgTxtTv.setText(getString(R.string.居然没有新订单));
                                    mNoMsgTipsTv.setText(getString(R.string.叫外卖就找我));
                                    mCmmitBtn.setText(getString(R.string.去逛逛));
                                    listview.setVisibility(View.GONE);
                                    lineView.setVisibility(View.GONE);
                                } else {
                                    ProgressHUD.showErrorMessage(getActivity(),
                                            getString(R.string.加载数据失败));
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.e("++++RetrofitError++++", error + "");
                            ProgressHUD.dismiss();
                            // A RetrofitError, whether from the network or from converting the
                            // reply, hides the list and shows the no-network panel. That panel's
                            // fresh text retries through onClick.
                            listview.setVisibility(View.GONE);
                            no_network.setVisibility(View.VISIBLE);
                            listview.onRefreshComplete();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The retry text reloads page 1 with network set, so the list reappears even if that page
        // is empty. The empty panel's button opens MainActivity with the extra page set to "0".
        switch (v.getId()) {
            case R.id.fresh:
                pageNum = 1;
                requestOrder(pageNum, true, true);
                break;
            case R.id.nomsg_commitbtn:
                Intent i = new Intent();
                i.setClass(getActivity(), MainActivity.class);
                i.putExtra("page", "0");
                startActivity(i);
                break;
            default:
                break;
        }
    }

}
