/*
 * Shows the orders the server returns for status "2" as a paged pull-to-refresh list, and switches
 * between that list, an empty-order panel and a no-network panel. onResume, pull-down and the
 * fresh link each set pageNum back to 1 and call requestOrder as a refresh, which clears items
 * before appending. Pull-up increments pageNum and appends the next page. requestOrder posts a
 * JSON body to order/items, then in its callback picks the visible panel, appends the page to
 * items and hands the whole list to orderAdapter. A short page turns pull-up paging off, and each
 * reset turns it back on with Mode.BOTH.
 */
package com.raldebex.waimai.fragment;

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
import com.raldebex.waimai.MainActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.activity.OrderDetailsActivity;
import com.raldebex.waimai.adapter.OrderAdapter;
import com.raldebex.waimai.model.AccountInfo;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;
import com.raldebex.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 全部完成状态的订单
 */
public class CompleteFragment extends Fragment implements View.OnClickListener {
    /**
     * The list's mode also holds the paging state: BOTH allows pulling up for the next page, while
     * PULL_FROM_START means the last page has been reached.
     */
    PullToRefreshListView listview;
    RelativeLayout no_network;
    TextView fresh;
    /**
     * The JSON request body from the latest requestOrder call, rebuilt on every call.
     */
    String data;
    LinearLayout nomsgLl;
    private Button mCmmitBtn;
    private ImageView mNOMsgPicIv;
    private TextView mNoMsgTipsTv;
    private TextView mNoMsgTxtTv;
    private View lineView;
    /**
     * The page last requested. It starts at 1 and grows by one on each pull-up. A pull-up whose
     * request fails steps it back, so the next pull-up asks for the same page again.
     */
    int pageNum = 1;
    /**
     * This class only reads this flag. While it is true, an empty refresh or an error reply shows
     * the empty-order panel instead of an error message.
     */
    boolean isFirst = true;
    OrderAdapter orderAdapter;
    /**
     * The size of the most recent page only, not of the whole list; it is compared with
     * Global.PAGESIZE to detect the last page.
     */
    int itemCount;
    /**
     * All orders loaded so far, in page order; item clicks index into this list by position.
     */
    List<Data> items = new ArrayList<>();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_complete, null);
        initView(view);
        return view;
    }

    /**
     * Binds the views, hides both status panels until a reply decides which one to show, and wires
     * up paging, item clicks and the empty-panel button.
     */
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
        // Looked up in the hosting activity's layout rather than in this fragment's view, so it
        // needs the fragment to be attached and is shared with the activity.
        lineView = getActivity().findViewById(R.id.line_view);
        no_network.setVisibility(View.GONE);
        nomsgLl.setVisibility(View.GONE);
        orderAdapter = new OrderAdapter(getActivity());
        listview.setAdapter(orderAdapter);
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time in abbreviated form before
                // reloading page 1.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                // Restores pull-up paging, which a short earlier page may have turned off.
                listview.setMode(PullToRefreshBase.Mode.BOTH);
                requestOrder(pageNum, true, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Advances before the request is sent; requestOrder's callbacks step it back if
                // this page cannot be loaded.
                pageNum++;
                requestOrder(pageNum, false, true);
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), OrderDetailsActivity.class);
                // The order id is turned into a String extra for the details screen.
                i.putExtra("order_id", "" + items.get(position).order_id);
                startActivity(i);

            }
        });
        mCmmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts MainActivity with no extras.
                Intent i = new Intent(getContext(), MainActivity.class);
                startActivity(i);
            }
        });
    }

    @Override
    public void onResume() {
        // Reloads page 1 on every resume while the user is logged in. It also reloads when
        // Global.SHOPCART_REFRESH is set, so if both hold, two identical requests are sent.
        super.onResume();
        Log.d("123123","onResume");
        if (AccountInfo.getInstance().isLogin()) {
            pageNum = 1;
            listview.setMode(PullToRefreshBase.Mode.BOTH);
            requestOrder(1, true, true);
            Global.ENTRY_ORDER = false;
        }
        if (Global.SHOPCART_REFRESH){
            pageNum = 1;
            listview.setMode(PullToRefreshBase.Mode.BOTH);
            requestOrder(1, true, true);
            // The flag is cleared here, so the next resume does not reload again for the same
            // flag.
            Global.SHOPCART_REFRESH = false;
        }
    }

    /**
     * Fetches one page of status-2 orders. The pageNum parameter hides the field and only goes
     * into the request body. isRefresh decides whether items is cleared first and whether a
     * failure undoes the field's increment. network is true at every call in this class and forces
     * the list visible on success.
     */
    private void requestOrder(int pageNum, final boolean isRefresh, final boolean network) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("status", "2");
            // The page number is sent as a string, e.g. "3".
            obj.put("page", "" + pageNum);
            data = obj.toString();
            // The loading HUD cannot be cancelled; both callbacks dismiss it.
            ProgressHUD.showLoadingMessage(getActivity(), getString(R.string.加载数据), false);
            ApiModule.apiService().requestNeedData("order/items", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, data, new Callback<JHRepo>() {
                @Override
                public void success(JHRepo jhRepo, Response response) {
                    // Keeps the first cookie string received in the application-wide store; later
                    // responses do not overwrite it.
                    if (WaiMaiApplication.cookieStore == null) {
                        WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                    }
                    ProgressHUD.dismiss();
                    // A reply that comes after the page has gone is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    if (jhRepo.error.equals("0")) {
                        // The size of this page alone; e.g. a reply with 10 orders gives itemCount
                        // 10 and adds 10 entries to items.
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
                        lineView.setVisibility(View.VISIBLE);
                        Log.d("123123","===============");
                        if (isFirst && isRefresh) {
                            // An empty page replaces the list with the empty-order panel only
                            // on a refresh while isFirst is set; otherwise nothing is added.
                            if (itemCount == 0) {
                                nomsgLl.setVisibility(View.VISIBLE);
                                mNOMsgPicIv.setImageResource(R.mipmap.none_order);
                                mNoMsgTxtTv.setText(R.string.居然没有新订单);
                                mNoMsgTipsTv.setText(R.string.叫外卖就找我);
                                mCmmitBtn.setText(R.string.去逛逛);
                                listview.setVisibility(View.GONE);
                                lineView.setVisibility(View.GONE);
                            }

                        }
                        Log.e("+++j+++", "" + itemCount);
                        // Appends after the clear above, so a refresh ends with only this page,
                        // and a pull-up ends with the old items followed by the new ones.
                        for (int i = 0; i < itemCount; i++) {
                            items.add(jhRepo.data.items.get(i));
                        }
                        // A page whose size differs from Global.PAGESIZE is taken as the last one,
                        // so pull-up is turned off. For example, with PAGESIZE 10, a page of 7
                        // stops paging, while a full page of 10 leaves the mode as it was.
                        if (itemCount != Global.PAGESIZE) {
                            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // The adapter receives the same list object on every call and is then told
                        // to redraw.
                        orderAdapter.setDatas(items);
                        orderAdapter.notifyDataSetChanged();
                        // Ends the pull animation, whichever direction started the request.
                        listview.onRefreshComplete();
                    } else {
                        Log.d("123123","++++++++++++++++++++");
                        // A non-zero error code shows the empty-order panel while isFirst holds;
                        // otherwise it shows an error message.
                        if (isFirst) {
                            nomsgLl.setVisibility(View.VISIBLE);
                            mNOMsgPicIv.setImageResource(R.mipmap.none_order);
                            mNoMsgTxtTv.setText(R.string.居然没有新订单);
                            mNoMsgTipsTv.setText(R.string.叫外卖就找我);
                            mCmmitBtn.setText(R.string.去逛逛);
                            listview.setVisibility(View.GONE);
                            lineView.setVisibility(View.GONE);
                        } else {
                            ProgressHUD.showErrorMessage(getActivity(), getString(R.string.加载数据失败));
                        }
                        // Only pull-up requests raised the field, so only they are undone. The
                        // parameter hides the field, which is why the qualified name is used.
                        if (!isRefresh) {
                            CompleteFragment.this.pageNum--;
                        }
                        listview.onRefreshComplete();
                    }
                }


                @Override
                public void failure(RetrofitError error) {
                    ProgressHUD.dismiss();
                    // A transport failure hides the list and shows the no-network panel, whose
                    // fresh link reloads page 1.
                    listview.setVisibility(View.GONE);
                    no_network.setVisibility(View.VISIBLE);
                    if (!isRefresh) {
                        CompleteFragment.this.pageNum--;
                    }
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
                requestOrder(1, true, true);
                break;
            case R.id.nomsg_commitbtn:
                Intent i = new Intent();
                i.setClass(getActivity(), MainActivity.class);
                i.putExtra("page", "0");
                startActivity(i);
                break;
        }

    }
}
