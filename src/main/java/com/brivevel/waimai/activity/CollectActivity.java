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

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.ShopsAdapter;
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

/**
 * Lists the member's collected shops. Pull down reloads page 1 of "member/collect/items" and pull
 * up loads the next page.
 */
public class CollectActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private TextView title_text,fresh;
	private ImageView title_back;
	private PullToRefreshListView listView; 
	private ShopsAdapter adapter;
	RelativeLayout no_network;
	List<Data>datas=new ArrayList<Data>();
	/**
	 * This is the page of the latest request. The success callback reads the page it sent, not
	 * this field, to decide whether to replace or append the list.
	 */
	int pageNum = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		initView();
	}

	private void initView() {
		title_text = (TextView)findViewById(R.id.title_name);
		title_text.setText(R.string.我的收藏);
		title_back = (ImageView)findViewById(R.id.title_back);
		no_network = (RelativeLayout)findViewById(R.id.no_network);
		fresh = (TextView)findViewById(R.id.fresh);
		fresh.setOnClickListener(this);
		title_back.setOnClickListener(this);

		listView = (PullToRefreshListView) findViewById(R.id.listview);
		adapter = new ShopsAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Reset before the request so the success callback sees page 1 and replaces the
				// list instead of appending to it.
				pageNum = 1;
               request("member/collect/items",pageNum,false);
				// The refresh indicator is stopped on its own timing, so the request's callback
				// may still arrive after the indicator has gone.
				new FinishRefresh().execute();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Incremented before the request, so the response is appended because the page sent
				// is no longer 1.
				pageNum++;
				request("member/collect/items",pageNum,false);
				new FinishRefresh().execute();
			}
		});
	
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and again each time the screen returns to the foreground, reloading
		// from page 1.
		pageNum = 1;
		request("member/collect/items", pageNum, false);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.fresh:
			// This retry is the only call with visible=true. It resets pageNum and sends page 1.
			pageNum = 1;
			request("member/collect/items", 1, true);
			break;
		default:
			break;
		}
	}
	// Ends the pull-to-refresh animation once the UI thread is free again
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
	/**
	 * Posts {"page": page} as the body. With visible, or while the list is hidden, a successful
	 * response re-shows the list.
	 */
	private void request(String url ,final int page,final boolean visible){
		JSONObject jo=new JSONObject();
    	ProgressHUD.showLoadingMessage(CollectActivity.this,getString(R.string.加载数据),false);
    	try {
			jo.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	String str=jo.toString();
    	ApiModule.apiService().requestNeedData(url,Global.CUSTOM, Global.ANDROID, "1.0", Global.token,Global.city_id,str, new Callback<JHRepo>() {
    		
			@Override
			public void failure(RetrofitError error) {
				ProgressHUD.dismiss();
    			// After a failure the list stays hidden until a later request succeeds.
    			listView.setVisibility(View.GONE);
	        	no_network.setVisibility(View.VISIBLE);
				
			}

			@Override
			public void success(JHRepo jhRepo, Response response) {
				
				// The cookie is taken from the first successful response only. Later responses
				// never overwrite it.
				if(WaiMaiApplication.cookieStore==null){
					WaiMaiApplication.cookieStore = Utils.getCookieString(response);
				}
				
		    	ProgressHUD.dismiss();
		    	// An error value of "0" means success. jhRepo.error must be non-null because
		    	// equals is called on it.
		    	if (jhRepo.error.equals("0")) { 
		    		datas=jhRepo.data.items;
		    		if (visible || listView.getVisibility() != View.VISIBLE) {
		    			  listView.setVisibility(View.VISIBLE);
		    	        	no_network.setVisibility(View.GONE);
		    		}
				    	// Page 1 replaces the adapter contents. Any other page is appended.
				    	if (page == 1) {
							adapter.setDatas(datas);
						} else {
							adapter.appendDatas(datas);
						}
				} else {
					ProgressHUD.showErrorMessage(CollectActivity.this, getString(R.string.加载数据失败));

				}
			}
    	});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Data data=(Data)parent.getAdapter().getItem(position);
		Intent intent=new Intent();
		intent.setClass(this.getApplicationContext(), ShopActivity.class);
		intent.putExtra("shop_id", data.shop_id);
		// The shop details are passed to ShopActivity through Global statics, so they must be set
		// before startActivity.
		Global.startTime=data.yy_stime;
		Global.overTime=data.yy_ltime;
		Global.shopName=data.title;
		Global.lat=data.lat;
		Global.lng=data.lng;
		float praise=data.praise_num/data.comments;
		// Sent as a String built by concatenation, not as a float extra.
		intent.putExtra("praise", praise+"");
		startActivity(intent);
	}
}
