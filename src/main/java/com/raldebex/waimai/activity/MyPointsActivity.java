/*
 * Shows the user's points log in a pull-to-refresh list, loading it a page at a time from
 * member/log/jifen. pageNum is the state that the refresh listener, the request callbacks and the
 * fresh button all share. A pull down resets it to 1 and replaces the list, a pull up raises it
 * and appends, and a failed page load lowers it again. The fresh button on the no-network panel
 * reloads page 1 with network set to true, which makes the list visible again once data arrives.
 */
package com.raldebex.waimai.activity;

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
import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.MyPointsAdapter;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.widget.ListViewForScrollView;
import com.raldebex.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 我的积分的界面
 * 
 * @param mTitleBack
 *            当前界面返回
 * 
 * @param mRecordGoods
 *            积分记录按钮
 * 
 * @param mCurrentPoints
 *            当前用户所持积分数
 * 
 * @param mListView
 *            积分来源
 * 
 * 
 */

public class MyPointsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The last page requested, starting at 1; it moves back after a failed pull-up so that the
	 * next pull asks for the same page.
	 */
	int pageNum = 1;
	/**
	 * The size of the most recent page, used both to copy its items and to decide whether more
	 * pages may follow.
	 */
	int itemCount;
	/**
	 * Accumulates every page loaded since the last refresh and is handed to the adapter as a whole
	 * after each success.
	 */
	List<Data> items = new ArrayList<>();

	private MyPointsAdapter myPointsAdapter;
	private Button mRecordGoods;
	private ImageView mTitleBack;
	private TextView mCurrentPoints, title_name;
	private ListViewForScrollView mListView;
	PullToRefreshScrollView scrollView;
	TextView fresh;
	RelativeLayout no_network;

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
		mListView = (ListViewForScrollView) findViewById(R.id.my_points_listview);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.home_scroll);
		no_network = (RelativeLayout) findViewById(R.id.no_network);
		fresh = (TextView) findViewById(R.id.fresh);
		fresh.setOnClickListener(this);
		no_network.setVisibility(View.GONE);

		// The first load counts as a refresh, so the list starts empty and holds page 1.
		requestMyPointsData("member/log/jifen", pageNum, true, false);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				String label = DateUtils.formatDateTime(MyPointsActivity.this, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pageNum = 1;
				requestMyPointsData("member/log/jifen", pageNum, true, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The page number is raised before the request and is lowered again if the request
				// fails.
				pageNum = pageNum + 1;
				requestMyPointsData("member/log/jifen", pageNum, false, false);
			}
		});
		myPointsAdapter = new MyPointsAdapter(this);
		mListView.setAdapter(myPointsAdapter);
		mTitleBack.setOnClickListener(this);
		mRecordGoods.setOnClickListener(this);
	}

	/**
	 * isRefresh clears the list before the new items are added and means a failure leaves pageNum
	 * alone; network is true only for the fresh button and brings the list back in place of the
	 * no-network panel.
	 */
	public void requestMyPointsData(String url, int page, final boolean isRefresh, final boolean network) {
		JSONObject json = new JSONObject();
		try {
			json.put("page", page);
			ProgressHUD.showLoadingMessage(MyPointsActivity.this, getString(R.string.正在加载), false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestData = json.toString();
		ApiModule.apiService().requestNeedData(url, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, requestData,
				new Callback<JHRepo>() {
					@Override
					public void success(JHRepo jhRepo, Response response) {
						ProgressHUD.dismiss();
						if (jhRepo.error.equals("0")) {
							// If Global.PAGESIZE were 10, a page of 10 items keeps pull-up on,
							// while a page of 7 is treated as the end.
							itemCount = jhRepo.data.items.size();
							if (isRefresh) {
								items.clear();
							}
							if (network) {
								scrollView.setVisibility(View.VISIBLE);
								no_network.setVisibility(View.GONE);
							}
							for (int i = 0; i < itemCount; i++) {
								items.add(jhRepo.data.items.get(i));
							}
							// A page with fewer items than Global.PAGESIZE counts as the last
							// page, and only pull-down stays enabled. A full page turns pull-up
							// back on.
							if (itemCount != Global.PAGESIZE) {
								scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								scrollView.setMode(PullToRefreshBase.Mode.BOTH);
							}
							myPointsAdapter.setItems(items);
							myPointsAdapter.notifyDataSetChanged();
							scrollView.onRefreshComplete();
						} else {
							ProgressHUD.showErrorMessage(MyPointsActivity.this, getString(R.string.加载数据失败));
							// On a server error after a pull-up, for example from page 2 to page
							// 3, pageNum drops back to 2; a refresh stays at 1.
							if (!isRefresh) {
								pageNum = pageNum - 1;
							}
							scrollView.onRefreshComplete();
						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						ProgressHUD.dismiss();
						// A failed load hides the list and shows the no-network panel,
						// leaving any items already loaded in the adapter.
						if (!isRefresh) {
							pageNum = pageNum - 1;
						}
						// The pull-to-refresh spinner must be stopped on every path, or it stays
						// showing.
						scrollView.onRefreshComplete();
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
		// The record button only closes this screen.
		case R.id.bt_record_goods:
			finish();
			break;
		case R.id.fresh:
			// Starting again from page 1 replaces whatever was loaded before the failure.
			pageNum = 1;
			requestMyPointsData("member/log/jifen", pageNum, true, true);
			break;
		default:
			break;
		}

	}
}
