/*
 * Lists the user's red packets from "member/hongbao" in a pull-to-refresh list. When the screen is
 * started with type "order", it also lets the user pick one for an order. onCreate reads the
 * launch extras, and onResume, the pull gestures and the retry button call requestRedpaper. Its
 * callback fills or appends the adapter and toggles the empty and no-network panels. Picking a
 * usable packet in order mode writes Global.amount, Global.hongbao_id and Global.isHongBao and
 * closes the screen, leaving those globals for the screen that opened it. The title's right button
 * opens ExChangeActivity.
 */
package com.brivevel.waimai.activity;

import android.app.ProgressDialog;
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.RedpaperAdapter;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;
import com.brivevel.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RedpaperActivity extends BaseActivity implements View.OnClickListener {
	private TextView title_text,title_tar;
	TextView fresh;
	private ImageView title_back;
	RelativeLayout no_network;
	private PullToRefreshListView listView;
	private RedpaperAdapter adapter;
	List<Data> datas = new ArrayList<Data>();
	ProgressDialog progressDialog;
	HashMap<String ,Boolean> states = new HashMap<String,Boolean>();
	int pageNum = 1;
	/**
	 * Set after the first successful response. Once it is true, an error response no longer
	 * replaces the list with the empty panel.
	 */
	boolean isFirst = false;
	LinearLayout mNoneHongbao;
    String Itype;
    int hongbao_id;
    float price;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpaper);
		Intent intent = getIntent();
		// The launch intent must carry extras with a "type" string. Only "order" also reads price
		// and hongbao_id; for any other type they stay 0.
		Itype = intent.getExtras().getString("type");
		if (Itype.equals("order")) {
			price = intent.getExtras().getFloat("price");
			hongbao_id = intent.getExtras().getInt("hongbao_id");
		}
		init();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, including after returning from the exchange screen, starting
		// again from page 1.
		pageNum = 1;
		requestRedpaper("member/hongbao",0,0,pageNum,false);
	}
	private void init() {
		title_text = (TextView) findViewById(R.id.title_name);
		title_text.setText(R.string.我的红包);
		mNoneHongbao =(LinearLayout) findViewById(R.id.none_hongbao);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_tar = (TextView) findViewById(R.id.title_tar);
		title_tar.setVisibility(View.VISIBLE);
		title_tar.setText(R.string.兑换);
		title_tar.setOnClickListener(this);
		no_network = (RelativeLayout) findViewById(R.id.no_network);
		fresh = (TextView) findViewById(R.id.fresh);
		fresh.setOnClickListener(this);
		no_network.setVisibility(View.GONE);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new RedpaperAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Data items = (Data) parent.getAdapter().getItem(position);
				// ltime is in seconds, so it is scaled to milliseconds. For example, "1000"
				// becomes 1,000,000 ms, and diff is positive only while that moment is still
				// ahead.
				Date endDate = new Date(Long.valueOf(items.ltime)*1000);
				Date start = new Date(System.currentTimeMillis());
				long diff = endDate.getTime() - start.getTime();
				// Outside order mode, tapping a row does nothing.
				if (Itype.equals("order")) {
					// The checks run in this order: the order price reaches min_amount, the packet
					// has not expired, and order_id is "0". The first check that fails shows its
					// own toast and stops.
					if (price >= items.min_amount) {
						if (diff > 0) {
							if (!items.order_id.equals("0")) {
								Toast.makeText(RedpaperActivity.this, R.string.该红包无法使用, Toast.LENGTH_SHORT).show();
							}else {
								// These globals carry the choice back to the calling screen, since
								// the result is not returned through the intent.
								Global.amount =items.amount;
								Global.hongbao_id = items.hongbao_id;
								Global.isHongBao = true;
								finish();
							}
						}else{
							Toast.makeText(RedpaperActivity.this, R.string.红包已过期, Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(RedpaperActivity.this, getString(R.string.红包使用,items.min_amount), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pageNum = 1;
				requestRedpaper("member/hongbao",0,0,pageNum,false);
				// FinishRefresh closes the pull indicator after an empty background pass, whether
				// or not the request has finished.
				new FinishRefresh().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageNum ++;
				requestRedpaper("member/hongbao",0,0,pageNum,false);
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
		case R.id.title_tar:
			Intent intent = new Intent();
			intent.setClass(this,ExChangeActivity.class);
			startActivity(intent);
			break;
		case R.id.fresh:
			pageNum = 1;
			// Passing true makes a successful response show the list again and hide the no-network
			// panel.
			requestRedpaper("member/hongbao",0,0,pageNum,true);
			break;
		default:
			break;
		}
	}
	/**
	 * type and status are sent exactly as given; every call shown passes 0 for both. page is final
	 * because the callback uses it to choose between replacing and appending.
	 */
	private void requestRedpaper(String api,
										int type,
										int status,
										final int page,
										final boolean request){
		JSONObject data = new JSONObject();
    	try {
			data.put("type", type);
			data.put("status", status);
			data.put("page", page);
			ProgressHUD.showLoadingMessage(RedpaperActivity.this, getString(R.string.加载数据), false);
    	} catch (JSONException e) {
			e.printStackTrace();
		}
    	String body = data.toString();
		ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, body, new Callback<JHRepo>() {
			@Override
			public void success(JHRepo homeRepo, Response response) {
				// The cookie is captured from the first successful response only, while no cookie
				// is stored yet.
				if (WaiMaiApplication.cookieStore == null) {
					WaiMaiApplication.cookieStore = Utils.getCookieString(response);
				}
				ProgressHUD.dismiss();
				if (homeRepo.error.equals("0")) {
					datas = homeRepo.data.items;
					isFirst =true;
					if (request) {
						listView.setVisibility(View.VISIBLE);
						no_network.setVisibility(View.GONE);
					}
					// Page 1 replaces the adapter's rows and later pages append. In order mode,
					// both paths pass the preselected hongbao_id to the adapter.
					if (page == 1) {
						adapter.setDatas(datas);
						if (Itype.equals("order")){
							adapter.setId(hongbao_id);
						}
					}else {
						adapter.appendDatas(datas);
						if (Itype.equals("order")){
							adapter.setId(hongbao_id);
						}
					}
				} else {
					if (!isFirst) {
						mNoneHongbao.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void failure(RetrofitError error) {
				ProgressHUD.dismiss();
				// On failure the list is hidden and the no-network panel is shown; its fresh
				// button retries from page 1.
				listView.setVisibility(View.GONE);
				no_network.setVisibility(View.VISIBLE);
			}
		});
	}
	/**
	 * Does no work in the background. onPostExecute runs on the main thread after the refresh
	 * listener returns, so onRefreshComplete is called outside the listener.
	 */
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
}
