/*
 * Shows a pull-to-refresh grid of mall products for one category and opens a product's detail
 * screen on tap. Every load posts a JSON body of cate_id and page to the mall/product endpoint,
 * and the asynchronous callback fills the shared items list, hands it to MallListAdapter and
 * notifies it. Pulling down resets pageNum to 1 and replaces the list, while pulling up increments
 * pageNum and appends. A category picked in PullDownActivity comes back through onActivityResult,
 * which reloads page 1 of that category. A failed load hides the grid and shows the no-network
 * panel, whose refresh text retries.
 */
package com.raldebex.waimai.activity;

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
import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.MallListAdapter;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.model.DataInfos;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MallListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context mContext;
    private ImageView mListBack, mListMore;
    private PullToRefreshGridView mListGoods;
    /**
     * mCateID is overwritten from the cate_id extra in initView and again in onActivityResult, so
     * the initial value only lasts until then.
     */
    private String mCateID = "10", mPage = "1000";
    private MallListAdapter mMallListAdater;
    /**
     * Must match the code checked in onActivityResult; any other request code, or a result other
     * than RESULT_OK, is ignored there.
     */
    private int REQUEST_CODE = 50;
    private JHRepo mJHRepoCategory;
    RelativeLayout no_network;
    TextView fresh;
    /**
     * Size of the most recently loaded page, compared against Global.PAGESIZE to decide whether
     * more pages may follow.
     */
    int itemCount;
    /**
     * Page to request next, starting at 1; pull-down and category switches reset it to 1, and
     * pull-up increments it before loading.
     */
    int pageNum = 1;
    /**
     * Rows accumulated across loaded pages; this list is handed to the adapter and indexed by
     * onItemClick, so it has to stay in step with what the grid shows.
     */
    List<Data> items = new ArrayList<Data>();
    List<Data> switchItems = new ArrayList<Data>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_list);
        initView();
    }

    private void initView() {
        mContext = this;
        mListBack = (ImageView) findViewById(R.id.list_back);
        mListMore = (ImageView) findViewById(R.id.list_more);
        mListGoods = (PullToRefreshGridView) findViewById(R.id.mall_list_gv);
        mListBack.setOnClickListener(this);
        mListMore.setOnClickListener(this);

        no_network = (RelativeLayout) findViewById(R.id.no_network);
        fresh = (TextView) findViewById(R.id.fresh);
        fresh.setOnClickListener(this);
        no_network.setVisibility(View.GONE);
        // A missing extra yields null, and JSONObject.put with a null value leaves cate_id out of
        // the request body.
        mCateID = getIntent().getStringExtra("cate_id");
        // The request is asynchronous, so the adapter created on the next lines exists by the time
        // the callback uses it.
        updateGoods("mall/product", mCateID, pageNum + "", true, false);
        mMallListAdater = new MallListAdapter(mContext);
        mListGoods.setAdapter(mMallListAdater);
        mListGoods.setOnItemClickListener(this);

        mListGoods.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                String label = DateUtils.formatDateTime(MallListActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Re-enables pull-up, which updateGoods switches off after a short page.
                mListGoods.setMode(PullToRefreshBase.Mode.BOTH);
                pageNum = 1;
                updateGoods("mall/product", mCateID, pageNum + "", true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Advanced before the request, so after page 1 the next pull asks for page 2;
                // isRefresh false makes the callback append rather than replace.
                pageNum++;

                updateGoods("mall/product", mCateID, pageNum + "", false, false);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                mCateID = data.getStringExtra("cate_id");
                // Passes the literal page "1"; switchGoodsCategory then resets pageNum and items
                // to match.
                switchGoodsCategory("mall/product", mCateID, "1");
            }
        }
    }

    /**
     * Loads page 1 of the chosen category, replaces items with that page and resets pageNum to 1
     * so later pages append to the new category.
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

        ApiModule.apiService().requestNeedData(api,
                Global.CUSTOM,
                Global.ANDROID,
                "1.0",
                Global.token,
                Global.city_id, str, new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        // Only a null body is rejected here; unlike updateGoods, the callback does
                        // not look at jhRepo.error and shows no progress HUD.
                        if (jhRepo != null) {
                            mJHRepoCategory = jhRepo;
                            DataInfos data = jhRepo.data;
                            switchItems = data.items;
                            pageNum = 1;
                            // Cleared and refilled instead of reassigned, so the same list object
                            // keeps serving the adapter and onItemClick.
                            items.clear();
                            items.addAll(switchItems);
                            mMallListAdater.setItemsData(items);
                            mMallListAdater.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Toast.makeText(MallListActivity.this.mContext, error.toString(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void updateGoods(String api, String cateId, String mPage, final boolean isRefresh, final boolean network) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cate_id", cateId);
            obj.put("page", mPage);
            // The HUD is shown for every load, including pull gestures, and each callback
            // dismisses it first.
            ProgressHUD.showLoadingMessage(this, getString(R.string.正在加载), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = obj.toString();
        ApiModule.apiService().requestNeedData(api,
                Global.CUSTOM,
                Global.ANDROID,
                "1.0",
                Global.token,
                Global.city_id, str, new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        ProgressHUD.dismiss();
                        // An error value of "0" marks success; any other value shows an error HUD
                        // and leaves items unchanged.
                        if (jhRepo.error.equals("0")) {

                            itemCount = jhRepo.data.items.size();

                            // Initial, pull-down and retry loads replace the list; pull-up loads
                            // append to it.
                            if (isRefresh)
                                items.clear();
                            // Only the retry in onClick passes network true, undoing the view
                            // switch made by failure().
                            if (network) {
                                mListGoods.setVisibility(View.VISIBLE);
                                no_network.setVisibility(View.GONE);
                            }
                            for (int i = 0; i < itemCount; i++)
                                items.add(jhRepo.data.items.get(i));

                            // A page whose size differs from Global.PAGESIZE is treated as the
                            // last one, so the mode drops to PULL_FROM_START and only pull-down
                            // remains until onPullDownToRefresh restores BOTH. A full page keeps
                            // the current mode.
                            if (itemCount != Global.PAGESIZE) {
                                mListGoods.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }

                            mMallListAdater.setItemsData(items);
                            mMallListAdater.notifyDataSetChanged();
                            // Releases the pull indicator. The error branch releases it as well.
                            mListGoods.onRefreshComplete();

                        } else {
                            ProgressHUD.showErrorMessage(MallListActivity.this, getString(R.string.加载数据失败));
                            mListGoods.onRefreshComplete();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ProgressHUD.dismiss();
                        // Swaps the grid for the no-network panel; its fresh view calls
                        // updateGoods again.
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
                Intent intent = new Intent(this, PullDownActivity.class);
                // The chosen category returns through onActivityResult under REQUEST_CODE.
                startActivityForResult(intent, REQUEST_CODE);
                break;

            case R.id.fresh:
                // Reloads the current pageNum with isRefresh true, so the grid is replaced by that
                // single page rather than by pages 1 through pageNum.
                updateGoods("mall/product", mCateID, pageNum + "", true, true);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes items directly, and the chosen Data row travels as a Serializable under
        // the key data.
        Data data = items.get(position);
        Intent intent = new Intent(mContext, ProductDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", data);
        intent.putExtras(bundle);
        startActivity(intent);
    }
}
