/*
 * Shows a paged, pull-to-refresh list of shops for one category, with three filter bars (type,
 * sort, screen) that each open DropListActivity and read the choice back from Global.shop in
 * onActivityResult. All request parameters live in one ShopInfos object, which is turned into the
 * JSON string data whenever the page or a filter changes, and requestShop sends that string and
 * fills items for the adapter. Before each requestShop call, the page must be set and data
 * rebuilt, usually through requestData. Tapping a shop copies its details into Global fields and
 * opens ShopActivity.
 */
package com.raldebex.waimai.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.ShopsAdapter;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.model.ShopInfos;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Screen for one shop category; it handles its own clicks and list item taps.
 */
public class ShopTypeActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    LinearLayout mTypeLl,mSortLl,mScreenLl;
    TextView mTypeTv,mSortTv,mScreenTv;
    ImageView mTypeIv,mSortIv,mScreenIv;
    PullToRefreshListView mListView;
    private ImageView mBackIv;
    private TextView mTitleTv;
    LinearLayout mNetWork;
    String title;//页面传过来的分类名称
    /**
     * Backing list handed to the adapter; a refresh clears it and a load-more appends to it.
     */
    List<Data> items = new ArrayList<Data>();
    ShopsAdapter shopsAdapter;
    /**
     * Page the list is showing; a failed load-more steps it back by one.
     */
    int pageNum=1;
    int cate_id;//分类 id
    /**
     * Single parameter object whose fields build up across filter changes, so changing the sort
     * keeps the current category and screen options.
     */
    ShopInfos shopsInfos;
    /**
     * JSON copy of shopsInfos; it goes stale until rebuilt, and requestShop sends whatever string
     * it is given.
     */
    String data;
    Gson gson;
    ProgressDialog progressDialog;
    RelativeLayout no_network;
    TextView fresh;
    /**
     * Item count of the last successful response, compared with Global.PAGESIZE to decide whether
     * pull-up stays on.
     */
    int j;//为了能获得当前页面的条数是否大于pageSize，在数情况下显示到底了
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_type);
        initView();
    }

    private void initView() {

        //筛选布局
        mTypeLl=(LinearLayout)findViewById(R.id.shop_type_type);
        mSortLl=(LinearLayout)findViewById(R.id.shop_type_sort);
        mScreenLl=(LinearLayout)findViewById(R.id.shop_type_screen);

        //筛选文本控件
        mTypeTv=(TextView)findViewById(R.id.shop_type_type_txt);
        mSortTv=(TextView)findViewById(R.id.shop_type_sort_txt);
        mScreenTv=(TextView)findViewById(R.id.shop_type_screen_txt);

        //筛选图片控件
        mTypeIv=(ImageView)findViewById(R.id.shop_type_type_pic);
        mSortIv=(ImageView)findViewById(R.id.shop_type_sort_pic);
        mScreenIv=(ImageView)findViewById(R.id.shop_type_screen_pic);

        //商铺列表
        mListView=(PullToRefreshListView)findViewById(R.id.shop_type_listview);

        //网络加载图
        mNetWork=(LinearLayout)findViewById(R.id.network);

        no_network=(RelativeLayout)findViewById(R.id.no_network);
        fresh=(TextView)findViewById(R.id.fresh);
        fresh.setOnClickListener(this);
        no_network.setVisibility(View.GONE);

        mBackIv=(ImageView)findViewById(R.id.title_back);
        mTitleTv=(TextView)findViewById(R.id.title_name);

        Intent i=getIntent();
        // The launching intent must carry extras holding "title" and "cate_id".
        title=i.getExtras().getString("title");
        cate_id=i.getExtras().getInt("cate_id");

        mTitleTv.setText(R.string.商铺列表);
        mTypeTv.setText(title);
        mTypeTv.setTextColor(getResources().getColor(R.color.black));
        mTypeIv.setImageResource(R.mipmap.icon_arrow_black_down);

        mBackIv.setOnClickListener(this);

        shopsAdapter = new ShopsAdapter(this);
        mListView.setAdapter(shopsAdapter);
        mListView.setOnItemClickListener(this);
        // Pull-down reloads from page 1; pull-up asks for the next page.
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(ShopTypeActivity.this,System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

                // 显示最后一次更新时间
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                //下拉刷新的页面
                pageNum=1;
                requestData(pageNum);
                //请求网络数据
                requestShop(data, true, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // If this page fails, the callbacks set pageNum back, so after page 2, a failed
                // pull-up for 3 leaves 2 and the next pull-up asks for 3 again.
                pageNum += 1;
                requestData(pageNum);
                requestShop(data,false,false);
            }
        });

        shopsInfos=new ShopInfos();
        gson=new Gson();
        // First request: page 1, coordinates from Global copied as strings, and the category from
        // the intent.
        shopsInfos.page=1;
        shopsInfos.lat=""+Global.lat;
        shopsInfos.lng=""+Global.lng;

        shopsInfos.cate_id=cate_id;
        data=gson.toJson(shopsInfos);

        mTypeLl.setOnClickListener(this);
        mSortLl.setOnClickListener(this);
        mScreenLl.setOnClickListener(this);
        // isRefresh is true so the first load replaces the empty list.
        requestShop(data, true, false);
    }

    /**
     * Keeps shopsInfos.page and data in step with the page passed in.
     */
    private void requestData(int pager) {
        //更新页码并重新生成请求参数
            shopsInfos.page = pager;
            data = gson.toJson(shopsInfos);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Label that the drop list returns to say which filter bar it belonged to.
        String label=intent.getStringExtra("label");

        // Screen results are checked first, whatever the request code; all five screen options are
        // copied and the list reloads from page 1.
        if(!Utils.isEmpty(Global.shop.type)&&Global.shop.type.equals("screen")){
            mScreenTv.setText(title);
            shopsInfos.pei_type=Global.shop.pei_type;
            shopsInfos.youhui_first=Global.shop.youhui_first;
            shopsInfos.youhui_order=Global.shop.youhui_order;
            shopsInfos.page=1;
            shopsInfos.is_new=Global.shop.is_new;
            shopsInfos.online_pay=Global.shop.online_pay;
            data=gson.toJson(shopsInfos);
            showPress(Global.shop.type,"");
            requestShop(data, true, false);
        }else if(requestCode==0&&!Global.shop.title.equals("")){

            if(!Utils.isEmpty(Global.shop.type)){
                if (Global.shop.type.equals("type")) {
                    mTypeTv.setText(Global.shop.title);
                    title=Global.shop.title;
                    showPress("type",Global.shop.title);
                    // Reloads only when the category really changed; picking the same category
                    // just restores the bar's styling.
                    if(shopsInfos.cate_id!=Global.shop.cate_id){
                        shopsInfos.cate_id=Global.shop.cate_id;
                        shopsInfos.page=1;
                        data=gson.toJson(shopsInfos);
                        requestShop(data, true, false);
                    }
                }else if(Global.shop.type.equals("sort")){
                    mSortTv.setText(Global.shop.title);
                    title=Global.shop.title;
                    shopsInfos.order=Global.shop.order;
                    shopsInfos.page=1;
                    data = gson.toJson(shopsInfos);
                    showPress(Global.shop.type,Global.shop.title);
                    requestShop(data, true, false);
                }
            }

        }else if(label.equals("type")){
            mTypeTv.setText(title);
            showPress("type",Global.shop.title);
        }
        else if(label.equals("sort")){
            mSortTv.setText(title);
            showPress("sort",Global.shop.title);
        }else if(label.equals("screen")){
            mScreenTv.setText(title);
            showPress("screen",Global.shop.title);
        }

    }

    /**
     * isRefresh replaces the list instead of appending to it; network is true only for the retry
     * button, so a success brings the content back in place of the no-network view.
     */
    private void requestShop(String data, final boolean isRefresh,final boolean network) {
        // The loading HUD is shown before the call and dismissed first thing in each callback.
        ProgressHUD.showLoadingMessage(this, getString(R.string.加载数据), false);
        ApiModule.apiService().requestNeedData("shop/items",Global.CUSTOM, Global.ANDROID,"1.0",Global.token, Global.city_id, data, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                String msg=jhRepo.error;
                ProgressHUD.dismiss();
                // An error value of "0" means success; any other value counts as a failed load.
                if(msg.equals("0")){

                    j=jhRepo.data.items.size();


                    if(network){
                        mNetWork.setVisibility(View.VISIBLE);
                        no_network.setVisibility(View.GONE);
                    }

                    // A refresh drops the old rows before the new page is added; a load-more keeps
                    // them.
                    if(isRefresh){
                        items.clear();
                    }
                    for (int i=0;i<j;i++) {
                        items.add(jhRepo.data.items.get(i));
                    }

                    // A short page means there are no more pages, so pull-up is turned off; with
                    // PAGESIZE 10 and 7 items only pull-down remains, while exactly 10 keeps both.
                    if(j != Global.PAGESIZE){
                        mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }else{
                        mListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }

                    // Passes the shared list to the adapter again and redraws the rows.
                    shopsAdapter.setDatas(items);
                    shopsAdapter.notifyDataSetChanged();
                    shopsAdapter.notifyDataSetInvalidated();

                    // Ends the pull animation on success; both failure paths end it too.
                    mListView.onRefreshComplete();
                }else{
                    // A failed load-more gives back the page it claimed; refreshes stay on page 1.
                    if(!isRefresh){
                        pageNum -= 1;
                    }
                    mListView.onRefreshComplete();
                    ProgressHUD.showErrorMessage(ShopTypeActivity.this, getString(R.string.加载数据失败));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ProgressHUD.dismiss();
                if(!isRefresh){
                    pageNum -= 1;
                }
                mListView.onRefreshComplete();
                // Swaps the list area for the no-network view, whose fresh button retries.
                mNetWork.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onClick(View v) {
        // Each filter bar highlights itself, saves its current text in title and opens
        // DropListActivity with request code 0, so onActivityResult can restore that text if
        // nothing is picked.
        switch (v.getId()){

            case R.id.title_back:
                finish();
                break;
            case R.id.shop_type_type:
                show("type");
                title=mTypeTv.getText().toString();
                Intent i=new Intent(this,DropListActivity.class);
                i.putExtra("label","type");
                i.putExtra("title",title);
                Bundle b = new Bundle();
                // Only the type drop list gets this extra bundle.
                b.putString("shoptype", "shoptype");

                i.putExtras(b);

                startActivityForResult(i, 0);
                break;

            case R.id.shop_type_sort:
                show("sort");
                title=mSortTv.getText().toString();
                Intent sort=new Intent(this,DropListActivity.class);
                sort.putExtra("label", "sort");
                sort.putExtra("title",title);
                startActivityForResult(sort,0);
                break;
            case R.id.shop_type_screen:
                show("screen");
                title=mScreenTv.getText().toString();
                Intent screen=new Intent(this,DropListActivity.class);
                screen.putExtra("label","screen");
                screen.putExtra("title", title);
                startActivityForResult(screen, 0);
                break;
            // Retry after a network failure reloads page 1 and brings the content view back.
            case R.id.fresh:
                pageNum=1;
                requestData(pageNum);
                requestShop(data, true, true);
                break;
            default:
                break;
        }
    }

    //还原筛选文本按钮
    private void showPress(String labal,String title){
        if(labal.equals("type")){

            mTypeTv.setTextColor(getResources().getColor(R.color.black));
            mTypeIv.setImageResource(R.mipmap.icon_arrow_black_down);

        }else if(labal.equals("sort")){
            mSortTv.setTextColor(getResources().getColor(R.color.black));
            mSortIv.setImageResource(R.mipmap.icon_arrow_black_down);
        }else{
            mScreenTv.setTextColor(getResources().getColor(R.color.black));
            mScreenIv.setImageResource(R.mipmap.icon_arrow_black_down);
        }
    }

    /**
     * Highlights the chosen bar with the theme color and an up arrow, and resets the other two.
     */
    private void show(String label){
        if(label.equals("type")){
            mTypeTv.setTextColor(getResources().getColor(R.color.theme_color));
            mTypeIv.setImageResource(R.mipmap.icon_arrow_blue_up);

            mSortTv.setTextColor(getResources().getColor(R.color.black));
            mSortIv.setImageResource(R.mipmap.icon_arrow_black_down);

            mScreenTv.setTextColor(getResources().getColor(R.color.black));
            mScreenIv.setImageResource(R.mipmap.icon_arrow_black_down);

        }else if(label.equals("sort")){

            mTypeTv.setTextColor(getResources().getColor(R.color.black));
            mTypeIv.setImageResource(R.mipmap.icon_arrow_black_down);

            mSortTv.setTextColor(getResources().getColor(R.color.theme_color));
            mSortIv.setImageResource(R.mipmap.icon_arrow_blue_up);

            mScreenTv.setTextColor(getResources().getColor(R.color.black));
            mScreenIv.setImageResource(R.mipmap.icon_arrow_black_down);

        }else {
            mTypeTv.setTextColor(getResources().getColor(R.color.black));
            mTypeIv.setImageResource(R.mipmap.icon_arrow_black_down);

            mSortTv.setTextColor(getResources().getColor(R.color.black));
            mSortIv.setImageResource(R.mipmap.icon_arrow_black_down);

            mScreenTv.setTextColor(getResources().getColor(R.color.theme_color));
            mScreenIv.setImageResource(R.mipmap.icon_arrow_blue_up);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(this, ShopActivity.class);
        intent.putExtra("shop_id", items.get(position).shop_id);
        intent.putExtra("info", items.get(position).info);
        Global.startTime=items.get(position).yy_stime;//获取开始时间
        Global.overTime=items.get(position).yy_ltime;//获取结束时间
        Global.shopName=items.get(position).title;//获取店铺名称
        // Global.lat and Global.lng are overwritten with the shop's location; shopsInfos already
        // holds its own string copies, so this list's requests keep the original coordinates.
        Global.lat=items.get(position).lat;//获取纬度
        Global.lng=items.get(position).lng;//获取经度
        Global.comments=items.get(position).comments;//获取评论数
        float praise;
        // With no comments, the per-comment averages and the praise rate are set to 0 so nothing
        // is divided by zero.
        if(Global.comments==0){
            Global.score_fuwu=0;//服务zhi等于0除以0时显示为0，防止出现错误
            Global.score_kouwei=0;//口味值
            praise=0;//好评率
        }else{
            // Service score, taste score and praise rate are totals divided by the shop's comment
            // count.
            Global.score_fuwu=items.get(position).score_fuwu/items.get(position).comments;//获取服务值
            Global.score_kouwei=items.get(position).score_kouwei/items.get(position).comments;//获取口味值
            praise=items.get(position).praise_num/items.get(position).comments;//获取好评率
        }
        // Praise goes to ShopActivity as a string.
        intent.putExtra("praise", "" + praise);
        startActivity(intent);
    }
}
