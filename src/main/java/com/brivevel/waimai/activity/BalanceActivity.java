/*
 * Shows the account balance and a paged money log from "member/log/money" inside a pull-to-refresh
 * scroll view. Loading starts in onResume rather than onCreate, so each return to the screen
 * reloads page 1 and the balance. Pulling down restarts at page 1 and pulling up fetches the next
 * page. request then replaces or extends the adapter's list and updates the balance text on every
 * successful page. The recharge button opens RechargeActivity, and a failed request steps pageNum
 * back so the same page is asked for again on the next pull.
 */
package com.brivevel.waimai.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.BalanceAdapter;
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

public class BalanceActivity extends BaseActivity implements View.OnClickListener {
    private TextView title_text, balance;
    private ImageView title_back;
    private Button Recharge_button;
    private PullToRefreshScrollView scrollView;
    private ListView listView;
    private BalanceAdapter adapter;
    ProgressDialog progressDialog;

    List<Data> datas = new ArrayList<>();
    /**
     * Last requested page of the log. onResume and pull-down set it to 1, pull-up raises it, and a
     * failed request lowers it again but never below 1.
     */
    int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        init();
    }





    private void init() {

        title_text = (TextView) findViewById(R.id.title_name);
        title_text.setText(R.string.余额);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        balance = (TextView) findViewById(R.id.balance);
        Recharge_button = (Button) findViewById(R.id.recharge_button);
        Recharge_button.setOnClickListener(this);
        // The ListView sits inside the pull-to-refresh scroll view, so the scroll view's pulls
        // drive paging, not the list itself.
        listView = (ListView) findViewById(R.id.listview);
        adapter = new BalanceAdapter(this);
        listView.setAdapter(adapter);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
        // BOTH enables pull-down to reload and pull-up to load more.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                // Each direction sets its own pull, refreshing and release labels before loading,
                // so the text shown matches the last direction used.
                refreshView.setPullLabel(getString(R.string.下拉刷新));
                refreshView.setRefreshingLabel(getString(R.string.正在载入));
                refreshView.setReleaseLabel(getString(R.string.放开刷新));
                request("member/log/money", pageNum);
                // FinishRefresh closes the indicator right away; the list and balance change
                // later, when the response arrives.
                new FinishRefresh().execute();

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // For example, pageNum goes from 2 to 3. On success the page 3 items are appended,
                // and on failure pageNum returns to 2.
                pageNum++;
                refreshView.setPullLabel(getString(R.string.上拉加载));
                refreshView.setRefreshingLabel(getString(R.string.正在载入));
                refreshView.setReleaseLabel(getString(R.string.放开刷新));
                request("member/log/money", pageNum);
                new FinishRefresh().execute();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first load and on every return, page 1 replaces the list and refreshes the
        // balance.
        pageNum = 1;
        request("member/log/money", pageNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_button:
                Intent intent = new Intent();
                intent.setClass(BalanceActivity.this, RechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.title_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * The page sent decides between replace and append below.
     */
    private void request(String api, final int page) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ProgressHUD.showLoadingMessage(this, getString(R.string.请稍等), false);
        String str = obj.toString();
        ApiModule.apiService()
                .requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str,
                        new Callback<JHRepo>() {
                            @Override
                            public void success(JHRepo jhRepo, Response response) {
                                // The cookie string is kept only from the first successful
                                // response.
                                if (WaiMaiApplication.cookieStore == null)
                                    WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                                ProgressHUD.dismiss();
                                // "0" means success. The balance text comes from data.money even
                                // for later pages, so it shows the value from the newest response
                                // to arrive.
                                if (jhRepo.error.equals("0")) {
                                    datas = jhRepo.data.items;
                                    balance.setText(jhRepo.data.money);
                                    if (page == 1) {
                                        adapter.setDatas(datas);
                                    } else {
                                        adapter.appendDatas(datas);
                                    }
                                } else {
                                    ProgressHUD.showErrorMessage(BalanceActivity.this,
                                            getString(R.string.获取数据失败));
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Failure hides the HUD, shows an error and steps the page back;
                                // the list and balance keep their previous content.
                                ProgressHUD.dismiss();
                                // This lowers the field, not the page argument. If pull-up moved
                                // pageNum to 3 and that request fails, it returns to 2 and the
                                // next pull-up asks for 3 again; a failed page 1 leaves it at 1.
                                if (pageNum > 1) {
                                    pageNum--;
                                }
                                ProgressHUD.showErrorMessage(BalanceActivity.this,
                                        getString(R.string.获取数据失败));
                            }
                        });
    }

    /**
     * Empty background task whose only job is to end the scroll view's refresh animation on the UI
     * thread.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            scrollView.onRefreshComplete();
        }

    }
}
