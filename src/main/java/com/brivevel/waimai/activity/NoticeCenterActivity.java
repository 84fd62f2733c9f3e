/*
 * Shows the member's messages in a pull-to-refresh list, loading pages from the "member/msg"
 * endpoint and opening the matching screen when a message is tapped. Pulling down, resuming and
 * tapping the retry text all reset pageNum to 1 and request again, while pulling up advances
 * pageNum. The reply for page 1 replaces the adapter's rows and later pages are appended. A tap
 * first sends "member/readmsg" for that message and navigates only once that call reports success.
 * A failed request hides the list and shows the no_network panel, whose retry text asks for page 1
 * again.
 */
package com.brivevel.waimai.activity;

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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.NoticeAdapter;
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

public class NoticeCenterActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView title_back;

	private TextView title_text;

	private PullToRefreshListView noticeList;

	private NoticeAdapter adapter;

	/**
	 * Overwritten by each successful reply's items, so it holds the last page received, not the
	 * whole list on screen.
	 */
	List<Data> datas = new ArrayList<Data>();

	/**
	 * Page to ask for next, where 1 means a fresh list; pull-up increments it before requesting,
	 * so the first pull-up after a reset asks for page 2 and appends it.
	 */
	int pageNum = 1;

	RelativeLayout no_network;

	TextView fresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_center);

		initView();
	}

	private void initView() {

		title_text = (TextView) findViewById(R.id.title_name);
		title_text.setText(R.string.信息中心);

		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);

		no_network = (RelativeLayout) findViewById(R.id.no_network);
		fresh = (TextView) findViewById(R.id.fresh);
		fresh.setOnClickListener(this);
		// Hidden at start; only a failure callback makes it visible.
		no_network.setVisibility(View.GONE);

		noticeList = (PullToRefreshListView) findViewById(R.id.notice_listView);
		adapter = new NoticeAdapter(getApplicationContext());
		noticeList.setAdapter(adapter);
		noticeList.setMode(PullToRefreshBase.Mode.BOTH);
		noticeList.setOnItemClickListener(this);

		noticeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pageNum = 1;
				// type 0 and is_read 2 are the same fixed filter passed by every caller here; only
				// the page varies.
				requestNotice("member/msg", 0, 2, pageNum, false);
				// Ends the pull animation after an empty background step, without waiting for the
				// request's reply.
				new FinishRefresh().execute();

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				pageNum++;
				refreshView.setPullLabel(getString(R.string.上拉加载));
				refreshView.setRefreshingLabel(getString(R.string.正在加载));
				refreshView.setReleaseLabel(getString(R.string.放开刷新));
				requestNotice("member/msg", 0, 2, pageNum, false);
				new FinishRefresh().execute();

			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts again from page 1, so the reply replaces the list rather than being appended.
		pageNum = 1;
		requestNotice("member/msg", 0, 2, pageNum, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.fresh:
			pageNum = 1;
			// Passing true makes a successful reply restore the list and hide the no_network panel
			// even when the list is already visible.
			requestNotice("member/msg", 0, 2, pageNum, true);
		default:
			break;
		}
	}
	
	/**
	 * type, is_read and page go into the JSON body. The HUD shown here is dismissed in either
	 * callback.
	 */
	private void requestNotice(String api, int type, int is_read, final int page, final boolean network) {

		JSONObject obj = new JSONObject();
		try {
			obj.put("type", type);
			obj.put("is_read", is_read);
			obj.put("page", page);
			ProgressHUD.showLoadingMessage(NoticeCenterActivity.this, getString(R.string.正在加载), false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If a put throws, the body is still sent with the keys added so far, and the loading HUD
		// is not shown.
		String json = obj.toString();
		ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0",
				Global.token, Global.city_id, json, new Callback<JHRepo>() {

					@Override
					public void success(JHRepo jhRepo, Response response) {

						// The cookie string is captured from the first successful response only;
						// later responses never replace it.
						if (WaiMaiApplication.cookieStore == null) {
							WaiMaiApplication.cookieStore = Utils.getCookieString(response);
						}

						ProgressHUD.dismiss();
						// Any error code other than "0" leaves the list untouched and only shows a
						// toast with the server's message.
						if (jhRepo.error.equals("0")) {
							datas = jhRepo.data.items;
							
							// A success after an earlier failure brings the list back and hides
							// the no-network panel.
							if (network || noticeList.getVisibility() != View.VISIBLE){
								noticeList.setVisibility(View.VISIBLE);
								no_network.setVisibility(View.GONE);
							}

							// page is the value captured when the request was sent, not the
							// current pageNum, so each reply is placed by the page it asked for.
							if (page == 1) {
								adapter.setDatas(datas);
								adapter.notifyDataSetChanged();
							} else {
								adapter.appendDatas(datas);
								adapter.notifyDataSetChanged();
							}

						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.登录失败) + jhRepo.message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						ProgressHUD.dismiss();
						// The list is hidden on any failure, including a failed next-page load, so
						// rows already shown disappear until a request succeeds.
						noticeList.setVisibility(View.GONE);
						no_network.setVisibility(View.VISIBLE);
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Reads the item through the parent's adapter, so the position is resolved against the
		// adapter the list view actually holds.
		Data item = (Data) parent.getAdapter().getItem(position);
		String message_id = item.message_id;
		String type = item.type;
		String order_id = item.order_id;

		request("member/readmsg", message_id, type, order_id);

	}

	private void request(String api, String message_id, final String type, final String order_id) {

		JSONObject obj = new JSONObject();
		try {
			obj.put("message_id", message_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = obj.toString();
		ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0",
				Global.token, Global.city_id, json, new Callback<JHRepo>() {

					@Override
					public void success(JHRepo jhRepo, Response response) {

						if (WaiMaiApplication.cookieStore == null) {
							WaiMaiApplication.cookieStore = Utils.getCookieString(response);
						}

						if (jhRepo.error.equals("0")) {

							Intent intent = new Intent();

							// Type "2" opens the order's details with its order_id; every other
							// type opens RedpaperActivity with type "notice".
							if (type.equals("2")) {
								intent.putExtra("order_id", order_id);
								intent.setClass(getApplicationContext(), OrderDetailsActivity.class);
								startActivity(intent);
							} else {
								intent.putExtra("type", "notice");
								intent.setClass(getApplicationContext(), RedpaperActivity.class);
								startActivity(intent);
							}

						}else {
							Toast.makeText(getApplicationContext(), getString(R.string.登录失败) + jhRepo.message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// A failed read-mark keeps the user here and swaps in the no-network panel
						// instead of navigating.
						noticeList.setVisibility(View.GONE);
						no_network.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Exists only to call onRefreshComplete on the main thread after a trip through the task
	 * executor; doInBackground does no work.
	 */
	public class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			noticeList.onRefreshComplete();
		}

	}

}
