/*
 * Shows a paged list of records from the "mall/order/items" endpoint in a pull-to-refresh list.
 * initView wires the list and the back button, then requests page 1. Pulling down resets pageNum
 * to 1 and replaces the list, and pulling up advances pageNum and appends. UpdateData sends the
 * page number as a JSON string through ApiModule's requestNeedData together with the shared Global
 * values, and its callback merges the returned items into the items list before handing that list
 * to RecordAdapter. When a load fails, an advanced pageNum is rolled back so the next pull-up asks
 * for the same page again.
 */
package com.raldebex.waimai.activity;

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
import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.RecordAdapter;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecordActivity extends BaseActivity implements View.OnClickListener
{
	RecordAdapter mRecordAdapter;
	private TextView title_name;
	private ImageView mTitleBack;
	ProgressDialog progressDialog;
	PullToRefreshListView mRecordListView;
	/**
	 * Size of the most recent successful page, compared with Global.PAGESIZE to decide whether
	 * further pages may exist.
	 */
	int itemCount;
	/**
	 * One-based index of the last requested page: reset to 1 on pull-down, incremented on pull-up,
	 * decremented again when an append request fails.
	 */
	int pageNum = 1;
	/**
	 * Rows accumulated across pages; cleared on a refresh and passed whole to the adapter after
	 * each successful load.
	 */
	List<Data> items = new ArrayList<Data>();
	
	JHRepo mJHRepo;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		initView();
	}

	private void initView()
	{
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(R.string.兑换记录);
		mTitleBack = (ImageView) findViewById(R.id.title_back);
		mRecordListView = (PullToRefreshListView) findViewById(R.id.record_listview);
		mRecordListView.setAdapter(mRecordAdapter = new RecordAdapter(this));
		mRecordListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(RecordActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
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
	 * isRefresh true replaces the shown rows with this page, false appends them; for page 2 the
	 * body sent is {"page":2}. The loading HUD shown here is dismissed at the start of success.
	 */
	public void UpdateData(String api, int page, final boolean isRefresh)
	{
		JSONObject obj = new JSONObject();
		try { 
			obj.put("page", page);
			ProgressHUD.showLoadingMessage(this, getString(R.string.正在加载), false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = obj.toString();
		ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str, new Callback<JHRepo>()
		{
			@Override
			public void success(JHRepo jhRepo, Response response)
			{
				ProgressHUD.dismiss();
				// An error value of "0" means the page arrived; any other value takes the failure
				// branch below.
				if (jhRepo.error.equals("0") == true)
				{
					itemCount = jhRepo.data.items.size();
					if (isRefresh)
					{
						items.clear();
					}
					for (int i = 0; i < itemCount; i++)
					{
						items.add(jhRepo.data.items.get(i));
					}
					// a short page means there is nothing more to load
					if (itemCount != Global.PAGESIZE)
					{
						// PULL_FROM_START turns off pull-up loading. With a page size of 10, a
						// page of 7 items leaves only pull-down, while exactly 10 keeps both
						// directions.
						mRecordListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					else
					{
						mRecordListView.setMode(PullToRefreshBase.Mode.BOTH);
					}
					mRecordAdapter.setItems(items);
					mRecordAdapter.notifyDataSetChanged();
					// Ends the pull animation in every branch so the list can be pulled again.
					mRecordListView.onRefreshComplete();
				}else{
					// Undoes the increment from onPullUpToRefresh; a refresh leaves pageNum at 1.
					if (!isRefresh) pageNum--;
					mRecordListView.onRefreshComplete();
					ProgressHUD.showErrorMessage(RecordActivity.this, getString(R.string.加载数据失败));
				}
			}

			@Override
			public void failure(RetrofitError error)
			{
				Log.e("+++RetrofitError+++", error+"++++");
				// Same rollback as the error branch, so a later pull-up retries the page that
				// failed.
				if (!isRefresh) pageNum--;
				mRecordListView.onRefreshComplete();
				ProgressHUD.showErrorMessage(RecordActivity.this, getString(R.string.error_network));
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.title_back:
				finish();
				break;
		}
	}
}
