/*
 * Lists the user's hongbao entries from "member/hongbao" in a pull-to-refresh list and, in "order"
 * mode, lets the user pick one to apply to an order. onCreate reads the "type" extra, plus price
 * and hongbao_id in order mode, and init wires the views and listeners. onResume then loads page
 * 1. requestRedpaper posts type, status and page as JSON; page 1 replaces the adapter's data and
 * later pages append to it. Picking a valid entry stores its amount and id in static Global fields
 * and finishes, so the calling screen reads the choice from there.
 */
package com.raldebex.waimai.activity;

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
import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.RedpaperAdapter;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;
import com.raldebex.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RedpaperActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView title_text;
	private ImageView title_back;
	private TextView title_tar;
	private RedpaperAdapter adapter;
	ProgressDialog progressDialog;
	/**
	 * Holds only the page from the latest successful response, not the accumulated list.
	 */
	List<Data> datas = new ArrayList<Data>();
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();
	/**
	 * Empty-state panel, shown only when a response reports an error before any load has
	 * succeeded.
	 */
	LinearLayout mNoneHongbao;
	int pageNum = 1;
	/**
	 * Value of the "type" extra; "order" enables picking an entry and reading price and
	 * hongbao_id, while other values only show the list.
	 */
	String Itype;
	// 给红包标记
	float price;
	/**
	 * Id supplied by the caller, passed to the adapter through setId after each load in order
	 * mode.
	 */
	int hongbao_id;
	/**
	 * Set after the first successful load; from then on error responses leave the list as it is
	 * instead of showing the empty panel.
	 */
	boolean isFirst = false;
	private PullToRefreshListView listView;
	RelativeLayout no_network;
	TextView fresh;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redpaper);
		Intent intent = getIntent();
		// The launching intent must carry extras with a "type" string, since equals is called on
		// Itype here and in later callbacks.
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
		// Reloads the first page every time the screen comes back, for example after returning
		// from the exchange screen.
		pageNum = 1;
		// Type and status are always sent as 0 from this screen.
		requestRedpaper("member/hongbao", 0, 0, pageNum,false);
	}

	private void init() {
		title_text = (TextView) findViewById(R.id.title_name);
		title_text.setText(R.string.我的红包);
		mNoneHongbao = (LinearLayout) findViewById(R.id.none_hongbao);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		title_tar = (TextView) findViewById(R.id.title_tar);
		title_tar.setVisibility(View.VISIBLE);
		title_tar.setText(R.string.兑换);
		title_tar.setOnClickListener(this);
		no_network = (RelativeLayout) findViewById(R.id.no_network);
		fresh = (TextView) findViewById(R.id.fresh);
		fresh.setOnClickListener(this);
		no_network.setVisibility( View.GONE);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new RedpaperAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		// Set once here and not changed by the load callbacks, so both pull directions stay
		// enabled.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads through the parent's adapter rather than the field, so any header rows in
				// the list are accounted for when mapping position.
				Data data = (Data) parent.getAdapter().getItem(position);
				// ltime is given in seconds
				Date endDate = new Date(Long.valueOf(data.ltime) * 1000);
				Date nowDate = new Date(System.currentTimeMillis());
				// A positive difference means the entry has not yet expired; for example, an ltime
				// of 1000 becomes 1,000,000 ms before the comparison.
				long time = endDate.getTime()- nowDate.getTime();
				// In order mode the checks run in this order: order price at least min_amount,
				// then not expired, then order_id equal to "0". Each failing check shows its own
				// toast and keeps the screen open.
				if (Itype.equals("order") == true) {
					if (price >= data.min_amount) {
						if (time > 0) {
							if (data.order_id.equals("0") == true) {
								// The selection is returned through these static fields rather
								// than through a result intent.
								Global.amount = data.amount;
								Global.hongbao_id = data.hongbao_id;
								Global.isHongBao = true;
								finish();
							} else {
								Toast.makeText(RedpaperActivity.this, R.string.该红包无法使用,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(RedpaperActivity.this, R.string.红包已过期,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(RedpaperActivity.this, getString(R.string.红包使用, data.min_amount),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
                {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase refreshView)
                    {
                    	
                        String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        // Update the LastUpdatedLabel
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                        pageNum = 1;
                        requestRedpaper("member/hongbao", 0, 0, pageNum, false);
                        // FinishRefresh ends the pull animation once its empty background step
                        // completes, which does not wait for the request to return.
                        new FinishRefresh().execute();
                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase refreshView)
                    {
                    	// Any page above 1 is appended to the adapter's data in the callback.
                    	pageNum++;
                    	requestRedpaper("member/hongbao", 0, 0, pageNum, false);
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
				intent.setClass(this, ExChangeActivity.class);
				startActivity(intent);
				break;
			case R.id.fresh:
				pageNum = 1;
				// Passing true makes a successful response hide the no-network panel and show the
				// list again.
				requestRedpaper("member/hongbao", 0, 0, pageNum, true);
				break;
		}
	}
	
	/**
	 * The network flag only decides whether a success restores the list's visibility. The page is
	 * captured so the callback can decide between replacing and appending the data.
	 */
	private void requestRedpaper(String api, int type, int status, final int  page, final boolean network) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", type);
			obj.put("status", status);
			obj.put("page", page);
			ProgressHUD.showLoadingMessage(this, getString(R.string.加载数据),false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = obj.toString();
		ApiModule
				.apiService()
				.requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0",Global.token, Global.city_id,
						str, new Callback<JHRepo>() {
							@Override
							public void success(JHRepo jhRepo, Response response) {
								// Only the first successful response's cookie is stored; later
								// responses never overwrite a non-null cookieStore.
								if (WaiMaiApplication.cookieStore == null) {
									WaiMaiApplication.cookieStore = Utils
											.getCookieString(response);
								}
								ProgressHUD.dismiss();
								if (jhRepo.error.equals("0") == true) {
									datas = jhRepo.data.items;
									isFirst = true;
									if (network == true) {
										listView.setVisibility(View.VISIBLE);
										no_network.setVisibility(View.GONE);
									}
									
									// Page 1 replaces the adapter contents and later pages append
									// to them. In order mode the caller's hongbao_id is applied
									// again either way.
									if (page == 1) {
										adapter.setDatas(datas);
										if (Itype.equals("order")) {
											adapter.setId(hongbao_id);
										}
									} else {
										adapter.appendDatas(datas);
										if (Itype.equals("order") == true) {
											adapter.setId(hongbao_id);
										}
									}
								} else {
									if (isFirst == false) {
										mNoneHongbao.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
									}
								}
							}

							@Override
							public void failure(RetrofitError error) {
								// Any transport failure hides the list and shows the panel whose
								// fresh button retries page 1.
								ProgressHUD.dismiss();
								listView.setVisibility(View.GONE);
								no_network.setVisibility(View.VISIBLE);
							}

						});
	}



	// Ends the pull-to-refresh animation from the UI thread
	public class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// onPostExecute runs on the UI thread after the empty background step, so the refresh
			// is completed after the current pull callback has returned, not from inside it.
			listView.onRefreshComplete();
		}
	}
}
