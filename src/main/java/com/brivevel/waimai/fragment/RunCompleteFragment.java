/*
 * Shows a paginated list of orders requested with status "2" in a pull-to-refresh list. onResume,
 * a pull down and the retry text all reload page 1 and replace the list, while a pull up fetches
 * the next page and appends it. requestOrder sends a JSON body through ApiModule, and its callback
 * fills items, hands them to the adapter, and switches between the list, the empty-orders panel
 * and the no-network panel. isFirst stays true until some reply brings orders, and it decides
 * whether an empty or failed reply shows the empty panel or an error message. Tapping a row opens
 * RunOrderDetailsActivity for that order's paotui_id.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivevel.waimai.R;
import com.brivevel.waimai.activity.RunOrderDetailsActivity;
import com.brivevel.waimai.adapter.RunOrderAdapter;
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

public class RunCompleteFragment extends Fragment implements View.OnClickListener {


    private ImageView mNOMsgPicIv;
    private TextView mNoMsgTxtTv;
    private TextView mNoMsgTipsTv;
    private Button mCmmitBtn;
    PullToRefreshListView listview;
    RunOrderAdapter orderAdapter;
    LinearLayout nomsgLl;
    /**
     * Page to request next, counting from 1; a pull up raises it, and every full reload sets it
     * back to 1.
     */
    int pageNum = 1;
    String data;
    /**
     * True until a successful reply holds at least one order; the shown code never sets it back to
     * true.
     */
    boolean isFirst = true;
    TextView fresh;
    RelativeLayout no_network;
    /**
     * All orders loaded so far, in display order; row positions in the click handler index into
     * this list.
     */
    List<Data> items = new ArrayList<>();

    /**
     * Number of orders in the most recent successful reply.
     */
    int j;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_complete, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mNOMsgPicIv = (ImageView) view.findViewById(R.id.nomsg_pic);
        mNoMsgTxtTv = (TextView) view.findViewById(R.id.nomsg_txt);
        mNoMsgTipsTv = (TextView) view.findViewById(R.id.nomsg_tips);
        nomsgLl = (LinearLayout) view.findViewById(R.id.nomsg);
        mCmmitBtn = (Button) view.findViewById(R.id.nomsg_commitbtn);
        mCmmitBtn.setOnClickListener(this);
        listview = (PullToRefreshListView) view.findViewById(R.id.complete_listview);
        no_network = (RelativeLayout) view.findViewById(R.id.no_network);
        fresh = (TextView) view.findViewById(R.id.fresh);
        fresh.setOnClickListener(this);
        no_network.setVisibility(View.GONE);

        nomsgLl.setVisibility(View.GONE);
        orderAdapter = new RunOrderAdapter(getActivity());
        listview.setAdapter(orderAdapter);
        // Both pull directions start enabled; pull-up is switched off once a short page marks the
        // end of the list.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Reset to page 1 and re-enable pull-up, because an earlier short page may have
                // limited the list to PULL_FROM_START.
                pageNum = 1;
                listview.setMode(PullToRefreshBase.Mode.BOTH);
                requestOrder(pageNum, true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Requests the following page and appends it; for example, after page 1 this asks
                // for page 2.
                pageNum++;
                requestOrder(pageNum, false, false);
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), RunOrderDetailsActivity.class);
                // The id is sent as a string built by concatenation.
                i.putExtra("paotui_id", items.get(position).paotui_id + "");
                startActivity(i);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume while logged in reloads page 1 and clears Global.ENTRY_ORDER.
        if (AccountInfo.getInstance().isLogin()) {
            pageNum = 1;
            listview.setMode(PullToRefreshBase.Mode.BOTH);
            requestOrder(1, true, false);
            Global.ENTRY_ORDER = false;
        }
        // A set SHOPCART_REFRESH flag triggers a reload and is then cleared; when the user is also
        // logged in, two page-1 requests go out.
        if (Global.SHOPCART_REFRESH) {
            pageNum = 1;
            listview.setMode(PullToRefreshBase.Mode.BOTH);
            requestOrder(1, true, false);
            Global.SHOPCART_REFRESH = false;
        }

    }

    /**
     * isRefresh clears items before the new page is added; network is true only for the no-network
     * retry, and it brings the list back even when zero orders return.
     */
    private void requestOrder(final int pageNum, final boolean isRefresh, final boolean network) {


        final JSONObject obj = new JSONObject();
        try {
            // Status and page are both sent as strings inside the JSON body.
            obj.put("status", "2");
            obj.put("page", pageNum + "");
            data = obj.toString();
            // The loading HUD is shown before the call, and both callbacks dismiss it.
            ProgressHUD.showLoadingMessage(getActivity(), getString(R.string.加载数据), false);
            ApiModule.apiService().requestNeedData("paotui/items", Global.CUSTOM, Global.ANDROID, "1.0", Global.token,Global.city_id,data, new Callback<JHRepo>() {
                @Override
                public void success(JHRepo jhRepo, Response response) {
                    // Only the first response stores its cookie string in the application-wide
                    // field; later responses leave it unchanged.
                    if (WaiMaiApplication.cookieStore == null) {
                        WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                    }

                    ProgressHUD.dismiss();
                    // A reply that comes after the page has gone is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    // An error value of "0" means success; any other value goes to the else
                    // branch.
                    if (jhRepo.error.equals("0")) {
                        j = jhRepo.data.items.size();
                        if (isRefresh) {
                            items.clear();
                        }
                        // A page with orders also brings the list back from the empty or
                        // no-network panel.
                        if (network || j > 0) {
                            listview.setVisibility(View.VISIBLE);
                            no_network.setVisibility(View.GONE);
                            nomsgLl.setVisibility(View.GONE);
                        }
                        // The empty panel appears only while no order has ever loaded; for
                        // example, a first reply with 0 items shows it, but an empty page after
                        // orders have been shown keeps the list.
                        if (isFirst && j == 0) {
                            nomsgLl.setVisibility(View.VISIBLE);
                            mNOMsgPicIv.setImageResource(R.mipmap.none_order);
                            mNoMsgTxtTv.setText(getString(R.string.居然没有新订单));
                            mNoMsgTipsTv.setText(getString(R.string.叫外卖就找我));
                            mCmmitBtn.setText(getString(R.string.去逛逛));
                            listview.setVisibility(View.GONE);

                        }


                        Log.e("+++j+++", j + "");

                        // Orders are appended in the order the server returns them.
                        for (int i = 0; i < j; i++) {
                            items.add(jhRepo.data.items.get(i));
                        }
                        if (j > 0) {
                            isFirst = false;
                        }

                        // A page whose size differs from Global.PAGESIZE is taken as the last one,
                        // so pull-up is turned off; a reply of exactly PAGESIZE orders leaves it
                        // on.
                        if (j != Global.PAGESIZE) {
                            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // The adapter receives the same items list each time, followed by a full
                        // redraw.
                        orderAdapter.setDatas(items);
                        orderAdapter.notifyDataSetChanged();
                        listview.onRefreshComplete();
                    } else {
                        // Stops the refresh indicator for a reply with a non-zero error code.
                        listview.onRefreshComplete();
                        if (isFirst) {
                            nomsgLl.setVisibility(View.VISIBLE);
                            mNOMsgPicIv.setImageResource(R.mipmap.none_order);
                            mNoMsgTxtTv.setText(getString(R.string.居然没有新订单));
                            mNoMsgTipsTv.setText(getString(R.string.叫外卖就找我));
                            mCmmitBtn.setText(getString(R.string.去逛逛));
                            listview.setVisibility(View.GONE);
                        } else {
                            // Before any orders have loaded, the empty panel is shown instead of
                            // this message.
                            ProgressHUD.showErrorMessage(getActivity(), getString(R.string.加载数据失败));
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {

                    ProgressHUD.dismiss();

                    // Any transport failure hides the list and shows the no-network panel, whose
                    // fresh text retries the request.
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
        switch (v.getId()) {
            case R.id.fresh:
                pageNum = 1;
                // The retry passes network as true, so a successful reply shows the list again
                // even when it is empty.
                requestOrder(1, true, true);
                break;
            case R.id.nomsg_commitbtn:
                // The empty panel's button closes the hosting activity.
                getActivity().finish();
                break;
        }
    }
}
