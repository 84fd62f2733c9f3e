/*
 * Lists the user's orders from "paotui/items" with status "1", one page at a time, in a
 * pull-to-refresh list that can be pulled from both ends. A pull-down, a resume or the retry link
 * reloads from page 1 and replaces items, while a pull-up asks for the next page and appends it.
 * The screen switches between the list, an empty-order panel shown while no order has ever loaded,
 * and a no-network panel after a request failure. Tapping a row opens RunOrderDetailsActivity with
 * that row's paotui_id.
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

public class RunToCompleteFragment extends Fragment implements View.OnClickListener {
    LinearLayout nomsgLl;
    RunOrderAdapter orderAdapter;
    PullToRefreshListView listview;
    private ImageView mNOMsgPicIv;
    private TextView mNoMsgTipsTv, mNoMsgTxtTv, fresh;
    /**
     * Holds the body of the most recent request.
     */
    String data;
    RelativeLayout no_network;
    private Button mCmmitBtn;
    /**
     * The page to ask for next: reset to 1 on every reload and raised by one on each pull-up.
     */
    int pageNum = 1;
    /**
     * Stays true until a reply brings at least one order. While it is true, an empty page or an
     * error code shows the empty-order panel instead of an error toast.
     */
    boolean isFirst = true;
    /**
     * The number of orders in the last successful page.
     */
    int itemCount;
    /**
     * Collects every page loaded since the last reload; the row click looks up its order here by
     * position.
     */
    List<Data> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tocomplete, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mNOMsgPicIv = (ImageView) view.findViewById(R.id.nomsg_pic);
        mNoMsgTxtTv = (TextView) view.findViewById(R.id.nomsg_txt);
        mNoMsgTipsTv = (TextView) view.findViewById(R.id.nomsg_tips);
        nomsgLl = (LinearLayout) view.findViewById(R.id.nomsg);
        mCmmitBtn = (Button) view.findViewById(R.id.nomsg_commitbtn);
        listview = (PullToRefreshListView) view.findViewById(R.id.tocomplete_listview);
        no_network = (RelativeLayout)view.findViewById(R.id.no_network);
        fresh = (TextView)view.findViewById(R.id.fresh);
        fresh.setOnClickListener(this);
        no_network.setVisibility(View.GONE);
        nomsgLl.setVisibility(View.GONE);
        mCmmitBtn.setOnClickListener(this);
        orderAdapter = new RunOrderAdapter(getActivity());
        listview.setAdapter(orderAdapter);
        // BOTH turns on pull-up paging. A short page narrows it to PULL_FROM_START, and every
        // reload sets it back to BOTH.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull-down starts over from page 1 and clears the old items.
                pageNum = 1;
                listview.setMode(PullToRefreshBase.Mode.BOTH);
                requestOrder(pageNum, true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Asks for the next page with isRefresh false, so its orders are appended to the
                // list.
                pageNum++;
                requestOrder(pageNum, false, false);
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i =new Intent(getActivity(), RunOrderDetailsActivity.class);
                i.putExtra("paotui_id", items.get(position).paotui_id);
                startActivity(i);
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 1 when the user is logged in, and again when Global.SHOPCART_REFRESH
        // is set, clearing that flag; if both hold, two requests go out.
        if (AccountInfo.getInstance().isLogin()) {
            pageNum = 1;
            listview.setMode(PullToRefreshBase.Mode.BOTH);
            requestOrder(1, true, false);
        }
        if(Global.SHOPCART_REFRESH) {
            pageNum = 1;
            listview.setMode(PullToRefreshBase.Mode.BOTH);
            requestOrder(1, true, false);
            Global.SHOPCART_REFRESH = false;
        }
    }

    /**
     * The pageNum parameter hides the field of the same name. isRefresh clears items before adding
     * the new page, and network brings the list back into view even when the page is empty.
     */
    private void requestOrder(int pageNum, final boolean isRefresh, final boolean network) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("status", "1");
            obj.put("page", pageNum + "");
            data = obj.toString();
            ProgressHUD.showLoadingMessage(getActivity(), getString(R.string.加载数据), false);
            ApiModule.apiService().requestNeedData("paotui/items", Global.CUSTOM, Global.ANDROID,
                    "1.0", Global.token, Global.city_id, data, new Callback<JHRepo>() {
                        @Override
                        public void success(final JHRepo jhRepo, Response response) {
                            if (WaiMaiApplication.cookieStore == null) {
                                WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                            }
                            Log.e("++++error++++", "" + jhRepo.error);
                            ProgressHUD.dismiss();
                            // A reply that comes after the page has gone is dropped.
                            if (getActivity() == null) {
                                return;
                            }
                            if (jhRepo.error.equals("0")) {
                                itemCount = jhRepo.data.items.size();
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
                                // The empty-order panel appears only if no earlier reply ever
                                // brought orders; an empty later page leaves the current list in
                                // place.
                                if (isFirst && itemCount == 0) {
                                    nomsgLl.setVisibility(View.VISIBLE);
                                    mNOMsgPicIv.setImageResource(R.mipmap.none_order);
                                    mNoMsgTxtTv.setText(getString(R.string.居然没有新订单));
                                    mNoMsgTipsTv.setText(getString(R.string.叫外卖就找我));
                                    mCmmitBtn.setText(getString(R.string.去逛逛));
                                    listview.setVisibility(View.GONE);
                                }
                                for (int i = 0; i < itemCount; i++) {
                                    // Set inside the loop, so it turns false only when at least
                                    // one order has arrived.
                                    isFirst = false;
                                    items.add(jhRepo.data.items.get(i));
                                }
                                // Any page whose size differs from Global.PAGESIZE ends paging.
                                // For example, with a page size of 10, getting 7 orders back
                                // switches the list to pull-down only.
                                if (itemCount != Global.PAGESIZE) {
                                    listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                                orderAdapter.setDatas(items);
                                orderAdapter.notifyDataSetChanged();
                                listview.onRefreshComplete();
                            } else {
                                listview.onRefreshComplete();
                                // A non-zero error code shows an error message once orders have
                                // loaded, and shows the empty-order panel before that.
                                if (!isFirst) {
                                    ProgressHUD.showErrorMessage(getActivity(), getString(R.string.加载数据失败));
                                }
                                if (isFirst) {
                                    nomsgLl.setVisibility(View.VISIBLE);
                                    mNOMsgPicIv.setImageResource(R.mipmap.none_order);
                                    mNoMsgTxtTv.setText(getString(R.string.居然没有新订单));
                                    mNoMsgTipsTv.setText(getString(R.string.叫外卖就找我));
                                    mCmmitBtn.setText(getString(R.string.去逛逛));
                                    listview.setVisibility(View.GONE);
                                }
                            }

                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Log.e("++++RetrofitError++++", "" + error);
                            ProgressHUD.dismiss();
                            // Any request failure, even for a later page, hides the whole list
                            // behind the no-network panel; the retry link then reloads from page
                            // 1.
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
                // Passing network as true makes a successful reply show the list again, even if it
                // is empty.
                requestOrder(1, true, true);
                break;
            case R.id.nomsg_commitbtn:
                // The button on the empty-order panel closes the host activity.
                getActivity().finish();
                break;
        }
    }
}
