/*
 * Shows the member's delivery addresses in a pull-to-refresh list that loads page by page from
 * "member/addr". When the screen is launched with a type of "order" or "integr", tapping a row
 * picks that address and closes the screen. Every load goes through request, which sends the page
 * number as JSON and then either replaces or appends the adapter rows, depending on the shared
 * pageNum field. Pull-down, onResume and the retry text reset pageNum to 1, and pull-up advances
 * it. A failed call hides the content behind the no-network panel until a later success brings it
 * back.
 */
package com.raldebex.waimai.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.AddressAdapter;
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
 * 收货地址管理activity
 */
public class AddressActivity extends BaseActivity implements
        View.OnClickListener {
    
    /**
     * Both pull directions are enabled (Mode.BOTH): pulling down reloads page 1 and pulling up
     * fetches the next page.
     */
    private PullToRefreshListView listView;
    private TextView fresh;
    /**
     * Shown in place of mNetWork after a transport failure; its fresh text retries page 1.
     */
    RelativeLayout no_network;
    /**
     * Content container that is hidden on failure and shown again by a later successful load.
     */
    RelativeLayout mNetWork;
    private ImageView title_back;
    private TextView title_text;
    private LinearLayout button;
    /**
     * Launch mode read from the "type" extra; it is passed to the adapter and decides whether
     * tapping a row selects an address.
     */
    String type;
    List<Data> datas = new ArrayList<Data>();
    private AddressAdapter adapter;
    /**
     * Last page requested. Success callbacks read it to choose between replacing the list (when it
     * is 1) and appending (any other value).
     */
    int pageNum = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        Intent intent = getIntent();
        // The extras bundle is read directly, so the launching intent must carry a "type" string.
        type = intent.getExtras().getString("type");
        init();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the first page every time the screen comes back to the foreground.
        pageNum = 1;
        request("member/addr", pageNum, false);
    }
    
    private void init() {
        title_text = (TextView) findViewById(R.id.title_name);
        title_text.setText(R.string.收货地址);
        mNetWork = (RelativeLayout) findViewById(R.id.network);
        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);
        
        no_network = (RelativeLayout) findViewById(R.id.no_network);
        fresh = (TextView) findViewById(R.id.fresh);
        button = (LinearLayout) findViewById(R.id.button);
        button.setOnClickListener(this);
        
        no_network.setVisibility(View.GONE);
        listView = (PullToRefreshListView) findViewById(R.id.mlistView);
        // The adapter is created only after type has been read, because it receives the launch
        // mode.
        adapter = new AddressAdapter(this, type);
        listView.setAdapter(adapter);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        type.equals("order");
        fresh.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Only these two modes react to taps; in any other mode the rows are for display
                // only.
                if (type.equals("order") || type.equals("integr")) {
                    // The chosen row is published through the static Global.chooseAddress with
                    // isAddress set to true, and then the screen finishes; no activity result is
                    // set.
                    Global.chooseAddress = (Data) parent.getAdapter().getItem(
                            position);
                    Global.isAddress = true;
                    // current_pos marks the tapped row in the adapter before the list is redrawn.
                    adapter.current_pos = position;
                    adapter.notifyDataSetChanged();
                    finish();
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Stamps the pull header with the current date and time as its last-updated label.
                String label = DateUtils.formatDateTime(
                        getApplicationContext(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                request("member/addr", pageNum, false);
                
                // FinishRefresh waits only for an empty background pass, so the pull indicator
                // closes without waiting for the network reply.
                new FinishRefresh().execute();
            }
            
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Advanced before the request so the success callback sees pageNum above 1 and
                // appends; e.g. going from 1 to 2 adds page 2's rows under page 1's.
                pageNum++;
                
                request("member/addr", pageNum, false);
                
                new FinishRefresh().execute();
                
            }
            
        });
        // On a fresh launch onCreate and then onResume both run, so page 1 is requested here and
        // again from onResume.
        request("member/addr", pageNum, false);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            
            case R.id.button:
                Intent intent = new Intent();
                // Opens ModifyActivity; when it returns, onResume reloads page 1.
                intent.setClass(this, ModifyActivity.class);
                startActivity(intent);
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.fresh:
                pageNum = 1;
                // Passing network=true makes a successful reply bring back the content view that
                // an earlier failure hid.
                request("member/addr", 1, true);
                break;
            default:
                break;
        }
    }
    
    /**
     * page is the value sent to the server, while pageNum is the field the callbacks consult; the
     * two are compared when a failure is rolled back.
     */
    private void request(String api, final int page,final boolean network) {
        
        JSONObject obj = new JSONObject();
        // The loading HUD cannot be cancelled (false) and is dismissed at the start of both
        // callbacks.
        ProgressHUD.showLoadingMessage(this, getString(R.string.加载数据), false);
        try {
            obj.put("page", page);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String str = obj.toString();
        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0",
                Global.token,Global.city_id,str, new Callback<JHRepo>() {
            
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        // Cookies from the first response are stored once in
                        // WaiMaiApplication.cookieStore; later responses leave it unchanged.
                        if (WaiMaiApplication.cookieStore == null) {
                        	WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        }
                        ProgressHUD.dismiss();
                        // An error string of "0" marks success; any other value is handled as a
                        // failed load.
                        if (jhRepo.error.equals("0")) {
                            // The content view is restored on a retry, or whenever the no-network
                            // panel is still showing, so an ordinary pull after an outage also
                            // recovers it.
                            if(network || no_network.getVisibility() == View.VISIBLE){
                            	mNetWork.setVisibility(View.VISIBLE);
                            	no_network.setVisibility(View.GONE);
                            }
                            datas = jhRepo.data.items;
                            // The choice uses the field rather than page, so it follows the most
                            // recent pull: 1 replaces the rows, while 2 or more appends after the
                            // existing ones.
                            if (pageNum == 1) {
                                adapter.setDatas(datas);
                            } else {
                                adapter.appendDatas(datas);
                            }
                        }else {
                        	 // Steps back only if no newer pull has moved pageNum since this
                        	 // request. For example, pulling up from 2 to 3 when the server
                        	 // rejects page 3 returns pageNum to 2, so the next pull-up asks for
                        	 // page 3 again.
                        	 if (page > 1 && pageNum == page) {
                        	     pageNum--;
                        	 }
                        	 ProgressHUD.showErrorMessage(
                                     AddressActivity.this, getString(R.string.加载数据失败));
                        }
                        
                    }
                    
                    @Override
                    public void failure(RetrofitError error) {
                    	ProgressHUD.dismiss();
                    	if (page > 1 && pageNum == page) {
                    	    pageNum--;
                    	}
                    	// Any transport failure replaces the list area with the no-network panel,
                    	// whatever page was requested.
                    	mNetWork.setVisibility(View.GONE);
                    	no_network.setVisibility(View.VISIBLE);
                    }
                });
    }
    
    /**
     * Empty AsyncTask whose onPostExecute runs on the UI thread just after the background step
     * returns; it is used to close the pull-to-refresh header.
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
