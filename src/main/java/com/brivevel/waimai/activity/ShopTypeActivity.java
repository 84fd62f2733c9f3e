/*
 * Shows the shops of one category as a paged pull-to-refresh list, with three filter tabs (type,
 * sort, screen) above it. The current query lives in shopsInfos and is turned into the JSON string
 * data, which requestShop posts to "shop/items". Because only that string is sent, every change to
 * shopsInfos must be followed by re-serializing it before the request. The tabs open
 * DropListActivity, which hands its choice back through Global.shop, and onActivityResult merges
 * that choice into the query. Tapping a shop copies its details into Global and opens
 * ShopActivity.
 */
package com.brivevel.waimai.activity;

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
import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.ShopsAdapter;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.model.ShopInfos;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShopTypeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

  LinearLayout mTypeLl, mSortLl, mScreenLl,mNetWork;
  TextView mTypeTv, mSortTv, mScreenTv,fresh;
  ImageView mTypeIv, mSortIv, mScreenIv;
  PullToRefreshListView mListView;
  RelativeLayout no_network;
  /**
   * title
   */
  private ImageView mBackIv;
  private TextView mTitleTv;
  /**
   * 网路请求data
   */
  String data;
  /**
   * gson turns shopsInfos into data. shopsInfos holds every filter field, so changing one field
   * keeps the others in later requests.
   */
  Gson gson;
  ShopInfos shopsInfos;
  ProgressDialog progressDialog;
  List<Data> items = new ArrayList<Data>();
  ShopsAdapter shopsAdapter;
  /**
   * The page to ask for next. Pull-up raises it before the request, and a failed pull-up lowers it
   * again.
   */
  int pageNum = 1;
  /**
   * 分类id
   */
  int cate_id;
  String title;
  /**
   * Number of items in the last page received. A page shorter than Global.PAGESIZE is taken to be
   * the last one.
   */
  int itemCount;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_shop_type);
    initView();
  }

  private void initView() {
    /**
     * Filter tabs
     */

    mTypeLl = (LinearLayout) findViewById(R.id.shop_type_type);
    mSortLl = (LinearLayout) findViewById(R.id.shop_type_sort);
    mScreenLl = (LinearLayout) findViewById(R.id.shop_type_screen);
    /**
     * Text for filter tabs
     */
    mTypeTv = (TextView) findViewById(R.id.shop_type_type_txt);
    mSortTv = (TextView) findViewById(R.id.shop_type_sort_txt);
    mScreenTv = (TextView) findViewById(R.id.shop_type_screen_txt);
    /**
     * Arrow image for filter tabs
     */
    mTypeIv = (ImageView) findViewById(R.id.shop_type_type_pic);
    mSortIv = (ImageView) findViewById(R.id.shop_type_sort_pic);
    mScreenIv = (ImageView) findViewById(R.id.shop_type_screen_pic);
    /**
     * Listview
     */
    mListView = (PullToRefreshListView) findViewById(R.id.shop_type_listview);
    mNetWork= (LinearLayout) findViewById(R.id.network);
    no_network= (RelativeLayout) findViewById(R.id.no_network);
    fresh= (TextView) findViewById(R.id.fresh);
    fresh.setOnClickListener(this);
    no_network.setVisibility(View.GONE);


    mBackIv = (ImageView) findViewById(R.id.title_back);
    mTitleTv = (TextView) findViewById(R.id.title_name);

    Intent i = getIntent();
    // getExtras() must not be null here, so the starting intent has to carry both "title" and
    // "cate_id".
    title = i.getExtras().getString("title");
    cate_id = i.getExtras().getInt("cate_id");

    mTitleTv.setText(R.string.商铺列表);
    mTypeTv.setText(title);
    mTypeTv.setTextColor(getResources().getColor(R.color.black));
    mTypeIv.setImageResource(R.mipmap.icon_arrow_black_down);

    mBackIv.setOnClickListener(this);

    //设置adapter
    shopsAdapter = new ShopsAdapter(this);
    mListView.setAdapter(shopsAdapter);
    mListView.setOnItemClickListener(this);
    // OnRefreshListener2 handles both pull directions. Both set the page, re-serialize and then
    // request, because requestShop reads the data field as it stands.
    mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
      @Override public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        String label =
            DateUtils.formatDateTime(ShopTypeActivity.this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

        // Pull-down starts over at page 1 and passes isRefresh=true, so the old items are cleared
        // instead of added to.
        pageNum = 1;
        requestData(pageNum);
        requestShop(data, true, false);
      }

      //上拉加载
      @Override public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example: after pages 1 and 2 this asks for page 3. If that fails, pageNum goes back to
        // 2, so the next pull-up asks for page 3 again.
        pageNum++;
        requestData(pageNum);
        requestShop(data, false, false);
      }
    });

    /**
     * class to json
     */
    shopsInfos = new ShopInfos();
    gson = new Gson();
    // The first request always asks for page 1 near the location stored in Global, as strings.
    shopsInfos.page = 1;
    shopsInfos.lat = Global.lat + "";
    shopsInfos.lng = Global.lng + "";
    shopsInfos.cate_id = cate_id;

    data = gson.toJson(shopsInfos);

    mTypeLl.setOnClickListener(this);
    mSortLl.setOnClickListener(this);
    mScreenLl.setOnClickListener(this);
    // Initial load; isRefresh=true makes the result replace the empty list.
    requestShop(data, true, false);
  }

  /**
   * Only the page number changes. Category, sort and screen filters stay as they were.
   */
  private void requestData(int pager) {
    shopsInfos.page = pager;
    data = gson.toJson(shopsInfos);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // label is used only in the last branch, when neither a screen choice nor a type/sort choice
    // applies.
    String label = intent.getStringExtra("label");
    // The screen choice is checked first, whatever the requestCode. It copies five filter fields,
    // restarts at page 1 and reloads. The tab text goes back to the title captured in onClick.
    if (!Utils.isEmpty(Global.shop.type) && Global.shop.type.equals("screen")) {

      mScreenTv.setText(title);
      shopsInfos.pei_type = Global.shop.pei_type;
      shopsInfos.youhui_first = Global.shop.youhui_first;
      shopsInfos.youhui_order = Global.shop.youhui_order;
      shopsInfos.page = 1;
      shopsInfos.is_new = Global.shop.is_new;
      shopsInfos.online_pay = Global.shop.online_pay;
      data = gson.toJson(shopsInfos);
      showPress(Global.shop.type, "");
      requestShop(data, true, false);
    } else if (requestCode == 0 && !Global.shop.title.equals("")) {
      if (!Utils.isEmpty(Global.shop.type)) {
        if (Global.shop.type.equals("type")) {
          mTypeTv.setText(Global.shop.title);
          title = Global.shop.title;
          showPress("type", Global.shop.title);
          // Picking the category already shown only relabels the tab and makes no request.
          if (shopsInfos.cate_id != Global.shop.cate_id) {
            shopsInfos.cate_id = Global.shop.cate_id;
            shopsInfos.page = 1;
            data = gson.toJson(shopsInfos);
            requestShop(data, true, false);
          }
        } else if (Global.shop.type.equals("sort")) {
          mSortTv.setText(Global.shop.title);
          title = Global.shop.title;
          shopsInfos.order = Global.shop.order;
          shopsInfos.page = 1;
          data = gson.toJson(shopsInfos);
          showPress(Global.shop.type, Global.shop.title);
          requestShop(data, true, false);
        }
      }
    } else {
      // Reached when no choice applies. The tab gets back the text saved in onClick and loses its
      // highlight. A label other than these three changes nothing.
      if (label.equals("type")) {
        mTypeTv.setText(title);
        showPress("type", Global.shop.title);
      } else if (label.equals("sort")) {
        mSortTv.setText(title);
        showPress("sort", Global.shop.title);
      } else if (label.equals("screen")) {
        mScreenTv.setText(title);
        showPress("screen", Global.shop.title);
      }
    }
  }

  /**
   * isRefresh=true replaces the list and false appends to it. network=true comes only from the
   * retry button and shows the content view again when the request succeeds. A loading HUD stays
   * up until the callback dismisses it.
   */
  private void requestShop(String data,final boolean isRefresh, final boolean network) {
    ProgressHUD.showLoadingMessage(ShopTypeActivity.this,getString(R.string.加载数据), false);

    ApiModule.apiService()
        .requestNeedData("shop/items", Global.CUSTOM, Global.ANDROID, "1.0", Global.token,
            Global.city_id, data, new Callback<JHRepo>() {
              @Override public void success(JHRepo jhRepo, Response response) {
                String msg = jhRepo.error;
                ProgressHUD.dismiss();
                // An error value of "0" is the only one treated as success. Any other value shows
                // the failure message and keeps the current items.
                if (msg.equals("0")) {
                  itemCount = jhRepo.data.items.size();
                  if(network){
                  mNetWork.setVisibility(View.VISIBLE);
                  no_network.setVisibility(View.GONE);}
                  if (isRefresh) {
                    items.clear();
                  }

                  for (int i = 0; i < itemCount; i++) {
                    items.add(jhRepo.data.items.get(i));
                  }
                  // With a page size of 10, a reply of 7 items, or 0, leaves only pull-down
                  // enabled. Exactly 10 also enables pull-up for the next page.
                  if (itemCount != Global.PAGESIZE) {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                  } else {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                  }
                  // The adapter receives this activity's own items list, the same list that
                  // onItemClick indexes into.
                  shopsAdapter.setDatas(items);
                  shopsAdapter.notifyDataSetChanged();
                  shopsAdapter.notifyDataSetInvalidated();
                  mListView.onRefreshComplete();
                } else {
                  ProgressHUD.showErrorMessage(ShopTypeActivity.this,getString(R.string.加载数据失败));
                  // Only an append rolls back pageNum. A refresh has already set it to 1.
                  if (!isRefresh) {
                    pageNum--;
                  }
                  mListView.onRefreshComplete();
                }
              }
              // A transport failure hides the list area and shows the no-network panel, whatever
              // kind of request it was. The fresh button leads back through requestShop with
              // network=true.
              @Override public void failure(RetrofitError error) {
                ProgressHUD.dismiss();
                if (!isRefresh) {
                  pageNum--;
                }
                mListView.onRefreshComplete();
              mNetWork.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
              }
            });
  }

  /**
   * Only defers to the base class; no reload happens on resume.
   */
  @Override public void onResume() {
    super.onResume();
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.title_back:
        finish();
        break;
      case R.id.shop_type_type:
        // Highlights the tab first, then saves its current text in title so onActivityResult can
        // restore it if nothing is chosen.
        show("type");
        title = mTypeTv.getText().toString();
        Intent i = new Intent(ShopTypeActivity.this, DropListActivity.class);
        i.putExtra("label", "type");
        i.putExtra("title", title);
        Bundle b = new Bundle();
        // Only the type tab adds this "shoptype" extra.
        b.putString("shoptype", "shoptype");
        i.putExtras(b);
        // All three tabs use request code 0, so onActivityResult tells them apart by
        // Global.shop.type and the returned label, not by the code.
        startActivityForResult(i, 0);
        break;
      case R.id.shop_type_sort:
        show("sort");
        title = mSortTv.getText().toString();
        Intent sort = new Intent(ShopTypeActivity.this, DropListActivity.class);
        sort.putExtra("label", "sort");
        sort.putExtra("title", title);
        startActivityForResult(sort, 0);
        break;
      case R.id.shop_type_screen:
        show("screen");
        title = mScreenTv.getText().toString();
        Intent screen = new Intent(ShopTypeActivity.this, DropListActivity.class);
        screen.putExtra("label", "screen");
        screen.putExtra("title", title);
        startActivityForResult(screen, 0);

        break;
      case R.id.fresh:
        // Retry starts again from page 1 and replaces the list.
        pageNum = 1;
        requestData(pageNum);
        requestShop(data, true, true);
        break;
      default:
        break;
    }
  }

  /**
   * Puts one tab back to black with a down arrow. Any label other than "type" or "sort" affects
   * the screen tab.
   */
  private void showPress(String labal, String title) {
    if (labal.equals("type")) {
      mTypeTv.setTextColor(getResources().getColor(R.color.black));
      mTypeIv.setImageResource(R.mipmap.icon_arrow_black_down);
    } else if (labal.equals("sort")) {
      mSortTv.setTextColor(getResources().getColor(R.color.black));
      mSortIv.setImageResource(R.mipmap.icon_arrow_black_down);
    } else {
      mScreenTv.setTextColor(getResources().getColor(R.color.black));
      mScreenIv.setImageResource(R.mipmap.icon_arrow_black_down);
    }
  }

  /**
   * Highlights the chosen tab in the theme color with an up arrow and resets the other two, so at
   * most one tab looks active.
   */
  private void show(String label) {
    if (label.equals("type")) {
      mTypeTv.setTextColor(getResources().getColor(R.color.theme_color));
      mTypeIv.setImageResource(R.mipmap.icon_arrow_blue_up);
      mSortTv.setTextColor(getResources().getColor(R.color.black));
      mSortIv.setImageResource(R.mipmap.icon_arrow_black_down);
      mScreenTv.setTextColor(getResources().getColor(R.color.black));
      mScreenIv.setImageResource(R.mipmap.icon_arrow_black_down);
    } else if (label.equals("sort")) {
      mTypeTv.setTextColor(getResources().getColor(R.color.black));
      mTypeIv.setImageResource(R.mipmap.icon_arrow_black_down);
      mSortTv.setTextColor(getResources().getColor(R.color.theme_color));
      mSortIv.setImageResource(R.mipmap.icon_arrow_blue_up);
      mScreenTv.setTextColor(getResources().getColor(R.color.black));
      mScreenIv.setImageResource(R.mipmap.icon_arrow_black_down);
    } else {
      mTypeTv.setTextColor(getResources().getColor(R.color.black));
      mTypeIv.setImageResource(R.mipmap.icon_arrow_black_down);
      mSortTv.setTextColor(getResources().getColor(R.color.black));
      mSortIv.setImageResource(R.mipmap.icon_arrow_black_down);
      mScreenTv.setTextColor(getResources().getColor(R.color.theme_color));
      mScreenIv.setImageResource(R.mipmap.icon_arrow_blue_up);
    }
  }

  /**
   * position indexes items directly, and fields of that shop are written into Global for
   * ShopActivity to read. Global.lat and Global.lng are overwritten with the shop's position. The
   * list query is not affected, since shopsInfos kept its own copy in initView.
   */
  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Intent intent = new Intent();
    intent.setClass(this, ShopActivity.class);
    intent.putExtra("shop_id", items.get(position).shop_id);
    intent.putExtra("info", items.get(position).info);
    Global.startTime = items.get(position).yy_stime;
    Global.overTime = items.get(position).yy_ltime;
    Global.shopName = items.get(position).title;
    Global.lat = items.get(position).lat;
    Global.lng = items.get(position).lng;
    Global.comments = items.get(position).comments;
    float praise;
    // A shop with no comments gets zero scores and zero praise, which avoids dividing by zero.
    // Otherwise each total is divided by the comment count to give a per-comment value.
    if (Global.comments == 0) {
      Global.score_fuwu = 0;
      Global.score_kouwei = 0;
      praise = 0;
    } else {
      Global.score_fuwu = items.get(position).score_fuwu / items.get(position).comments;
      Global.score_kouwei = items.get(position).score_kouwei / items.get(position).comments;
      praise = items.get(position).praise_num / items.get(position).comments;
    }
    // praise is sent as a string extra, not as a float.
    intent.putExtra("praise", praise + "");
    startActivity(intent);
  }
}
