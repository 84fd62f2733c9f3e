/*
 * Shows the user's notices in a pull-to-refresh list and opens a related screen when one is
 * tapped. Every load goes through requestNotice, which posts a page number to member/msg and
 * either replaces the adapter's rows (page 1) or appends to them (later pages). onResume, the
 * retry link and pull-down reset pageNum to 1, while pull-up advances it. Tapping an item first
 * reports it through member/readmsg and opens the order or the other screen only once that call
 * succeeds. A failed request hides the list behind the no_network panel until a later successful
 * load brings it back.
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.NoticeAdapter;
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

public class NoticeCenterActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Retry link inside the no_network panel; clicking it reloads page 1 with network set to true,
     * so the list is shown again on success.
     */
    TextView fresh;
	private NoticeAdapter adapter;
	private TextView title_text;
	private ImageView title_back;
	/**
	 * Replaced by the items of each successful reply; rows from several pages build up in the
	 * adapter through appendDatas, not here.
	 */
	List<Data> datas = new ArrayList<Data>();
	private PullToRefreshListView noticeList;
	RelativeLayout no_network;

	/**
	 * Page sent with the next notice request; it starts at 1 and only a pull-up raises it.
	 */
	int pageNum = 1;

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

		// The error panel starts hidden so the list is visible until a request fails.
		no_network.setVisibility(View.GONE);

		noticeList = (PullToRefreshListView) findViewById(R.id.notice_listView);
		adapter = new NoticeAdapter(getApplicationContext());
		
		noticeList.setAdapter(adapter);
		// BOTH enables pull-down, which reloads the first page, and pull-up, which loads the next
		// page.
		noticeList.setMode(PullToRefreshBase.Mode.BOTH);
		
		noticeList.setOnItemClickListener(this);

		noticeList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pageNum = 1;
				// Every notice request here sends type 0 and is_read 2, and network false leaves
				// the visibility restore to the list's current state.
				requestNotice("member/msg", 0, 2, pageNum, false);
				// FinishRefresh only passes through a background thread and back, so the spinner
				// stops on its own timing, not when the reply arrives.
				new FinishRefresh().execute();

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request, so the first pull-up on a fresh list asks for
				// page 2 and its reply is appended.
				pageNum++;
				refreshView.setPullLabel(getString(R.string.上拉加载));
				refreshView.setRefreshingLabel(getString(R.string.正在加载));
				refreshView.setReleaseLabel(getString(R.string.放开刷新));
				requestNotice("member/msg", 0, 2, pageNum, false);
				new FinishRefresh().execute();
			}

		});
	};

	@Override
	protected void onResume() {
		super.onResume();
        // Requests the first page again so the reply replaces the list rather than appending to it.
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
			requestNotice("member/msg", 0, 2, pageNum, true);
			break;
		default:
			break;
		}
	}

    /**
     * Builds the JSON body from type, is_read and page, sends it with the shared Global values and
     * applies the reply on the UI. Callers must pass 1 to restart the list, because page alone
     * decides replace versus append.
     */
    private void requestNotice(String api, int type, int is_read, final int page ,final boolean network) {
		JSONObject obj = new JSONObject();
        try {
        	obj.put("type", type);
        	obj.put("is_read", is_read);
        	obj.put("page", page);
    		// The loading indicator is dismissed in both the success and failure callbacks.
    		ProgressHUD.showLoadingMessage(this, getString(R.string.正在加载), false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String str = obj.toString();

		// The callbacks capture page and network, so a slow reply is applied with the values of
		// its own request even if pageNum has moved on.
		ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str, new Callback<JHRepo>() {

			@Override
			public void failure(RetrofitError error) {
				ProgressHUD.dismiss();
				noticeList.setVisibility(View.GONE);
				no_network.setVisibility(View.VISIBLE);
			}

            @Override
            public void success(JHRepo jhRepo, Response response) {
                // A cookie string is taken only from the first successful reply while none is
                // stored.
                if (WaiMaiApplication.cookieStore == null){
                    WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                }
				ProgressHUD.dismiss();
                // An error value of "0" means success; any other value shows the server's message
                // in a toast and leaves the list unchanged.
                if (jhRepo.error.equals("0")){
                	datas = jhRepo.data.items;
                	// Restores the list after an earlier failure: the retry path always resets
                	// both views, other callers only when the list is currently hidden.
                	if(network || noticeList.getVisibility() != View.VISIBLE){
                		noticeList.setVisibility(View.VISIBLE);
            			no_network.setVisibility(View.GONE);
                	}
                	// Example: onResume passes page 1, so setDatas replaces all rows; a pull-up at
                	// pageNum 3 appends the third page after the rows already shown.
                	if (page == 1){
                		adapter.setDatas(datas);
            			adapter.notifyDataSetChanged();
                	}else{
                		adapter.appendDatas(datas);
                        adapter.notifyDataSetChanged ();
                	}
                	
                }else{
                    Toast.makeText(NoticeCenterActivity.this.getApplicationContext(), NoticeCenterActivity.this.getString(R.string.登录失败) + jhRepo.message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        
	}

	/** Ends the pull-to-refresh animation once posted back to the UI thread. */
	public class FinishRefresh extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... arg0) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			noticeList.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The clicked row's Data supplies message_id for the read call, and type and order_id to
		// choose the next screen.
		Data data = (Data) parent.getAdapter().getItem(position);
		String message_id = data.message_id;
		String type = data.type;
		String order_id= data.order_id;
		request("member/readmsg", message_id,type,order_id);
	}

	/**
	 * Marks the message read, then routes by type: "2" opens OrderDetailsActivity for order_id,
	 * and any other type opens RedpaperActivity with type "notice". Unlike requestNotice, it shows
	 * no loading indicator.
	 */
	private void request(String api, String message_id,final String type ,final String order_id) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("message_id", message_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = obj.toString();

		ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str, new Callback<JHRepo>() {
			// On failure the list is swapped for the no-network panel and no screen opens.
			@Override
			public void failure(RetrofitError error) {
				noticeList.setVisibility(View.GONE);
				no_network.setVisibility(View.VISIBLE);
			}

			@Override
			public void success(JHRepo jhRepo, Response response) {
				if (WaiMaiApplication.cookieStore == null){
					WaiMaiApplication.cookieStore = Utils.getCookieString(response);
				}
				if (jhRepo.error.equals("0")){
					Intent intent = new Intent();
					if (type.equals("2")){
						intent.putExtra("order_id", order_id);
						intent.setClass(getApplicationContext(), OrderDetailsActivity.class);
						startActivity(intent);
					}else{
						intent.putExtra("type", "notice");
						intent.setClass(getApplicationContext(), RedpaperActivity.class);
						startActivity(intent);
					}
				}else{
					Toast.makeText(NoticeCenterActivity.this.getApplicationContext(), NoticeCenterActivity.this.getString(R.string.登录失败) + jhRepo.message, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}
}
