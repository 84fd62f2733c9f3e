/*
 * Shows a shop's review page: the praise share as a percentage, two rating bars read from Global,
 * and a review list filled page by page from the "shop/comment" endpoint. initView resets the list
 * to page 1 and sends the first request, and each pull-up at the end of the scroll view asks for
 * the next page. Successful replies append to the shared items list and hand it to the adapter.
 * Failed or rejected replies move pageNum back so that the same page is asked for again. shop_id
 * and praise come from the constructor or from the saved state.
 */
package com.raldebex.waimai.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.ShopEvaluationAdapter;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.widget.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShopEvaluationFragment extends Fragment {

    TextView mPercentTv;
    RatingBar mServerRb, mFoodRb;

    ListViewForScrollView mEvaluationLv;
    ShopEvaluationAdapter shopEvaluationAdapter;
    /**
     * itemCount holds only the size of the most recent page received, not the running total.
     */
    int shop_id, itemCount;
    String praise;
    TextView mTipsTv;
    PullToRefreshScrollView scrollView;
    /**
     * Number of the last page requested; it is moved back by one when that request does not
     * succeed.
     */
    int pageNum = 1;
    /**
     * Every review loaded so far, across all pages. The adapter is handed this same list after
     * each page arrives.
     */
    List<Data> items = new ArrayList<Data>();

    public ShopEvaluationFragment(int shop_id, String praise) {
        super();
        this.shop_id = shop_id;
        this.praise = praise;
    }

    public ShopEvaluationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The praise == null test means only a fragment made through the no-argument constructor
        // takes shop_id and praise from the saved state. A fragment built with arguments keeps its
        // own values.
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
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
        // praise must parse as a float. For example "0.95" gives Math.round(95.0f) = 95, which is
        // stored back as the float 95.0, so the label reads "95.0%".
        float praiseNum = Float.parseFloat(praise);
        praiseNum = Math.round(100 * praiseNum);
        mPercentTv.setText(praiseNum + "%");
        mTipsTv.setText(getString(R.string.评价总人数, Global.comments));
        mServerRb.setRating(Global.score_fuwu);
        mFoodRb.setRating(Global.score_kouwei);
        scrollView.scrollTo(0, 0);
        // Only pulling past the end triggers loading, which is why onPullDownToRefresh is left
        // empty.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // For example, after page 1 has loaded, a pull sets pageNum to 2 and requests page
                // 2.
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
     * The parameter shadows the field. The callbacks read the parameter for the page that was sent
     * and write the field through ShopEvaluationFragment.this.
     */
    private void requestEva(int pageNum) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("shop_id", shop_id);
            obj.put("page", pageNum);
            String jsonString = obj.toString();
            ApiModule.apiService().requestNeedData("shop/comment", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, jsonString, new Callback<JHRepo>() {
                @Override
                public void success(JHRepo jhRepo, Response response) {
                    if (jhRepo.error.equals("0")) {
                        itemCount = jhRepo.data.items.size();
                        // New reviews are added after those already held, so earlier pages stay in
                        // the list.
                        for (int i = 0; i < itemCount; i++) {
                            items.add(jhRepo.data.items.get(i));
                        }
                        Log.e("++++j+++", itemCount + "");
                        shopEvaluationAdapter.setItems(items);
                        shopEvaluationAdapter.notifyDataSetChanged();
                        // onRefreshComplete runs on every outcome, which ends the pull indicator
                        // so the view can be pulled again.
                        scrollView.onRefreshComplete();
                    } else {
                        // This undoes the increment made by the pull. For example, if the request
                        // for page 3 fails, the field goes back to 2 and the next pull requests
                        // page 3 again.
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
            e.printStackTrace();
        }
    }
}
