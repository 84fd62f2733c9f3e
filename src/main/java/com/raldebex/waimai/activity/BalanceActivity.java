/*
 * Shows the member's account balance and a paged money log from "member/log/money" inside a
 * pull-to-refresh scroll view, with a button that opens RechargeActivity. The log loads only from
 * onResume and the two pull handlers, and all three call request with the shared pageNum field.
 * Each successful reply writes data.money into the balance text and replaces or appends the log
 * rows, depending on whether pageNum is 1. A transport failure rolls back a failed later page,
 * while a server error only shows a message.
 */
package com.raldebex.waimai.activity;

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
import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.BalanceAdapter;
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

public class BalanceActivity extends BaseActivity implements View.OnClickListener {
    
    private Button Recharge_button;
    private ListView listView;
    private TextView balance;
    private ImageView title_back;
    private TextView title_text;
    ProgressDialog progressDialog;
    /**
     * The pull-to-refresh wraps a scroll view that holds the ListView, so pulls are detected on
     * the scroll view rather than on the list.
     */
    private PullToRefreshScrollView scrollView;
    List<Data> datas = new ArrayList<Data>();
    private BalanceAdapter adapter;
    /**
     * Last page requested. A value of 1 makes a successful reply replace the log, and any higher
     * value appends to it.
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
        listView = (ListView)findViewById(R.id.listview);
        adapter = new BalanceAdapter(this);
        listView.setAdapter(adapter);
        scrollView = (PullToRefreshScrollView) findViewById(R.id.scrollView);
        
        // Both directions are enabled: pulling down reloads page 1 and pulling up loads the next
        // page.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                // The header texts are set again on every pull; pulling down uses the 下拉刷新 pull
                // label, while pulling up uses 上拉加载.
                refreshView.setPullLabel(getString(R.string.下拉刷新));
                refreshView.setRefreshingLabel(getString(R.string.正在载入));
                refreshView.setReleaseLabel(getString(R.string.放开刷新));
                request("member/log/money", pageNum);
                
                // FinishRefresh closes the pull header after an empty background pass, not after
                // the server replies; the HUD stays up until the callback runs.
                new FinishRefresh().execute();
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Incremented first so the success callback sees a value above 1 and appends; e.g.
                // 1 becomes 2, and page 2's entries are added below page 1's.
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
        // Loading starts here rather than in init, so coming back from RechargeActivity also
        // refreshes the balance and restarts the log at page 1.
        pageNum = 1;
        request("member/log/money", pageNum);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recharge_button:
                Intent intent = new Intent();
                intent.setClass(this, RechargeActivity.class);
                startActivity(intent);
                break;
            case R.id.title_back:
                finish();
                break;
            default:
                break;
        }
    }
    private void request(String api, int page) {
        
        JSONObject obj = new JSONObject();
        try {
            obj.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Kept as a final copy so the failure callback can compare the page it asked for with
        // pageNum at the time of the reply.
        final int requestedPage = page;
        // The loading HUD cannot be cancelled and is dismissed at the start of either callback.
        ProgressHUD.showLoadingMessage(this, getString(R.string.请稍等), false);
        
        final String str = obj.toString();
        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0",
                Global.token,Global.city_id, str, new Callback<JHRepo>() {
                    
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        // Cookies are taken from the first response only, while cookieStore is
                        // still null.
                        if (WaiMaiApplication.cookieStore == null) {
                        	WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        }
                        
                        ProgressHUD.dismiss();
                        // An error value of "0" means success; any other value shows the failure
                        // message without changing pageNum.
                        if (jhRepo.error.equals("0")) {
                        	
                            datas = jhRepo.data.items;
                            // The balance text is updated from every successful page, not only
                            // from page 1.
                            balance.setText(jhRepo.data.money);
                            // Decided by the field: 1 replaces the log, and any higher page
                            // appends after the current rows.
                            if (pageNum == 1) {
                                adapter.setDatas(datas);
                            } else {
                                adapter.appendDatas(datas);
                            }
                        }else {
                        	ProgressHUD.showErrorMessage(
                        			BalanceActivity.this,getString(R.string.获取数据失败));
                        }
                        
                    }
                    
                    @Override
                    public void failure(RetrofitError error) {
                        // A failed request dismisses the HUD and steps a failed later page back.
                        // The current balance and log stay on screen and no error is shown.
                        ProgressHUD.dismiss();
                        // Rolls back only when no newer pull has changed pageNum. For example,
                        // pulling up from 2 to 3 fails, pageNum returns to 2, and the next pull-up
                        // retries page 3.
                        if (requestedPage > 1 && pageNum == requestedPage) {
                            pageNum--;
                        }
                    }
                });
    }

    /**
     * Empty AsyncTask that exists so onRefreshComplete runs from onPostExecute on the UI thread
     * after the pull listener has returned.
     */
    public class FinishRefresh extends AsyncTask<Void, Void, Void> {
        // 后台处理部分
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
        
        // 这里的Result就是刚刚实现的doInBackground返回的Result
        @Override
        protected void onPostExecute(Void result) {
        	
            scrollView.onRefreshComplete();
        }
    }

    
}
