/*
 * Lists the user's orders that await evaluation in a paged pull-to-refresh list. Every request
 * posts status 2, pay_status 1, comment_status 0 and a page number to "order/items". The reply for
 * page 1 replaces the adapter's rows; any later page is appended. pageNum is shared by onResume,
 * the two pull handlers and the retry button: resume, pull-down and retry reset it to 1, while
 * pull-up increments it. A failed request swaps the list for a no-network panel whose "fresh"
 * control retries, and tapping a row opens the order's details.
 */
package com.brivevel.waimai.activity;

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
import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.OrderAdapter;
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

public class WaitEvaluateActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView mBackIv;
	private TextView mTitleTv;
	private PullToRefreshListView listView;
	
	/**
	 * The page most recently requested, starting at 1.
	 */
	int pageNum = 1;
	/**
	 * Holds only the last page received, since each success reassigns it; the adapter keeps the
	 * accumulated rows.
	 */
	List<Data> datas = new ArrayList<Data>();
	private OrderAdapter adapter;
	RelativeLayout no_network;
	TextView fresh;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waitevaluate);
        initView();
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the first page on every resume, so returning from the details screen
		// refreshes the list.
		pageNum = 1;
		request("order/items", 2, 1, 0, pageNum, false);
	}

	private void initView(){
		mBackIv = (ImageView) findViewById(R.id.title_back);
		mBackIv.setOnClickListener(this);
		mTitleTv = (TextView) findViewById(R.id.title_name);
		mTitleTv.setText(R.string.待评价订单);
		
		no_network = (RelativeLayout)findViewById(R.id.no_network);
		fresh = (TextView)findViewById(R.id.fresh);
		fresh.setOnClickListener(this);
		no_network.setVisibility(View.GONE);
		
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		// BOTH enables pull-down (reload page 1) and pull-up (next page).
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		adapter = new OrderAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		// Set a listener to be invoked when the list should be refreshed.
		((PullToRefreshBase) listView).setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						pageNum = 1;
						request("order/items", 2, 1, 0, pageNum, false);
						// FinishRefresh does no background work. Its onPostExecute ends the pull
						// animation on the UI thread once the task is queued, which is independent
						// of when the response arrives.
						new FinishRefresh().execute();
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// Incremented before sending; with pages 1 and 2 loaded, pageNum is 2 and
						// the pull-up asks for page 3. A failed request does not roll it back.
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
			// network true forces the list visible again, which is the retry path after a failure.
			request("order/items", 2, 1, 0, pageNum, true);
			break;
		}
	}

	private void request(final String api, int status, int pay_status,
			int comment_status, final int page, final boolean network) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("status", status);
			obj.put("pay_status", pay_status);
			obj.put("comment_status", comment_status);
			obj.put("page", page);
			// The loading indicator is dismissed in both callbacks.
			ProgressHUD.showLoadingMessage(this, getString(R.string.正在加载), false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = obj.toString();
		ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0",
				Global.token, Global.city_id, str, new Callback<JHRepo>() {
					@Override
					public void success(JHRepo jhRepo, Response response) {
						if (WaiMaiApplication.cookieStore == null) {
							WaiMaiApplication.cookieStore = Utils
									.getCookieString(response);
						}
						ProgressHUD.dismiss();
						if (jhRepo.error.equals("0")) {
							datas = jhRepo.data.items;
							// Brings the list back if an earlier failure hid it.
							if(network || listView.getVisibility() != View.VISIBLE)
							{
								listView.setVisibility(View.VISIBLE);
								no_network.setVisibility(View.GONE);
							}
							// The page that was sent decides whether the result replaces or
							// appends, whatever pull was made meanwhile.
							if (page == 1) {
								adapter.setDatas(datas);
								adapter.notifyDataSetChanged();
							} else {
								adapter.appendDatas(datas);
								adapter.notifyDataSetChanged();
							}
						} else {
							ProgressHUD.showErrorMessage(
									WaitEvaluateActivity.this, jhRepo.message);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Log.e("+++RetrofitError+++", "" + error);
						ProgressHUD.dismiss();
						// Any transport failure hides the list and shows the no-network panel with
						// its retry control.
						listView.setVisibility(View.GONE);
						no_network.setVisibility(View.VISIBLE);
					}
				});
	}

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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The row is fetched through parent.getAdapter(), the adapter the list view actually uses,
		// so position indexes its rows; order_id is then passed to OrderDetailsActivity.
		Data item = (Data) parent.getAdapter().getItem(position);
		String message_id = item.order_id;
		intent.setClass(getApplicationContext(), OrderDetailsActivity.class);
		intent.putExtra("order_id", message_id);
		startActivity(intent);
	}
}
