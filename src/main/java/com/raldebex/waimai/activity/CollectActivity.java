/*
 * Lists the shops the member has saved, loaded page by page from "member/collect/items" into a
 * pull-to-refresh list, and opens ShopActivity for a tapped shop. onResume, the pull handlers and
 * the retry text all call request with the shared pageNum field, whose value decides whether a
 * reply replaces or extends the list. A transport failure hides the list behind the no-network
 * panel, and only a successful retry through the fresh text shows it again. Opening a shop also
 * copies its hours, title and coordinates into static Global fields before the next screen starts.
 */
package com.raldebex.waimai.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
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
import com.raldebex.waimai.adapter.ShopsAdapter;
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
 * 收藏的商家列表
 */
public class CollectActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    
    private ImageView title_back;
    private TextView title_text;
    /**
     * Panel shown in place of the list after a transport failure; its fresh text retries page 1.
     */
    RelativeLayout no_network;
    private TextView fresh;
    private PullToRefreshListView listView;
    private ShopsAdapter adapter;
    /**
     * Last page requested. Callbacks read it to choose between replacing the list (when it is 1)
     * and appending (higher values).
     */
    int pageNum = 1;
    List<Data> datas = new ArrayList<Data>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        initView();
    }
    
    private void initView() {
        title_text = (TextView) findViewById(R.id.title_name);
        title_text.setText(R.string.我的收藏);
        title_back = (ImageView) findViewById(R.id.title_back);
        no_network = (RelativeLayout) findViewById(R.id.no_network);
        fresh = (TextView) findViewById(R.id.fresh);
        fresh.setOnClickListener(this);
        title_back.setOnClickListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter is given the application context rather than this activity.
        adapter = new ShopsAdapter(this.getApplicationContext());
        listView.setAdapter(adapter);
        // Pulling down reloads page 1, and pulling up fetches the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                request("member/collect/items", pageNum,false);
                
                // Closes the pull header after an empty background pass, without waiting for the
                // server reply.
                new FinishRefresh().execute();
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Incremented before the request so a successful reply appends; e.g. going from 2
                // to 3 places page 3's shops after the two pages already shown.
                pageNum++;
                
                request("member/collect/items", pageNum,false);
                
                new FinishRefresh().execute();
                
            }
            
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page 1 every time the screen is shown.
        pageNum = 1;
        request("member/collect/items", pageNum,false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.fresh:
                pageNum = 1;
                // network=true lets a successful reply make the list visible again and hide the
                // no-network panel.
                request("member/collect/items", 1,true);
                break;
            default:
                break;
        }
    }
    /**
     * page is the value sent to the server; network marks a user retry from the no-network panel.
     */
    private void request(String api, int page,final boolean network) {
        
        JSONObject obj = new JSONObject();
        ProgressHUD.showLoadingMessage(this, getString(R.string.加载数据), false);
        try {
            obj.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String str = obj.toString();
        // Final copy of the requested page, which the failure callback compares with the current
        // pageNum.
        final int requestedPage = page;
        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0",
                Global.token,Global.city_id, 
               str, new Callback<JHRepo>() {
                    
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        // Cookies are captured from the first response only, while cookieStore is
                        // still null.
                        if (WaiMaiApplication.cookieStore == null) {
                        	WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        }
                        
                        ProgressHUD.dismiss();
                        // An error value of "0" means success; any other value shows a message and
                        // leaves the list and pageNum unchanged.
                        if (jhRepo.error.equals("0")) {
                            datas = jhRepo.data.items;
                            // The list is shown again only for a retry (network true); other
                            // successful loads leave its visibility as it is.
                            if(network){
                            	listView.setVisibility(View.VISIBLE);
                            	no_network.setVisibility(View.GONE);
                            }
                            // Uses the field: 1 replaces the shops, and higher values append.
                            if (pageNum == 1) {
                                adapter.setDatas(datas);
                            } else {
                                adapter.appendDatas(datas);
                            }
                        }else {
                        	 ProgressHUD.showErrorMessage(
                        			 CollectActivity.this, getString(R.string.加载数据失败));
                        }
                        
                    }
                    
                    @Override
                    public void failure(RetrofitError error) {
                    	ProgressHUD.dismiss();
                    	// Steps back only if no newer pull has moved pageNum. For example, pulling
                    	// up from 1 to 2 fails, pageNum returns to 1, and the next pull-up asks
                    	// for page 2 again.
                    	if (requestedPage > 1 && pageNum == requestedPage) {
                    		pageNum--;
                    	}
                    	listView.setVisibility(View.GONE);
                    	no_network.setVisibility(View.VISIBLE);
                    }
                });
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The adapter hands back the tapped shop as a Data item.
        Data item = (Data) parent.getAdapter().getItem(position);
        Intent intent = new Intent();
        intent.setClass(this.getApplicationContext(), ShopActivity.class);
        intent.putExtra("shop_id", item.shop_id);
        // Opening times, shop title and coordinates go into static Global fields; only shop_id and
        // praise travel as intent extras.
        Global.startTime = item.yy_stime;
        Global.overTime = item.yy_ltime;
        Global.shopName = item.title;
        Global.lat = item.lat;
        Global.lng = item.lng;
       
        // praise is praise_num divided by comments, and its string form is sent in the "praise"
        // extra.
        float praise = item.praise_num / item.comments;
        intent.putExtra("praise", praise+"");
        startActivity(intent);
    }
    /**
     * Empty AsyncTask whose onPostExecute calls onRefreshComplete on the UI thread once the no-op
     * background step returns.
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
            listView.onRefreshComplete();
        }
    }
    
}
