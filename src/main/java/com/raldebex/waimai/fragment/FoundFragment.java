/*
 * Builds the points-mall screen from three requests: banner adverts from adv/index, a grid of
 * category titles from mall/cate, and a pull-to-refresh grid of products from mall/product.
 * onCreateView sends the category and product requests before initView binds the views and
 * adapters, and their callbacks use those fields. The banner request starts from initView. Product
 * pages collect in items: a refresh clears them and a pull-up appends, and the page length decides
 * whether pull-up stays enabled. Clicks open the category list or product details, and the points
 * and record screens for a logged-in user, or the login screen otherwise.
 */
package com.raldebex.waimai.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.raldebex.waimai.R;
import com.raldebex.waimai.activity.IntegralActivity;
import com.raldebex.waimai.activity.LoginActivity;
import com.raldebex.waimai.activity.MallListActivity;
import com.raldebex.waimai.activity.ProductDetailsActivity;
import com.raldebex.waimai.activity.RecordActivity;
import com.raldebex.waimai.adapter.FindTitleAdapter;
import com.raldebex.waimai.adapter.GoodsAdapter;
import com.raldebex.waimai.model.AccountInfo;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.widget.GridViewForScrollView;
import com.raldebex.waimai.widget.Kanner;
import com.raldebex.waimai.widget.ProgressHUD;
import com.raldebex.waimai.widget.ViewPagerForViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 发现Fragment
 */
public class FoundFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {


     String TAG = "FoundFragment";
    private boolean isLoop = true;
    private String NEWGOODS__CATE_ID = "1";//上新
    private String BEAUTY__CATE_ID = "2";//美容
    private String FOODS__CATE_ID = "3";//美食
    private String DIGITAL__CATE_ID = "4";//数码
    private String HOUSEHOLD__CATE_ID = "5";//家务
    private String DRESS__CATE_ID = "6";//穿搭
    private String SPORTS__CATE_ID = "7";//运动
    private String All__CATE_ID = "0";//全部
    private String mCateId;
    private String mPage;
    private Context mContext;
    private TextView title_name;
    private ImageView mMyPoints;
    private ImageView mMyRecord;
    private GridViewForScrollView mTitleGv;
    private GridViewForScrollView mGoodsGv;
    private FindTitleAdapter mFindTitleAdapter;
    private LinearLayout mLLMypoint;
    private LinearLayout mLLMyRecord;
    private JHRepo mJHRepoCategory, mJHRepo;
    /**
     * An extra entry, titled with the "all" label, that is added to the end of the category list.
     * It is created in initView and reused on every category reply.
     */
    private Data GoodsData;
    /**
     * The category entry picked by the last title-grid click; it is written only for the first
     * seven positions.
     */
    private Data data;
    private ImageView mToCompleteBtn;
    private ImageView mTitleBack;
    ViewPagerForViewPager mPager;
    LinearLayout mPointGroup;
    protected int lastPosition;
    PullToRefreshScrollView scrollView;
    RelativeLayout no_network;
    TextView fresh;
    /**
     * The size of the most recent product page only.
     */
    int itemCount;
    GoodsAdapter adapter;
    ArrayList<ImageView> list;
    private Kanner kanner;
    private String api;


    /**
     * The product page last requested. Pull-down and the fresh link set it back to 1, and pull-up
     * increases it.
     */
    int pageNum = 1;

    /**
     * The products shown in the goods grid, in page order; goods-grid clicks index into this list.
     */
    List<Data> items = new ArrayList<>();

