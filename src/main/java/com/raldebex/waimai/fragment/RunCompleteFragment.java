/*
 * Shows completed orders as a paged pull-to-refresh list and opens RunOrderDetailsActivity for a
 * tapped row. Every server call goes through requestOrder: pull-down, onResume and the retry link
 * ask for page 1 and replace the rows, while pull-up asks for the next page and appends it. Each
 * reply toggles three areas, the list, the no_network panel and the nomsg empty panel. The isFirst
 * flag decides whether an empty or failed reply shows the empty panel or only an error message.
 */
package com.raldebex.waimai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldebex.waimai.R;
import com.raldebex.waimai.activity.RunOrderDetailsActivity;
import com.raldebex.waimai.adapter.RunOrderAdapter;
import com.raldebex.waimai.model.AccountInfo;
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

public class RunCompleteFragment extends Fragment implements View.OnClickListener {
	private Button mCmmitBtn;
	PullToRefreshListView listview;
	RunOrderAdapter orderAdapter;
	RelativeLayout no_network;
	TextView fresh;
	/**
	 * pageNum is the last requested page; j holds the item count of the latest successful reply.
	 */
	int pageNum = 1,j;
	/**
	 * Stays true until a reply brings at least one order and is never set back, so after that an
	 * empty reply no longer shows the empty panel.
	 */
	boolean isFirst = true;
	LinearLayout nomsgLl;
	private ImageView mNOMsgPicIv;
	private TextView  mNoMsgTxtTv,mNoMsgTipsTv;
	/**
	 * Rows gathered across pages; the adapter gets this same list after each reply, and row clicks
	 * index into it.
	 */
	List<Data> items = new ArrayList<Data>();
	String data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_complete, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mNOMsgPicIv = (ImageView) view.findViewById(R.id.nomsg_pic);
		mNoMsgTxtTv = (TextView) view.findViewById(R.id.nomsg_txt);
		mNoMsgTipsTv = (TextView) view.findViewById(R.id.nomsg_tips);
		nomsgLl = (LinearLayout) view.findViewById(R.id.nomsg);
		mCmmitBtn = (Button) view.findViewById(R.id.nomsg_commitbtn);
		mCmmitBtn.setOnClickListener(this);
		listview = (PullToRefreshListView) view.findViewById(R.id.complete_listview);
		no_network= (RelativeLayout) view.findViewById(R.id.no_network);
		fresh= (TextView) view.findViewById(R.id.fresh);
		fresh.setOnClickListener(this);
		no_network.setVisibility(View.GONE);
		nomsgLl.setVisibility(View.GONE);
		orderAdapter = new RunOrderAdapter(getActivity());
		listview.setAdapter(orderAdapter);

		// BOTH allows pull-down and pull-up; a short page later narrows the mode to
		// PULL_FROM_START, so pull-down restores BOTH to allow paging again.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				pageNum = 1;
				listview.setMode(PullToRefreshBase.Mode.BOTH);
				requestOrder(pageNum, true,false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Do work to refresh the list here.
				pageNum++;
				// isRefresh is false, so this page's rows are appended to items rather than
				// replacing them.
				requestOrder(pageNum, false,false);

			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(getActivity(), RunOrderDetailsActivity.class);
				// Passes the order id as a string extra keyed paotui_id.
				i.putExtra("paotui_id", "" + items.get(position).paotui_id);
				 startActivity(i);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume while logged in reloads page 1 and clears Global.ENTRY_ORDER; if
		// SHOPCART_REFRESH is also set, a second page-1 request follows.
		if (AccountInfo.getInstance().isLogin()) {
			pageNum = 1;
			listview.setMode(PullToRefreshBase.Mode.BOTH);
			requestOrder(1, true,false);
			Global.ENTRY_ORDER = false;
		}

		if (Global.SHOPCART_REFRESH) {
			requestOrder(1, true,false);
			Global.SHOPCART_REFRESH = false;
		}
	}

