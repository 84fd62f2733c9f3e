/*
 * Shows a paged, pull-to-refresh list of the user's orders from the "order/items" endpoint with
 * status "2". When there are no orders it shows an empty-state panel instead, and on a network
 * failure it shows a no-network panel. Every load goes through requestOrder. onResume, pull-down
 * and the retry text reset pageNum to 1 and replace the list, while pull-up increments pageNum and
 * appends. The shared items list feeds both the adapter and the item clicks. isFirst stays true
 * until some page returns orders, and it decides whether a failed reply shows the empty panel or
 * an error message.
 */
package com.brivevel.waimai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class CompleteFragment extends Fragment implements View.OnClickListener {


    OrderAdapter orderAdapter;
    PullToRefreshListView listview;
    RelativeLayout no_network;
    TextView fresh;
    private ImageView mNOMsgPicIv;
    private TextView mNoMsgTxtTv;
    private TextView mNoMsgTipsTv;
    private Button mCmmitBtn;
    /**
     * Page last asked for; it starts at 1 and is set back to 1 before every replacing load.
     */
    int pageNum = 1;
    String data;
    int itemCount;
    /**
     * True until a successful reply carries at least one order; while true, an empty or failed
     * reply shows the empty panel rather than an error.
     */
    boolean isFirst = true;
    private View lineView;
    /**
     * Holds every page loaded since the last refresh; the adapter gets this same list, and item
     * clicks index into it.
     */
    List<Data> items = new ArrayList<>();

    LinearLayout nomsgLl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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
        listview = (PullToRefreshListView) view.findViewById(R.id.complete_listview);
        no_network = (RelativeLayout) view.findViewById(R.id.no_network);
        fresh = (TextView) view.findViewById(R.id.fresh);
        fresh.setOnClickListener(this);
        //这里find的是被主页面R对象，老司机要注意喽
        lineView = getActivity().findViewById(R.id.line_view);
        no_network.setVisibility(View.GONE);
        nomsgLl.setVisibility(View.GONE);
        orderAdapter = new OrderAdapter(getActivity());
        listview.setAdapter(orderAdapter);
        // BOTH allows pull-down refresh and pull-up paging; a short page drops the mode to
        // PULL_FROM_START, so each replacing load sets BOTH again before requesting.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Do work to refresh the list here.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                listview.setMode(PullToRefreshBase.Mode.BOTH);
                requestOrder(pageNum, true, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // pageNum moves forward before the request and is not moved back on failure, so
                // the next pull-up asks for the page after it.
                pageNum++;
                requestOrder(pageNum, false, true);
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), OrderDetailsActivity.class);
                // The order id is turned into a String extra for the details screen.
                i.putExtra("order_id", items.get(position).order_id + "");
                startActivity(i);
            }
        });
        mCmmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getContext(), MainActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("123123", "onResume");
        // Both checks can pass on one resume; each requests page 1 and clears its own Global flag.
        if (AccountInfo.getInstance().isLogin()) {
            pageNum = 1;
            listview.setMode(PullToRefreshBase.Mode.BOTH);
            requestOrder(1, true, true);
            Global.ENTRY_ORDER = false;
        }
        if (Global.SHOPCART_REFRESH) {
            pageNum = 1;
            listview.setMode(PullToRefreshBase.Mode.BOTH);
            requestOrder(1, true,  true);
            Global.SHOPCART_REFRESH = false;
        }
    }

    /**
     * Builds the body {"status":"2","page":"n"} with the page as a string and keeps it in data,
     * then shows a loading HUD and posts it. isRefresh clears items before the new page is added,
     * and network lets a reply bring the list back from the hidden panels.
     */
    private void requestOrder(int pageNum, final boolean isRefresh, final boolean network) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("status", "2");
            obj.put("page", "" + pageNum);
            data = obj.toString();
            ProgressHUD.showLoadingMessage(getActivity(), getString(R.string.加载数据), false);
            ApiModule.apiService().requestNeedData("order/items", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, data, new Callback<JHRepo>() {
                @Override
                public void success(JHRepo jhRepo, Response response) {
                    // Only the first successful reply fills cookieStore; later replies leave it
                    // unchanged.
                    if (WaiMaiApplication.cookieStore==null){
                        WaiMaiApplication.cookieStore=Utils.getCookieString(response);
                    }
                    ProgressHUD.dismiss();
                    // A reply that comes after the page has gone is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    // An error of "0" means success; any other value goes to the else branch
                    // below.
                    if (jhRepo.error.equals("0")) {
                        itemCount = jhRepo.data.items.size();
                        if (isRefresh) {
                            items.clear();
                        }
                        // A page with orders also brings the list back from the empty or
                        // no-network panel.
                        if (network == true || itemCount > 0) {
                            listview.setVisibility(View.VISIBLE);
                            no_network.setVisibility(View.GONE);
                            nomsgLl.setVisibility(View.GONE);
                        }
                        lineView.setVisibility(View.VISIBLE);

                        Log.d("123123","===============");
                        // This check runs after the panels were hidden above, so it can show the
                        // empty panel again. Example: the first load returns 0 orders and the
                        // panel shows. After a page of orders, isFirst is false, and a later empty
                        // pull-up just adds nothing.
                        if (isFirst&&itemCount==0)
                        {
                            nomsgLl.setVisibility(View.VISIBLE);
                            mNOMsgPicIv.setImageResource(R.mipmap.none_order);
                            mNoMsgTxtTv.setText(R.string.居然没有新订单);
                            mNoMsgTipsTv.setText(R.string.叫外卖就找我);
                            mCmmitBtn.setText(R.string.去逛逛);
                            listview.setVisibility(View.GONE);
                            lineView.setVisibility(View.GONE);
                        }
                        if (itemCount > 0) {
                            isFirst = false;
                        }
                        Log.e("+++j+++","" + itemCount);
                        for (int i = 0; i < itemCount; i++) {
                            items.add(jhRepo.data.items.get(i) );
                        }
                        // A page shorter (or longer) than Global.PAGESIZE is treated as the last
                        // one, so pull-up is turned off. Example: 3 orders when PAGESIZE is larger
                        // leaves only pull-down until the next refresh restores BOTH.
                        if (itemCount != Global.PAGESIZE) {
                            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        orderAdapter.setDatas(items);
                        orderAdapter.notifyDataSetChanged();
                        // Call onRefreshComplete when the list has been refreshed.
                        listview.onRefreshComplete();
                    }else {
                        Log.d("123123","++++++++++++++++++++");
                        listview.onRefreshComplete();
                        if (isFirst) {

                            nomsgLl.setVisibility(View.VISIBLE);
                            mNOMsgPicIv.setImageResource(R.mipmap.none_order);
                            mNoMsgTxtTv.setText(R.string.居然没有新订单);
                            mNoMsgTipsTv.setText(R.string.叫外卖就找我);
                            mCmmitBtn.setText(R.string.去逛逛);
                            listview.setVisibility(View.GONE);
                            lineView.setVisibility(View.GONE);
                        }else {
                            ProgressHUD.showErrorMessage(getActivity(), getString(R.string.加载数据失败));
                        }

                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    ProgressHUD.dismiss();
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
                // The retry reloads page 1 and replaces the list, but it does not reset the pull
                // mode.
                pageNum = 1;
                requestOrder(pageNum, true, true);
                break;
            case R.id.nomsg_commitbtn:
                Intent i=new Intent();
                i.setClass(getActivity(),MainActivity.class);
                i.putExtra("page","0");
                startActivity(i);
                break;
        }
    }

}
