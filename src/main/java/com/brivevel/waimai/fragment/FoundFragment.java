/*
 * Builds the points-mall screen: a banner carousel from "adv/index", a grid of category titles
 * from "mall/cate" with an extra "all" entry appended last, and a pull-to-refresh grid of products
 * from "mall/product" for category "0". onCreateView starts the category and product requests
 * before initView creates the adapters and views, so their callbacks depend on being delivered
 * after initView has returned. Tapping a title opens a category list, and tapping a product opens
 * its details. The point and record entries open their screens only when logged in, and otherwise
 * open the login screen. The fresh text on the no-network panel retries the category and product
 * loads together.
 */
package com.brivevel.waimai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.brivevel.waimai.R;
import com.brivevel.waimai.activity.IntegralActivity;
import com.brivevel.waimai.activity.LoginActivity;
import com.brivevel.waimai.activity.MallListActivity;
import com.brivevel.waimai.activity.ProductDetailsActivity;
import com.brivevel.waimai.activity.RecordActivity;
import com.brivevel.waimai.adapter.FindTitleAdapter;
import com.brivevel.waimai.adapter.GoodsAdapter;
import com.brivevel.waimai.model.AccountInfo;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.widget.GridViewForScrollView;
import com.brivevel.waimai.widget.Kanner;
import com.brivevel.waimai.widget.ProgressHUD;
import com.brivevel.waimai.widget.ViewPagerForViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FoundFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Kanner kanner;
    private TextView title_name;

    private ImageView mTitleBack;
    private ImageView mToCompleteBtn;
    /**
     * 标题布局
     */
    private GridViewForScrollView mTitleGv;
    /**
     * 标题title适配器
     */
    private FindTitleAdapter mFindTitleAdapter;
    private ImageView mMyPoints;
    private ImageView mMyRecord;
    private LinearLayout mLLMypoint;
    private LinearLayout mLLMyRecord;
    GoodsAdapter adapter;
    private GridViewForScrollView mGoodsGv;
    private Context mContext;
    private String mCateId;
    private String mPage;
    private JHRepo mJHRepo;
    private JHRepo mJHRepoCategory;
    private Data data;
    private Data GoodsData;
    PullToRefreshScrollView scrollView;
    RelativeLayout no_network;
    TextView fresh;
    private String api;
    String TAG = "FoundFragment";
    // 装载小圆点的LinearLayout
    LinearLayout mPointGroup;
    ViewPagerForViewPager mPager;

    // 用于装载Imageviews的集合
    ArrayList<ImageView> list;

    // 保存滑动到当前位置前的一个位置
    protected int lastPosition;
    // 添加循环滚动效果
    private boolean isLoop = true;

    // 商品分类id
    private String NEWGOODS__CATE_ID = "1";
    private String BEAUTY__CATE_ID = "2";
    private String FOODS__CATE_ID = "3";
    private String DIGITAL__CATE_ID = "4";
    private String HOUSEHOLD__CATE_ID = "5";
    private String DRESS__CATE_ID = "6";
    private String SPORTS__CATE_ID = "7";
    private String All__CATE_ID = "0";

    /**
     * Product page last asked for; pull-down and the retry set it back to 1, and pull-up
     * increments it before requesting.
     */
    int pageNum = 1;
    /**
     * Products from every page loaded since the last refresh; the product grid's adapter and its
     * clicks both read this list.
     */
    List<Data> items = new ArrayList<>();
    /**
     * Replaced by the server's category list on each successful category reply, with GoodsData
     * added as the last element.
     */
    List<Data> goodsitems = new ArrayList<>();
    int itemCount;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_found, null);
        mContext = getActivity();
        requestGoodsCategory("mall/cate");
        requestGoods("mall/product", "0", pageNum, true, false);
        initView(view, savedInstanceState);
        return view;
    }

    /**
     * On success, the server list becomes goodsitems, and the shared GoodsData, titled with the
     * "all" string, is appended. The last position is therefore the "all" entry. A failure or
     * non-zero error leaves the title grid as it was.
     */
    private void requestGoodsCategory(String api) {
        ApiModule.apiService().requestData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                if (jhRepo.error.equals("0")) {
                    goodsitems = jhRepo.data.items;
                    GoodsData.title = FoundFragment.this.getString(R.string.全部);
                    goodsitems.add(GoodsData);
                    mFindTitleAdapter.setItems(goodsitems);
                    mFindTitleAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * Sends {"cate_id":..., "page":n} with the page as a JSON number. The loading HUD is shown
     * inside the try, so a JSONException skips the HUD but the request still goes out with
     * whatever was put. Of the callers, only the retry from the no-network panel passes network as
     * true.
     */
    private void requestGoods(String api, String cate_id, int page, final boolean isRefresh, final boolean network) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cate_id", cate_id);
            obj.put("page", page);
            ProgressHUD.showLoadingMessage(getActivity(), getString(R.string.加载数据), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String params = obj.toString();
        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, params, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                ProgressHUD.dismiss();
                if (jhRepo.error.equals("0")) {
                    itemCount = jhRepo.data.items.size();
                    if (isRefresh) {
                        items.clear();
                    }
                    if (network == true) {
                        scrollView.setVisibility(View.VISIBLE);
                        no_network.setVisibility(View.GONE);
                    }
                    for (int i = 0; i < itemCount; i++) {
                        items.add(jhRepo.data.items.get(i));
                    }
                    // A full page re-enables pull-up with BOTH; any other size is treated as the
                    // last page and leaves only pull-down.
                    if (itemCount != Global.PAGESIZE) {
                        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    // Call onRefreshComplete when the list has been refreshed.
                    scrollView.onRefreshComplete();
                } else {
                    ProgressHUD.showErrorMessage(getActivity(), getString(R.string.加载数据失败));
                    scrollView.onRefreshComplete();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ProgressHUD.dismiss();
                scrollView.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
                scrollView.onRefreshComplete();
            }
        });
    }

    private void initView(View view, Bundle savedInstanceState) {
        title_name = (TextView) view.findViewById(R.id.title_name);
        kanner = (Kanner) view.findViewById(R.id.mall_kanner);
        // The banner request starts here, right after kanner is found, because its callback writes
        // to kanner.
        resetPhotos();
        title_name.setText(R.string.积分商城);
        mTitleBack = (ImageView) view.findViewById(R.id.title_back);
        mTitleBack.setVisibility(View.GONE);
        // Uses the same view id as mTitleBack, so both fields refer to the hidden back button.
        mToCompleteBtn = (ImageView) view.findViewById(R.id.title_back);
        mMyPoints = (ImageView) view.findViewById(R.id.ib_find_points);
        mMyRecord = (ImageView) view.findViewById(R.id.ib_find_record);
        mTitleGv = (GridViewForScrollView) view.findViewById(R.id.find_title_gv);
        mGoodsGv = (GridViewForScrollView) view.findViewById(R.id.find_goods_gv);
        mLLMypoint = (LinearLayout) view.findViewById(R.id.ll_my_point);
        mLLMyRecord = (LinearLayout) view.findViewById(R.id.ll_my_record);
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.find_scroll);
        // GoodsData must exist before the category reply arrives, since that callback sets its
        // title and appends it.
        GoodsData = new Data();

        no_network = (RelativeLayout) view.findViewById(R.id.no_network);
        fresh = (TextView) view.findViewById(R.id.fresh);
        fresh.setOnClickListener(this);
        no_network.setVisibility(View.GONE);

        mToCompleteBtn.setOnClickListener(this);
        mTitleGv.setOnItemClickListener(this);
        mGoodsGv.setOnItemClickListener(this);
        mLLMypoint.setOnClickListener(this);
        mLLMyRecord.setOnClickListener(this);
        //标题


        mFindTitleAdapter = new FindTitleAdapter(mContext);
        mTitleGv.setAdapter(mFindTitleAdapter);

        //商品
        adapter = new GoodsAdapter(mContext);
        mGoodsGv.setAdapter(adapter);

        //下拉刷新上拉加载
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down reloads only page 1 of category "0", replacing items; categories and
                // banners are not reloaded here.
                pageNum = 1;
                requestGoods("mall/product", "0", pageNum, true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                pageNum++;
                requestGoods("mall/product", "0", pageNum, false, false);
            }
        });
    }

    /**
     * 刷新轮播图片
     */
    private void resetPhotos() {

        JSONObject obj = new JSONObject();
        String params = obj.toString();
        ApiModule.apiService().requestNeedData("adv/index", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, params, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                if (jhRepo.error.equals("0")) {
                    List<Data> photo = new ArrayList<Data>();
                    photo = jhRepo.data.items;
                    Log.d("123123", photo.size() + "");
                    String[] photos = new String[photo.size()];
                    for (int i = 0; i < photo.size(); i++) {
                        photos[i] = "http://images.example/attachs/" + photo.get(i).thumb;
                    }
                    int[] banners = {R.mipmap.icon_banner};
                    if (photos.length == 0) {
                        kanner.setImagesRes(banners);
                    } else {
                        kanner.setImagesUrl(photos);
                    }
                } else {
                    Toast.makeText(getContext(), jhRepo.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry reloads categories and page 1 of products; passing network as true lets
            // the product reply show the scroll view again.
            case R.id.fresh:
                pageNum = 1;
                requestGoodsCategory("mall/cate");
                requestGoods("mall/product", "0", pageNum, true, true);
                break;
            // Both entries check login when tapped, and open LoginActivity instead of their screen
            // when no one is logged in.
            case R.id.ll_my_point:
                if (AccountInfo.getInstance().isLogin()) {
                    Intent intent = new Intent(mContext, IntegralActivity.class);
                    startActivity(intent);
                } else {
                    getLogin();
                }
                break;
            case R.id.ll_my_record:
                if (!AccountInfo.getInstance().isLogin()) {
                    getLogin();
                } else {
                    Intent intent = new Intent(mContext, RecordActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    private void getLogin() {
        Intent i = new Intent(getActivity(), LoginActivity.class);
        startActivity(i);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.find_title_gv) {
            if (position < 7) {
                data = goodsitems.get(position);
            }
            // The last title is the appended "all" entry and opens the list with cate_id "0".
            // Example: 4 server categories make 5 titles, so position 4 opens "all" and positions
            // 0–3 send their own cate_id.
            if (position == goodsitems.size() - 1) {
                Intent allIntent = new Intent(mContext, MallListActivity.class);
                allIntent.putExtra("cate_id", All__CATE_ID);
                startActivity(allIntent);
            } else {
                Intent cateIntent = new Intent(mContext, MallListActivity.class);
                cateIntent.putExtra("cate_id", goodsitems.get(position).cate_id + "");
                startActivity(cateIntent);
            }
        }
        if (parent.getId() == R.id.find_goods_gv) {
            // The product at this grid position is passed whole as a Serializable extra under
            // "data".
            Data data = items.get(position);
            Intent intent = new Intent(mContext, ProductDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", data);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