	private void requestOrder(int pageNum, final boolean isRefresh,final boolean network) {
		try {
			// Body sent as the data argument; page 3 gives {"status":"2","page":"3"}, with both
			// values as strings.
			JSONObject obj = new JSONObject();
			obj.put("status", "2");// 已完成订单
			obj.put("page", "" +pageNum);
			data = obj.toString();

			ProgressHUD.showLoadingMessage(getActivity(), getString(R.string.加载数据), false);
			ApiModule.apiService().requestNeedData("paotui/items", Global.CUSTOM, Global.ANDROID, "1.0", Global.token,
					Global.city_id, data, new Callback<JHRepo>() {
						@Override
						public void success(JHRepo jhRepo, Response response) {
							// The cookie string is taken from the first successful response only
							// and kept in the application-wide field.
							if (WaiMaiApplication.cookieStore == null) {
								WaiMaiApplication.cookieStore = Utils.getCookieString(response);
							}
							ProgressHUD.dismiss();
							// A reply that comes after the page has gone is dropped.
							if (getActivity() == null) {
								return;
							}
							if (jhRepo.error.equals("0")) {
								j =  jhRepo.data.items.size();
								// A refresh clears items only once a good reply arrives, so the
								// old rows stay during loading and after a failure.
								if (isRefresh) {
									items.clear();
								}
								if(network || j > 0){
									// A request with network set shows the list again, and so
									// does a page with orders, also from the empty panel.
									listview.setVisibility(View.VISIBLE);
									no_network.setVisibility(View.GONE);
									nomsgLl.setVisibility(View.GONE);
								}
								if (isFirst && j == 0) {
									nomsgLl.setVisibility(View.VISIBLE);
									mNOMsgPicIv.setImageResource(R.mipmap.none_order);
									mNoMsgTxtTv.setText(getString(R.string.居然没有新订单));
									mNoMsgTipsTv.setText(getString(R.string.叫外卖就找我));
									mCmmitBtn.setText(getString(R.string.去逛逛));
									listview.setVisibility(View.GONE);
								}
								Log.e("+++j+++",""+j);
								for (int i = 0; i < j; i++) {
									items.add(jhRepo.data.items.get(i));
								}
								if (j > 0) {
									isFirst = false;
								}
								// A page whose size differs from Global.PAGESIZE counts as the
								// last one and pull-up is turned off; 3 rows when PAGESIZE is
								// larger ends paging until a pull-down restores BOTH.
								if (j != Global.PAGESIZE) {
									listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								}
								orderAdapter.setDatas(items);
								orderAdapter.notifyDataSetChanged();
								// The refresh indicator is completed on every path.
								listview.onRefreshComplete();
							} else {
								listview.onRefreshComplete();
								// Error code other than 0: before any order has been shown it is
								// treated like an empty history, otherwise an error message
								// appears.
								if (isFirst) {
									nomsgLl.setVisibility(View.VISIBLE);
									mNOMsgPicIv.setImageResource(R.mipmap.none_order);
									mNoMsgTxtTv.setText(getString(R.string.居然没有新订单));
									mNoMsgTipsTv.setText(getString(R.string.叫外卖就找我));
									mCmmitBtn.setText(getString(R.string.去逛逛));
									listview.setVisibility(View.GONE);
								} else {
									ProgressHUD.showErrorMessage(getActivity(), getString(R.string.加载数据失败));
								}
							}

						}

						@Override
						public void failure(RetrofitError error) {
							ProgressHUD.dismiss();
							// Hides the list and shows the retry panel, whose fresh link calls
							// requestOrder with network set.
							listview.setVisibility(View.GONE);
							no_network.setVisibility(View.VISIBLE);
							listview.onRefreshComplete();
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fresh:// 加载不出来重新叫数据
			pageNum = 1;
			// network true makes the success path show the list and hide both panels before the
			// empty check runs.
			requestOrder(1, true,true);
			break;
		case R.id.nomsg_commitbtn: // 去逛逛
			// Leaves the hosting activity.
			getActivity().finish();
			break;
		default:
			break;
		}

	}
}
