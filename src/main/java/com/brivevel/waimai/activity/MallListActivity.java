/*
 * Shows a pull-to-refresh grid of mall products for one category and opens a product's details
 * when one is tapped. initView reads the category from the launching intent and loads page 1.
 * Pull-down reloads page 1, and pull-up requests the next page and appends it; both go through
 * updateGoods, which fills the shared items list and hands it to MallListAdapter. Picking another
 * category in PullDownActivity comes back through onActivityResult, which replaces the list via
 * switchGoodsCategory. A failed load swaps the grid for a no-network panel whose fresh button
 * retries the current page.
 */
package com.brivevel.waimai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.MallListAdapter;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.DataInfos;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MallListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private Context mContext;
    private ImageView mListBack, mListMore;
    private PullToRefreshGridView mListGoods;
    private MallListAdapter mMallListAdater;
    /**
     * Category sent as cate_id on every request; initView replaces it with the launching intent's
     * extra, and the PullDownActivity result replaces it again.
     */
    private String mCateID = "10";
    private String mPage = "1000";
    private JHRepo mJHRepoCategory;
    /**
     * Marks the PullDownActivity launch so that onActivityResult acts only on that result.
     */
    private int REQUEST_CODE = 50;

    /**
     * Last page requested. Pull-up increments it before the call, so after a failed load it still
     * names the page that the fresh button retries.
     */
    int pageNum = 1;
    /**
     * Size of the last page returned, compared with Global.PAGESIZE to decide whether pull-up
     * stays enabled.
     */
    int itemCount;

    /**
     * Backs the adapter and the onItemClick positions; it is cleared only when a load is a
     * refresh, so otherwise pages accumulate.
     */
    List<Data> items = new ArrayList<>();
    List<Data> switchItems = new ArrayList<>();

    /**
     * Panel shown in place of the grid after a network failure; it is hidden at start.
     */
    RelativeLayout no_network;
    TextView fresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_list);

        initView();
    }

    private void initView() {
        mContext = MallListActivity.this;

        mListBack = (ImageView) findViewById(R.id.list_back);
        mListMore = (ImageView) findViewById(R.id.list_more);
        mListGoods = (PullToRefreshGridView) findViewById(R.id.mall_list_gv);

        mListBack.setOnClickListener(this);
        mListMore.setOnClickListener(this);

        no_network = (RelativeLayout) findViewById(R.id.no_network);
        fresh = (TextView) findViewById(R.id.fresh);
        fresh.setOnClickListener(this);

        no_network.setVisibility(View.GONE);

        mCateID = getIntent().getStringExtra("cate_id");

        // The request is asynchronous, and its callback uses mMallListAdater, which is assigned a
        // few lines below.
        updateGoods("mall/product", mCateID, pageNum + "", true, false);

        mMallListAdater = new MallListAdapter(mContext);

        mListGoods.setAdapter(mMallListAdater);

        mListGoods.setOnItemClickListener(this);

        mListGoods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = DateUtils.formatDateTime(
                        MallListActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Restores pull-up paging, which updateGoods switches off after a page whose size
                // differs from Global.PAGESIZE.
                mListGoods.setMode(PullToRefreshBase.Mode.BOTH);
                pageNum = 1;
                // isRefresh is true, so items is cleared and page 1 replaces the list instead of
                // being appended.
                updateGoods("mall/product", mCateID, pageNum + "", true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Example: with pages 1 and 2 loaded, pull-up sends page 3 and appends its items
                // after the existing ones.
                pageNum++;
                updateGoods("mall/product", mCateID, pageNum + "", false, false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on an OK result from the PullDownActivity launch that carries data; any other
        // result leaves the list and category unchanged.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                mCateID = data.getStringExtra("cate_id");
                pageNum = 1;
                // Paging restarts for the new category, so a later pull-up asks for page 2 of it.
                mListGoods.setMode(PullToRefreshBase.Mode.BOTH);
                switchGoodsCategory("mall/product", mCateID, "1");
            }
        }
    }

    /**
     * 用于下拉后切换商品分类时的商品请求
     */
    private void switchGoodsCategory(String api, String cateId, String mPage) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("cate_id", cateId);
            obj.put("page", mPage);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String str = obj.toString();

        ApiModule
                .apiService()
                .requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token,
                        Global.city_id, str, new Callback<JHRepo>() {

                            @Override
                            public void success(JHRepo jhRepo, Response response) {
                                // Only a null body is checked. The error field is not read, and no
                                // loading indicator or refresh completion is involved here.
                                if (jhRepo != null) {
                                    mJHRepoCategory = jhRepo;
                                    DataInfos data = jhRepo.data;

                                    // items and switchItems both become the list returned in the
                                    // response, so later pull-ups append into that same list and
                                    // refreshes clear it.
                                    items = switchItems = data.items;

                                    mMallListAdater.setItemsData(switchItems);
                                    mMallListAdater.notifyDataSetChanged();

                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Toast.makeText(mContext, error.toString(), Toast.LENGTH_LONG).show();
                            }
                        });
    }

    /**
     * 数据请求
     */
    private void updateGoods(String api, String custome, String page, final boolean isRefresh, final boolean network) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("cate_id", custome);
            obj.put("page", page);

            // The loading indicator is dismissed at the start of both callbacks.
            ProgressHUD.showLoadingMessage(this, getString(R.string.正在加载), false);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String str = obj.toString();

        ApiModule
                .apiService()
                .requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token,
                        Global.city_id, str, new Callback<JHRepo>() {

                            @Override
                            public void success(JHRepo jhRepo, Response response) {

                                ProgressHUD.dismiss();


                                // An error value of "0" means success. Any other value shows
                                // the failure message and ends the refresh animation.
                                if (jhRepo.error.equals("0")) {

                                    itemCount = jhRepo.data.items.size();//当前返回的item数量
                                    if (isRefresh) {
                                        items.clear();
                                    }
                                    // network is true only for the fresh-button retry, which must
                                    // bring the grid back after a failure hid it.
                                    if (network) {
                                        mListGoods.setVisibility(View.VISIBLE);
                                        no_network.setVisibility(View.GONE);
                                    }

                                    // Appends in server order, so new items land after those
                                    // already loaded unless isRefresh cleared the list.
                                    for (int i = 0; i < itemCount; i++) {
                                        items.add(jhRepo.data.items.get(i));
                                    }

                                    // A page whose size differs from Global.PAGESIZE is taken as
                                    // the last one; only pull-down stays enabled until a refresh
                                    // or category switch sets BOTH again.
                                    if (itemCount != Global.PAGESIZE) {
                                        mListGoods.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    }

                                    mMallListAdater.setItemsData(items);
                                    mMallListAdater.notifyDataSetChanged();

                                    // Ends the pull animation in both the refresh and load-more
                                    // cases.
                                    mListGoods.onRefreshComplete();

                                } else {

                                    ProgressHUD.showErrorMessage(MallListActivity.this, getString(R.string.加载数据失败));
                                    mListGoods.onRefreshComplete();
                                }

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                ProgressHUD.dismiss();
                                // pageNum is left as it was, so the fresh button retries the same
                                // page.
                                mListGoods.setVisibility(View.GONE);
                                no_network.setVisibility(View.VISIBLE);
                            }
                        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_back:
                finish();
                break;
            case R.id.list_more:
                // The chosen category comes back through onActivityResult under REQUEST_CODE.
                Intent intent = new Intent(MallListActivity.this, PullDownActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.fresh:
                // Retries the current pageNum; page 1 is a refresh, later pages are appended. network
                // true switches the views back.
                updateGoods("mall/product", mCateID, pageNum + "", pageNum == 1, true);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes items directly, which is the same list that was handed to the adapter.
        Data data = items.get(position);

        Intent intent = new Intent(mContext, ProductDetailsActivity.class);
        Bundle bundle = new Bundle();
        // The whole Data object travels as a Serializable extra under the key data.
        bundle.putSerializable("data", data);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
