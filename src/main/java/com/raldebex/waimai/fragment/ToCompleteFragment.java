/*
 * Shows the signed-in user's orders fetched with status "1" as a paged pull-to-refresh list.
 * Pull-down, a logged-in resume and the retry text reload page 1, and pull-up fetches the next
 * page. Every path goes through requestOrder, whose callback replaces or extends the shared items
 * list and hands it to OrderAdapter. The same callback switches between three views: the list, an
 * empty-orders panel and a no-network panel. Pull-up is turned off once a page comes back short,
 * and pull-down or a logged-in resume turns it back on.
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
 * Implements the click listener itself, so onClick tells the retry text and the empty panel's
 * button apart by view id.
 */
public class ToCompleteFragment extends Fragment implements View.OnClickListener {

    /**
     * JSON body of the most recent request; every requestOrder call rebuilds it.
     */
    String data;
    /**
     * Size of the last successful page; it is compared with Global.PAGESIZE to decide whether
     * pull-up stays enabled.
     */
    int itemCount;
    /**
     * Page of the last pull request; pull-down, the retry click and a logged-in resume reset it
     * to 1.
     */
    int pageNum = 1;
    /**
     * True until a successful reply adds at least one order, and nothing here sets it back. After
     * any order has been shown, an empty or failed reply no longer brings up the empty panel.
     */
    boolean isFirst = true;
    TextView fresh;
    RelativeLayout no_network;
    /**
     * Backing list shared with OrderAdapter through setDatas; the item click handler also reads it
     * by position.
     */
    List<Data> items = new ArrayList<Data>();
    PullToRefreshListView listview;
    OrderAdapter orderAdapter;
    private View lineView;
    private ImageView mNOMsgPicIv;
    private TextView mNoMsgTxtTv;
    private TextView mNoMsgTipsTv;
    private Button mCmmitBtn;
    LinearLayout nomsgLl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against
        // container.
        View view = inflater.inflate(R.layout.fragment_tocomplete, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        Log.d("1234", "initView");
        mNOMsgPicIv = (ImageView) view.findViewById(R.id.nomsg_pic);
        mNoMsgTxtTv = (TextView) view.findViewById(R.id.nomsg_txt);
        mNoMsgTipsTv = (TextView) view.findViewById(R.id.nomsg_tips);
        nomsgLl = (LinearLayout) view.findViewById(R.id.nomsg);
        mCmmitBtn = (Button) view.findViewById(R.id.nomsg_commitbtn);
        listview = (PullToRefreshListView) view.findViewById(R.id.tocomplete_listview);
        // Looked up in the host activity rather than in this fragment's view, so the activity
        // layout must contain line_view. requestOrder hides it together with the list whenever the
        // empty panel shows.
        lineView = getActivity().findViewById(R.id.line_view);
        no_network = (RelativeLayout) view.findViewById(R.id.no_network);
        fresh = (TextView) view.findViewById(R.id.fresh);
        fresh.setOnClickListener(this);
        // Both panels start hidden; only requestOrder's callbacks show them.
        no_network.setVisibility(View.GONE);
        nomsgLl.setVisibility(View.GONE);
        mCmmitBtn.setOnClickListener(this);
        orderAdapter = new OrderAdapter(getActivity());
        listview.setAdapter(orderAdapter);
        // BOTH enables pull-down and pull-up; requestOrder narrows this to PULL_FROM_START after a
        // short page.
        listview.setMode(PullToRefreshBase.Mode.BOTH);
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Do work to refresh the list here.
                pageNum = 1;
                // Re-enables pull-up in case an earlier short page turned it off.
                listview.setMode(PullToRefreshBase.Mode.BOTH);
                requestOrder(pageNum, true, false);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Incremented before the call, so after page 1 a pull-up asks for page 2 and
                // appends it, since isRefresh is false.
                pageNum++;
                requestOrder(pageNum, false, false);
            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), OrderDetailsActivity.class);
                // The clicked row's order_id is passed on as a String extra named order_id.
                i.putExtra("order_id", "" + items.get(position).order_id);
                startActivity(i);
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when an account is stored and a token is set. pageNum and the mode are
        // reset as on pull-down, so the list starts over at page 1.
        if (AccountInfo.getInstance().isLogin()) {
            pageNum = 1;
            listview.setMode(PullToRefreshBase.Mode.BOTH);
            requestOrder(1, true, false);
        }
        // The global flag is cleared after use, so one resume consumes it; this reload replaces
        // the list from page 1.
        if (Global.SHOPCART_REFRESH) {
            requestOrder(1, true, false);
            Global.SHOPCART_REFRESH = false;
        }
    }

    /**
     * pageNum is the page to fetch and shadows the field. isRefresh clears items before the reply
     * is added. network marks the retry path, which re-shows the list even for an empty page. The
     * request is asynchronous, so all view and list changes happen in the callback, not before
     * this method returns.
     */
    private void requestOrder(final int pageNum, final boolean isRefresh, final boolean network) {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("status", "1");
            // For page 2 the body holds status "1" and page "2", both as strings.
            object.put("page", "" + pageNum);
            data = object.toString();
            ProgressHUD.showLoadingMessage(getActivity(), getString(R.string.加载数据), false);
            Log.d("123123", "ToComplete  " + Global.token);
            // Sent as the data form field of a POST to /api.php with API set to order/items. The
            // callback runs later on the main thread, which is why it can touch views directly.
            ApiModule.apiService().requestNeedData("order/items", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, data, new Callback<JHRepo>() {
                @Override
                public void success(JHRepo jhRepo, Response response) {
                    // Only the first reply's cookie string is kept; later replies do not overwrite
                    // it.
                    if (WaiMaiApplication.cookieStore == null) {
                        WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                    }
                    Log.e("++++error++++", jhRepo.error + "");
                    // Dismissed before the activity check, so the loading HUD is hidden even when
                    // the reply is dropped.
                    ProgressHUD.dismiss();
                    // A reply that comes after the page has gone is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    // "0" is the success code; any other value goes to the else branch.
                    if (jhRepo.error.equals("0")) {
                        itemCount = jhRepo.data.items.size();
                        Log.d("123123", "ToComplete  " + itemCount);
                        // A refresh replaces the list; otherwise the new page is appended after
                        // the rows already shown.
                        if (isRefresh) {
                            items.clear();
                        }
                        // Only the retry click passes network = true; besides it, only a page
                        // with orders re-shows a list that failure() or the empty panel hid.
                        if (network || itemCount > 0) {
                            listview.setVisibility(View.VISIBLE);
                            no_network.setVisibility(View.GONE);
                            nomsgLl.setVisibility(View.GONE);
                        }
                        lineView.setVisibility(View.VISIBLE);
                        // The empty panel appears only for an empty first load; an empty later
                        // page keeps the existing rows.
                        if (isFirst && itemCount == 0) {
                            nomsgLl.setVisibility(View.VISIBLE);
                            mNOMsgPicIv.setImageResource(R.mipmap.none_order);
                            mNoMsgTxtTv.setText(getString(R.string.居然没有新订单));
                            mNoMsgTipsTv.setText(getString(R.string.叫外卖就找我));
                            mCmmitBtn.setText(getString(R.string.去逛逛));
                            listview.setVisibility(View.GONE);
                            lineView.setVisibility(View.GONE);
                        }
                        // isFirst becomes false only when at least one order is added.
                        for (int i = 0; i < itemCount; i++) {
                            isFirst = false;
                            items.add(jhRepo.data.items.get(i));
                        }
                        // A page whose size differs from Global.PAGESIZE is taken as the last, and
                        // pull-up is turned off. An exactly full page keeps pull-up on, so the
                        // next pull-up may return zero items, and that empty page turns it off.
                        if (itemCount != Global.PAGESIZE) {
                            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }
                        // The adapter gets the same list instance every time and is then told to
                        // redraw.
                        orderAdapter.setDatas(items);
                        orderAdapter.notifyDataSetChanged();
                        // Ends the pull animation for either direction.
                        listview.onRefreshComplete();
                    } else {
                        listview.onRefreshComplete();
                        // Before any order has been shown, a server error looks the same as having
                        // no orders. Afterwards it shows an error message and leaves the current
                        // rows in place.
                        if (isFirst) {
                            nomsgLl.setVisibility(View.VISIBLE);
                            mNOMsgPicIv.setImageResource(R.mipmap.none_order);
                            mNoMsgTxtTv.setText(getString(R.string.居然没有新订单));
                            mNoMsgTipsTv.setText(getString(R.string.叫外卖就找我));
                            mCmmitBtn.setText(getString(R.string.去逛逛));
                            listview.setVisibility(View.GONE);
                            lineView.setVisibility(View.GONE);
                        } else {
                            ProgressHUD.showErrorMessage(getActivity(), getString(R.string.加载数据失败));
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    Log.e("++++RetrofitError++++", error + "");
                    ProgressHUD.dismiss();
                    // Any transport or parse failure swaps the list for the no-network panel. Its
                    // retry text calls requestOrder with network true, which brings the list back.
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
            case R.id.nomsg_commitbtn:
                // The empty panel's button opens MainActivity with the page extra set to "0".
                Intent i = new Intent();
                i.setClass(getActivity(), MainActivity.class);
                i.putExtra("page", "0");
                startActivity(i);
                break;
            case R.id.fresh:
                // Retry resets paging to page 1 and replaces the list; network true makes a
                // successful reply show the list even when it is empty.
                pageNum = 1;
                requestOrder(1, true, true);
                break;
        }
    }
}
