/*
 * Shows a shop's review summary (a praise percentage, service and taste ratings, and a comment
 * count read from Global) above a list of reviews fetched page by page from the "shop/comment"
 * endpoint. Pulling up from the bottom of the scroll view asks for the next page. Each successful
 * reply is appended to the shared items list and handed to the adapter, so the list grows across
 * pages. The shop id and praise value come in through the constructor and are written to the
 * saved-state bundle, so a recreated fragment can read them back.
 */
package com.brivevel.waimai.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.ShopEvaluationAdapter;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShopEvaluationFragment extends Fragment {

	TextView mPercentTv;

	RatingBar mServerRb;

	RatingBar mFoodRb;

	ListViewForScrollView mEvaluationLv;

	TextView mTipsTv;

	PullToRefreshScrollView scrollView;

	ShopEvaluationAdapter shopEvaluationAdapter;

	int pageNum = 1;

	/**
	 * Holds only the size of the most recently loaded page, not the running total.
	 */
	int itemCount;
	
	/**
	 * Collects the reviews from every page loaded since the view was built; the adapter is given
	 * this same list on each success.
	 */
	List<Data> items = new ArrayList<Data>();

	int shop_id;

	String praise;

	public ShopEvaluationFragment(int shop_id, String praise) {
		this.shop_id = shop_id;
		this.praise = praise;
	}

	public ShopEvaluationFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved values are read only when the constructor supplied no praise, so values passed in
		// directly take precedence.
		if (savedInstanceState != null && praise == null) {
			praise = savedInstanceState.getString("praise");
			shop_id = savedInstanceState.getInt("shop_id");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("praise", praise);
		outState.putInt("shop_id", shop_id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_evaluation, null);

		initView(view);
		return view;
	}

	private void initView(View view) {
		mPercentTv = (TextView) view.findViewById(R.id.evaluation_percent);
		mServerRb = (RatingBar) view.findViewById(R.id.evaluation_ratingbar_fw);
		mFoodRb = (RatingBar) view.findViewById(R.id.evaluation_ratingbar_kw);
		mEvaluationLv = (ListViewForScrollView) view.findViewById(R.id.evaluation_lv);
		mTipsTv = (TextView) view.findViewById(R.id.evaluation_tips);
		scrollView = (PullToRefreshScrollView) view.findViewById(R.id.evalution_scroll);

		// Example: praise "0.876" gives 87.6, and Math.round returns 88, which is stored back as
		// the float 88.0, so the label reads "88.0%".
		float praiseNum = Float.parseFloat(praise);
		praiseNum = Math.round(praiseNum * 100);

		mPercentTv.setText(praiseNum + "%");
		mTipsTv.setText(getString(R.string.评价总人数, Global.comments));
		mServerRb.setRating(Global.score_fuwu);
		mFoodRb.setRating(Global.score_kouwei);

		scrollView.scrollTo(0, 0);
		// Only the bottom pull is enabled; that gesture reaches onPullUpToRefresh, which loads the
		// next page.
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The page counter moves forward before the request; a failed request steps it
				// back.
				pageNum++;
				requestEva(pageNum);
			}

		});

		shopEvaluationAdapter = new ShopEvaluationAdapter(getActivity());
		mEvaluationLv.setAdapter(shopEvaluationAdapter);

		// A view built again for a kept page starts over from page 1.
		items.clear();
		pageNum = 1;
		requestEva(pageNum);
	}

	/**
	 * Sends shop_id and the page number as a JSON string; the parameter shadows the field, so the
	 * callbacks compute the rollback from the page that was actually requested.
	 */
	private void requestEva(int pageNum) {

		try {
			JSONObject obj = new JSONObject();
			obj.put("shop_id", shop_id);
			obj.put("page", pageNum);
			String str = obj.toString();
			ApiModule.apiService().requestNeedData("shop/comment", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str, new Callback<JHRepo>() {
				@Override
				public void success(JHRepo jhRepo, Response response) {
					// An error code of "0" means success; the page's items are appended after the
					// earlier pages, never replacing them.
					if(jhRepo.error.equals("0")){
						itemCount = jhRepo.data.items.size();
						for(int i=0;i<itemCount;i++){
							items.add(jhRepo.data.items.get(i));
						}
						Log.e("++++j+++", ""+itemCount);
						shopEvaluationAdapter.setItems(items);
						shopEvaluationAdapter.notifyDataSetChanged();
						scrollView.onRefreshComplete();	
					} else {
						// Any error code other than "0" is treated like a transport failure: the
						// counter goes back one page so the next pull asks for the same page
						// again.
						ShopEvaluationFragment.this.pageNum = pageNum - 1;
						scrollView.onRefreshComplete();
					}

				}

				@Override
				public void failure(RetrofitError error) {
					ShopEvaluationFragment.this.pageNum = pageNum - 1;
					scrollView.onRefreshComplete();
				}
			});
		} catch (JSONException e) {
			// If the JSON cannot be built, the trace is printed and no request is sent.
			e.printStackTrace();
		}
	}
}
