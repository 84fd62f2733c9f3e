/*
 * Lists orders waiting for evaluation in a paged pull-to-refresh list. Each load posts
 * "order/items" with status 2, pay_status 1, comment_status 0 and a page number. onResume,
 * pull-down and the retry button restart at page 1, and pull-up asks for the next page. pageNum is
 * shared between the refresh listeners and the request callbacks, which compare it with the page
 * they sent: this drops responses made stale by a reload and rolls the counter back when the
 * latest later page fails. Tapping a row opens OrderDetailsActivity with that order's id.
 */
package com.raldebex.waimai.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.OrderAdapter;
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
 * 待评价
 */
public class WaitEvaluateActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView mBackIv;
    private TextView mTitleTv;
    private PullToRefreshListView listView;
    private OrderAdapter adapter;
    RelativeLayout no_network;
    TextView fresh;
    /**
     * Highest page requested in the current sequence: reset to 1 on reload, raised on pull-up,
     * lowered when that page fails.
     */
    int pageNum = 1;
    /**
     * Holds only the items of the most recent successful response; the adapter keeps the
     * accumulated rows.
     */
    List<Data> datas = new ArrayList<Data>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waitevaluate);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageNum = 1;
        // Reloads page 1 each time the screen comes to the front, so the list is re-read after
        // returning from another screen.
        request("order/items", 2, 1, 0, 1, false);
    }

    private void initView() {
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mBackIv.setOnClickListener(this);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mTitleTv.setText(R.string.待评价订单);

        no_network = (RelativeLayout) findViewById(R.id.no_network);
        fresh = (TextView) findViewById(R.id.fresh);
        fresh.setOnClickListener(this);
        no_network.setVisibility(View.GONE);

        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // BOTH enables pull-down for a reload and pull-up for the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new OrderAdapter(getApplicationContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                request("order/items", 2, 1, 0, pageNum, false);
                // The pull indicator is closed right away through FinishRefresh, not when the
                // response arrives; the loading HUD covers the wait.
                new FinishRefresh().execute();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Raised before the request so the callback can compare. For example, from page 1
                // a pull-up sends page 2; if that fails, pageNum returns to 1 and the next pull-up
                // asks for page 2 again.
                pageNum++;
                request("order/items", 2, 1, 0, pageNum, false);
                new FinishRefresh().execute();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.fresh:
                pageNum = 1;
                // Only this retry path sets network to true; any successful load shows the list
                // again after a failure view.
                request("order/items", 2, 1, 0, pageNum, true);
                break;
        }
    }

    /**
     * page and network are final so the callback sees the values sent with this call, while
     * pageNum may change before the response arrives.
     */
    private void request(String api, int status,int pay_status, int comment_status, final int page, final boolean network) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", status);
            obj.put("pay_status", pay_status);
            obj.put("comment_status", comment_status);
            obj.put("page", page);
            ProgressHUD.showLoadingMessage(this, getString(R.string.正在加载), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = obj.toString();
        ApiModule.apiService().requestNeedData(api,
                Global.CUSTOM,
                Global.ANDROID,
                "1.0",
                Global.token,
                Global.city_id,
                str,
                new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        // The cookie string is captured from the first successful response when
                        // none is stored yet, before any page check.
                        if (WaiMaiApplication.cookieStore == null) {
                            WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        }
                        ProgressHUD.dismiss();
                        // A later page answered after a reload to page 1 is dropped.
                        if (page > pageNum) {
                            return;
                        }
                        if (jhRepo.error.equals("0")) {
                            datas = jhRepo.data.items;
                            if (network || listView.getVisibility() != View.VISIBLE) {
                                listView.setVisibility(View.VISIBLE);
                                no_network.setVisibility(View.GONE);
                            }
                            // This reads the page that was sent, not the field at response time.
                            // Page 1 replaces the adapter contents and any later page appends to
                            // them.
                            if (page == 1) {
                                adapter.setDatas(datas);
                                adapter.notifyDataSetChanged();
                            } else {
                                adapter.appendDatas(datas);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            ProgressHUD.showErrorMessage(WaitEvaluateActivity.this, jhRepo.message);
                            // Only a later page that is still the latest rolls back; for example,
                            // a failure of page 3 while pageNum is 3 sets it to 2. Page 1 is never
                            // rolled back.
                            if (page > 1 && page == pageNum) {
                                pageNum--;
                            }
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Log.e("+++RetrofitError+++", error + "");
                        ProgressHUD.dismiss();
                        // Same rollback as the server-error branch; the list is then swapped for
                        // the no-network view, whose fresh button retries from page 1.
                        if (page > 1 && page == pageNum) {
                            pageNum--;
                        }
                        listView.setVisibility(View.GONE);
                        no_network.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // Takes the row's Data from the parent's adapter and passes its order_id as the "order_id"
        // extra.
        Data item = (Data) parent.getAdapter().getItem(position);
        String message_id = item.order_id;
        intent.setClass(getApplicationContext(), OrderDetailsActivity.class);
        intent.putExtra("order_id", message_id);
        startActivity(intent);
    }

    /**
     * Runs an empty background step so that onPostExecute calls onRefreshComplete on the UI thread
     * after the refresh callback has returned.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            listView.onRefreshComplete();
        }
    }
}
