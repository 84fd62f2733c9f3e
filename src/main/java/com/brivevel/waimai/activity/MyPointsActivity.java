/*
 * Shows the member's points log as a paged list inside a pull-to-refresh scroll view, loaded from
 * the member/log/jifen endpoint. pageNum is the shared cursor: the first load, pull-down and the
 * fresh button reset it to 1 and replace the list, while pull-up advances it and appends the next
 * page. requestMyPointsData merges each successful page into items and hands the whole list to
 * MyPointsAdapter. A failed load steps pageNum back after a pull-up, and a network error swaps the
 * list for the no_network panel, whose fresh button reloads from page 1.
 */
package com.brivevel.waimai.activity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.MyPointsAdapter;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.widget.ListViewForScrollView;
import com.brivevel.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyPointsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mTitleBack;
    private Button mRecordGoods;
    private TextView mCurrentPoints,title_name;
    private ListViewForScrollView mListView;
    private MyPointsAdapter myPointsAdapter;
    PullToRefreshScrollView scrollView;
    TextView fresh;
    /**
     * Item count of the most recent successful page, compared with Global.PAGESIZE to decide
     * whether pull-up stays enabled.
     */
    int j;
    /**
     * Page last requested; starts at 1 and is rolled back when a pull-up load fails.
     */
    int pageNum = 1;
    RelativeLayout no_network;
    /**
     * All rows loaded so far across pages; the adapter is given this list after each success.
     */
    List<Data> items = new ArrayList<Data>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mypoints);
        initView();
    }

    private void initView() {
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText(getString(R.string.我的积分));
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mRecordGoods = (Button) findViewById(R.id.bt_record_goods);
        mCurrentPoints = (TextView) findViewById(R.id.tv_current_points);
        mListView = (ListViewForScrollView)findViewById(R.id.my_points_listview);
        scrollView  = (PullToRefreshScrollView)findViewById(R.id.home_scroll);
        no_network = (RelativeLayout)findViewById(R.id.no_network);
        fresh = (TextView)findViewById(R.id.fresh);
        fresh.setOnClickListener(this);
        // The offline panel starts hidden and is shown only by a network failure.
        no_network.setVisibility(View.GONE);
        // The response arrives asynchronously, so the adapter created further down already exists
        // when success uses it.
        requestMyPointsData("member/log/jifen", pageNum, true, false);

		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String lab = DateUtils.formatDateTime(MyPointsActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lab);
                // Pull-down always restarts from page 1 with isRefresh true, so the old rows are
                // dropped when the new first page arrives.
                pageNum = 1;
                requestMyPointsData("member/log/jifen", pageNum, true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up requests the next page with isRefresh false so its rows are appended;
                // after pages 1 and 2, for example, this asks for page 3.
                pageNum++ ;
                requestMyPointsData("member/log/jifen", pageNum, false, false);
            }
        });




        myPointsAdapter = new MyPointsAdapter(this);
        mListView.setAdapter(myPointsAdapter);
        mTitleBack.setOnClickListener(this);
        mRecordGoods.setOnClickListener(this);
    }

    /**
     * isRefresh means the result replaces items rather than extending it; network means the call
     * came from the offline panel, so a success must bring the list back into view.
     */
    public void requestMyPointsData(String api, int page, final boolean isRefresh, final boolean network) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("page", page);
            ProgressHUD.showLoadingMessage(this, getString(R.string.正在加载), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = obj.toString();
        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str,
                new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        ProgressHUD.dismiss();
                        if (jhRepo.error.equals("0")) {
                            j = jhRepo.data.items.size();
                            if (isRefresh) {
                                // Clearing happens only once the new page has arrived, so a failed
                                // refresh keeps the previous rows on screen.
                                items.clear();
                            }
                            if (network) {
                                scrollView.setVisibility(View.VISIBLE);
                                no_network.setVisibility(View.GONE);
                            }
                            for (int i = 0;i<j;i++){
                                items.add(jhRepo.data.items.get(i));
                            }
                            // A page whose size differs from Global.PAGESIZE is taken as the last
                            // one, so only pull-down stays enabled. A full page turns pull-up
                            // back on.
                            if (j != Global.PAGESIZE){
                                scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                scrollView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            myPointsAdapter.setItems(items);
                            myPointsAdapter.notifyDataSetChanged();
                            scrollView.onRefreshComplete();

                        } else {
                            ProgressHUD.showErrorMessage(MyPointsActivity.this, getString(R.string.加载数据失败));
                            if (!isRefresh) {
                                // Undoes the pull-up increment so the same page is asked for
                                // again: a failed page 3 leaves pageNum at 2, and the next pull-up
                                // requests 3 once more.
                                pageNum--;
                            }
                            scrollView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ProgressHUD.dismiss();
                        if (!isRefresh) {
                            pageNum--;
                        }
                        // onRefreshComplete is called on every outcome so the pull indicator stops
                        // in each case.
                        scrollView.onRefreshComplete();
                        // Any network failure, even on a pull-up, hides the list and shows the
                        // retry panel.
                        scrollView.setVisibility(View.GONE);
                        no_network.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            // This button only closes the screen, the same as the back arrow.
            case R.id.bt_record_goods:
                finish();
                break;
            case R.id.fresh:
                // A retry from the offline panel reloads page 1 as a refresh and passes network
                // true, so the list is shown again on success.
                pageNum = 1;
                requestMyPointsData("member/log/jifen", pageNum, true, true);
                break;
        }
    }
}