    /**
     * The categories from the last mall/cate reply plus the trailing "all" entry; the title grid's
     * positions index into this list.
     */
    List<Data> goodsitems = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_found, null);
        mContext = getActivity();
        // Retrofit delivers these callbacks later on the main thread, so initView below has bound
        // the views and adapters before a reply is handled.
        requestGoodsCategory("mall/cate");
        // Loads page 1 of all products (cate_id "0") as a refresh with network false, so the
        // scroll view is not forced visible.
        requestGoods("mall/product", "0", pageNum, true, false);
        initView(view, savedInstanceState);
        return view;

    }

    /**
     * Fetches the categories without a request body. On success the reply's list becomes
     * goodsitems, the shared GoodsData entry is appended, and the title adapter redraws. Failures
     * are ignored, so the grid keeps what it had.
     */
    private void requestGoodsCategory(String api) {


        ApiModule.apiService().requestData(api,
                Global.CUSTOM,
                Global.ANDROID,
                "1.0",
                Global.token,
                Global.city_id,
                new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        if (jhRepo.error.equals("0")) {
                            // The reply's own list is kept and then extended, so the appended
                            // entry lives in the same list the adapter shows.
                            goodsitems = jhRepo.data.items;
                            GoodsData.title = getString(R.string.全部);
                            goodsitems.add(GoodsData);
                            mFindTitleAdapter.setItems(goodsitems);
                            mFindTitleAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                }
        );
    }


    /**
     * Posts cate_id and page to the given api and merges the returned page into items. isRefresh
     * clears items first. network is true only from the fresh link; it makes the scroll view
     * visible again and hides the no-network panel.
     */
    private void requestGoods(String api, String cate_id, int page, final boolean isRefresh, final boolean network) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("cate_id", cate_id);
            // The page goes in as a JSON number, while cate_id is a string.
            obj.put("page", page);
            ProgressHUD.showLoadingMessage(getActivity(), getString(R.string.加载数据), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        ApiModule.apiService().requestNeedData(api,
                Global.CUSTOM,
                Global.ANDROID,
                "1.0",
                Global.token,
                Global.city_id,
                data,
                new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        ProgressHUD.dismiss();
                        if (jhRepo.error.equals("0")) {
                            // The count for this page only; e.g. a refresh returning 6 products
                            // leaves 6 in items, and a later pull-up returning 6 more makes 12.
                            itemCount = jhRepo.data.items.size();
                            if (isRefresh) {
                                items.clear();
                            }
                            if (network) {
                                scrollView.setVisibility(View.VISIBLE);
                                no_network.setVisibility(View.GONE);
                            }
                            for (int i = 0; i < itemCount; i++) {
                                items.add(jhRepo.data.items.get(i));
                            }
                            // A page shorter than Global.PAGESIZE is the last one, so pull-up
                            // paging is turned off. A full page turns it on for one more request.
                            if (itemCount != Global.PAGESIZE) {
                                scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                scrollView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                            scrollView.onRefreshComplete();
                        } else {
                            // Error replies keep the current items and only show a message.
                            ProgressHUD.showErrorMessage(getActivity(), getString(R.string.加载数据失败));
                            scrollView.onRefreshComplete();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ProgressHUD.dismiss();
                        scrollView.onRefreshComplete();
                        // A transport failure replaces the whole scroll view with the no-network
                        // panel; the fresh link then reloads the banner, the categories and page
                        // 1.
                        scrollView.setVisibility(View.GONE);
                        no_network.setVisibility(View.VISIBLE);
                    }
                });


    }

    /**
     * Binds the views, starts the banner request, creates both adapters and routes clicks through
     * this fragment. mTitleBack and mToCompleteBtn refer to the same title_back view, which is
     * hidden.
     */
    private void initView(View view, Bundle savedInstanceState) {
        title_name = (TextView) view.findViewById(R.id.title_name);
        kanner = (Kanner) view.findViewById(R.id.mall_kanner);
        resetPhotos();
        title_name.setText(R.string.积分商城);
        mTitleBack = (ImageView) view.findViewById(R.id.title_back);
        mTitleBack.setVisibility(View.GONE);
        mToCompleteBtn = (ImageView) view.findViewById(R.id.title_back);
        mMyPoints = (ImageView) view.findViewById(R.id.ib_find_points);
        mMyRecord = (ImageView) view.findViewById(R.id.ib_find_record);
        mTitleGv = (GridViewForScrollView) view.findViewById(R.id.find_title_gv);
        mGoodsGv = (GridViewForScrollView) view.findViewById(R.id.find_goods_gv);
        mLLMypoint = (LinearLayout) view.findViewById(R.id.ll_my_point);
        mLLMyRecord = (LinearLayout) view.findViewById(R.id.ll_my_record);
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.find_scroll);
        // Created here, after onCreateView has sent the category request, and before that reply is
        // handled.
        GoodsData = new Data();
        no_network = (RelativeLayout) view.findViewById(R.id.no_network);
        fresh = (TextView) view.findViewById(R.id.fresh);
        fresh.setOnClickListener(this);
        no_network.setVisibility(View.GONE);
        mToCompleteBtn.setOnClickListener(this);
        // Both grids share this fragment's onItemClick, which tells them apart by the parent's id.
        mTitleGv.setOnItemClickListener(this);
        mGoodsGv.setOnItemClickListener(this);
        mLLMypoint.setOnClickListener(this);
        mLLMyRecord.setOnClickListener(this);
        mFindTitleAdapter = new FindTitleAdapter(mContext);
        mTitleGv.setAdapter(mFindTitleAdapter);
        adapter = new GoodsAdapter(mContext);
        mGoodsGv.setAdapter(adapter);


        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-down restarts at page 1 of all products. It passes network false, so it
                // does not hide the no-network panel.
                pageNum = 1;
                requestGoods("mall/product", "0", pageNum, true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Pull-up appends the next page of all products, again with network false.
                pageNum++;
                requestGoods("mall/product", "0", pageNum, false, false);
            }
        });
    }


    /**
     * Loads the banner adverts with an empty JSON body. Each advert's thumb becomes an image URL
     * under a fixed attachment path, and its link is stored at the same index. The photos and
     * links arrays reach the banner in matching order.
     */
    private void resetPhotos() {
        JSONObject obj = new JSONObject();
        String data = obj.toString();
        ApiModule.apiService().requestNeedData("adv/index",
                Global.CUSTOM,
                Global.ANDROID,
                "1.0",
                Global.token,
                Global.city_id,
                data,
                new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        if (jhRepo.error.equals("0")) {
                            List<Data> advItems = new ArrayList<>();
                            advItems = jhRepo.data.items;
                            Log.d("123123",""+advItems.size());
                            String[] photos = new String[advItems.size()];
                            String[] links = new String[advItems.size()];
                            for (int i = 0; i < advItems.size(); i++) {
                                photos[i] = "http://www.shop.example/attachs/"+advItems.get(i).thumb;
                                links[i] = advItems.get(i).link;
                            }
                            int[] banners = {R.mipmap.icon_banner};
                            // 没有广告时显示本地默认图片
                            if(photos.length==0){
                                kanner.setImagesRes(banners);
                            }else{
                                kanner.setImagesUrl(photos);
                                kanner.setOnViewClickListener(links);
                            }
                        } else {
                            // Error replies show the server's message; transport failures are
                            // ignored, so the banner stays as it was.
                            Toast.makeText(getContext(), jhRepo.message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fresh:
                pageNum = 1;
                resetPhotos();
                requestGoodsCategory("mall/cate");
                requestGoods("mall/product", "0", pageNum, true, true);
                break;

            case R.id.ll_my_point:
                if (!AccountInfo.getInstance().isLogin()) {
                    getLogin();
                    return;
                }
                Intent intent = new Intent(mContext, IntegralActivity.class);
                startActivity(intent);
                break;

            case R.id.ll_my_record:
                if (!AccountInfo.getInstance().isLogin()) {
                    getLogin();
                    return;
                }
                Intent intent1 = new Intent(mContext, RecordActivity.class);
                startActivity(intent1);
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

            if (position == goodsitems.size() - 1) {
                Intent allIntent = new Intent(mContext, MallListActivity.class);
                allIntent.putExtra("cate_id", All__CATE_ID);
                startActivity(allIntent);
            } else {
                Intent cateIntent = new Intent(mContext, MallListActivity.class);
                cateIntent.putExtra("cate_id", "" + goodsitems.get(position).cate_id);
                startActivity(cateIntent);
            }
        }

        if (parent.getId() == R.id.find_goods_gv) {
                Data data = items.get(position);
            Intent intent = new Intent(mContext, ProductDetailsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("data", data);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
