/*
 * Shows a paged list of records from the "mall/order/items" endpoint in a pull-to-refresh list,
 * with a back button in the title bar. initView sets up the list and loads page 1. Pulling down
 * reloads page 1 and replaces the rows, and pulling up requests the next page and appends it.
 * UpdateData posts the page number as JSON, and its callback updates the shared pageNum, items and
 * list mode, so a failed pull-up request rolls pageNum back.
 */
package com.brivevel.waimai.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.RecordAdapter;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecordActivity extends BaseActivity implements View.OnClickListener{
    PullToRefreshListView mRecordListView;
    RecordAdapter mRecordAdapter;
    /**
     * The 1-based page last requested. It is incremented before a pull-up request and decremented
     * again if that request fails, so the next pull-up retries the same page.
     */
    int pageNum = 1;
    int itemCount;
    private ImageView mTitleBack;
    private TextView title_name;
    JHRepo mJHRepo;
    ProgressDialog progressDialog;
    /**
     * Holds every row loaded so far, across pages. It is cleared only on a refresh, and the whole
     * list is handed to the adapter after each successful response.
     */
    List<Data> items = new ArrayList<Data>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_record);
        initView();
    }

    private void initView(){
    	title_name=(TextView)findViewById(R.id.title_name);
    	title_name.setText(R.string.兑换记录);
    	mTitleBack=(ImageView)findViewById(R.id.title_back);
        mRecordListView = (PullToRefreshListView)findViewById(R.id.record_listview);
        mRecordAdapter = new RecordAdapter(this);
        mRecordListView.setAdapter(mRecordAdapter);
        mRecordListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(RecordActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Resetting to 1 before the request makes the response replace the list instead of
				// appending to it.
				pageNum = 1;
				UpdateData("mall/order/items", pageNum, true);
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageNum++;
				UpdateData("mall/order/items", pageNum, false);
			}
        	
        });
        mTitleBack.setOnClickListener(this);
        UpdateData("mall/order/items", pageNum, true);
    }

    /**
     * isRefresh decides two things in the callback: whether items is cleared before the new rows
     * are added, and whether a failure rolls pageNum back.
     */
    public void UpdateData(String api, int page, final boolean isRefresh){

      	JSONObject obj = new JSONObject();
      	try {
			obj.put("page", page);
			ProgressHUD.showLoadingMessage(RecordActivity.this, getString(R.string.正在加载), false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
      	String body = obj.toString();
        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, body, new Callback<JHRepo>(){

			@Override
			public void failure(RetrofitError error) {
				Log.e("+++RetrofitError+++", error+"++++");
				ProgressHUD.showErrorMessage(RecordActivity.this, getString(R.string.error_network));
				// Only load-more requests roll back. For example, if page 3 fails, pageNum returns
				// to 2, so the next pull-up asks for page 3 again; a refresh stays on page 1.
				if (!isRefresh) {
					pageNum--;
				}
				mRecordListView.onRefreshComplete();
			}

			@Override
			public void success(JHRepo jhRepo, Response response) {
				ProgressHUD.dismiss();
				// An error value of "0" is the success case. Any other value shows the load-failed
				// message and follows the same rollback rule as a network failure.
				if (jhRepo.error.equals("0")) {
					itemCount = jhRepo.data.items.size();
					if (isRefresh) {
						items.clear();
					}
					for (int i = 0; i < itemCount; i++) {
						items.add(jhRepo.data.items.get(i));
					}
					// A page shorter than Global.PAGESIZE is treated as the last one, so pull-up
					// is disabled. A full page re-enables both directions, and a later refresh
					// that returns a full page restores them too.
					if (itemCount != Global.PAGESIZE) {
						mRecordListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					} else {
						mRecordListView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					mRecordAdapter.setItems(items);
					mRecordAdapter.notifyDataSetChanged();
					// Every callback path ends the refresh, otherwise the pull indicator would
					// keep spinning.
					mRecordListView.onRefreshComplete();
				}else{
					ProgressHUD.showErrorMessage(RecordActivity.this,getString(R.string.加载数据失败));
					if (!isRefresh) {
						pageNum--;
					}
					mRecordListView.onRefreshComplete();
				}
			}
        	
        });
    }
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
		
    }
}
