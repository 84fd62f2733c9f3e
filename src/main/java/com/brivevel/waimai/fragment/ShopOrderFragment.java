/*
 * Shows one shop's menu as a category list beside a sectioned product list, lets the user change
 * product counts, and opens a cart popup and the order confirmation screen. The menu comes from
 * the saved StorageInfo cache when it holds this shop's products, otherwise from the
 * "product/items" request, while "shop/detail" supplies the minimum order amount. Counts and
 * totals live in static Global fields that SectionedAdapter, ShopCarAdapter and this fragment all
 * read and write, and each change refreshes the bottom bar. Flat positions in the product list
 * count one header row per category followed by its products, and the item click handler, the
 * category scroll and mEnableList all depend on that layout.
 */
package com.brivevel.waimai.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.waimai.R;
import com.brivevel.waimai.activity.ConfirmOrderActivity;
import com.brivevel.waimai.activity.LoginActivity;
import com.brivevel.waimai.activity.ShopActivity;
import com.brivevel.waimai.activity.ShopDetailsActivity;
import com.brivevel.waimai.adapter.LeftAdapter;
import com.brivevel.waimai.adapter.ShopCarAdapter;
import com.brivevel.waimai.model.AccountInfo;
import com.brivevel.waimai.model.Cate;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.model.Order;
import com.brivevel.waimai.model.OrderInfos;
import com.brivevel.waimai.model.ShopCache;
import com.brivevel.waimai.model.Storage;
import com.brivevel.waimai.model.StorageInfo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.widget.PinnedHeaderListView;
import com.brivevel.waimai.widget.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the click listener for the category list and, through onClick, for the bottom bar, the
 * settlement button and the popup's clear row.
 */
public class ShopOrderFragment extends Fragment implements AdapterView.OnItemClickListener,View.OnClickListener{
    LinearLayout mNoOrderLl;
    ListView mListView;
    LinearLayout mOrderBottomLl;
    ImageView mShopCarIv;
    TextView mMsgTv;
    TextView mTotalPriceTv;
    PinnedHeaderListView pinnedHeaderListView;
    SectionedAdapter sectionedAdapter;
    ShopCarAdapter shopCarAdapter;
    List<Cate> cateList;
    /**
     * Static so the static mHandler can move the category highlight; each menu load replaces it
     * with a new adapter over the current cateList.
     */
    static LeftAdapter leftAdapter;
    /**
     * Last section index mHandler accepted and the row position that came with it. header starts
     * at 0, so a message for section 0 changes nothing until another section has been reported.
     */
    static int header = 0;
    static int position = 0;
    List<OrderInfos> list = new ArrayList<>();
    OrderInfos orderInfos;
    Order order;
    List<Data> items;
    List<Order> mShopCarList = new ArrayList<>();
    /**
     * Snapshots of Global.number and Global.totalprice that settlement writes into this shop's
     * cache entry.
     */
    private static int totalnumber = 0;
    private static float totalprice = 0;
    private PopupWindow mPopWindow;
    TextView mSettlementTv,mSendPriceTv;
    boolean isEnable = false;
    int shop_id;
    float min_amount;
    /**
     * Receives a Message each time SectionedAdapter binds a row. getSectionHeaderView puts the
     * section in what, while getItemView sets only arg1 and leaves what at 0. Only a what that
     * differs from the last accepted one moves the highlight, and leftAdapter must be set by then,
     * which both loading paths do before the product list gets its adapter.
     */
    private static Handler mHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if(msg.what!=header){
                header=msg.what;
                position = msg.arg1;
                leftAdapter.curPosition=header;
                leftAdapter.notifyDataSetChanged();
            }
        };
    };
    Storage storage;
    ShopCache shopCache;
    /**
     * isExist is true when the loaded Storage has an entry with this shop_id, and storage_pos is
     * that entry's index in storage.shopCache.
     */
    public boolean isExist;
    public int storage_pos;
    /**
     * isOrderlist is set by getShopOrder to show that mShopCarList already holds one pass of
     * entries. Every menu count change sets isFirst back to true.
     */
    boolean isOrderlist;
    boolean isFirst=true;
    /**
     * Filled by getShopOrder in step with mShopCarList: the k-th cart entry is
     * Global.list.get(mSectionList.get(k)).orderList.get(mPosList.get(k)).
     */
    List<Integer> mSectionList = new ArrayList<>();
    List<Integer> mPosList = new ArrayList<>();
    // list positions of the section headers
    List<Integer> mEnableList = new ArrayList<>();
    public ShopOrderFragment() {
        // Required empty public constructor
    }

    /**
     * The platform recreates fragments through the empty constructor; onCreate takes shop_id back
     * from the saved state.
     */
    @SuppressLint("ValidFragment")
    public ShopOrderFragment(int shop_id,float min_amount){
        // Only shop_id is stored here; min_amount is filled later from the shop/detail reply in
        // requestShop.
        this.shop_id = shop_id;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            shop_id = savedInstanceState.getInt("shop_id");
        }
    }

    /**
     * Only shop_id is saved, because min_amount and the menu are fetched or restored again when
     * initView runs for the new view.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("shop_id", shop_id);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shop_order, null);
        // initView also starts the network requests, so every new view fetches the shop detail
        // again and, when the menu is not cached, the products.
        initView(view);
        return view;
    }

    /**
     * Binds the views, decides where the menu comes from, and wires the click listeners.
     * requestShop is called first, but its reply arrives later, so min_amount stays 0 until then
     * and every isSettlement call in between treats any total as at or above the minimum.
     */
    private void initView(View view){
        requestShop(shop_id);
        mNoOrderLl = (LinearLayout)view.findViewById(R.id.no_order);
        mListView = (ListView)view.findViewById(R.id.order_sectionlist);
        mOrderBottomLl = (LinearLayout)view.findViewById(R.id.shop_order_bottom);
        mShopCarIv = (ImageView)view.findViewById(R.id.wash_shopcar);
        mMsgTv = (TextView)view.findViewById(R.id.shopcar_msg);
        mTotalPriceTv = (TextView)view.findViewById(R.id.shopcar_totalprice);
        mSettlementTv = (TextView)view.findViewById(R.id.order_settlement);
        mSendPriceTv = (TextView)view.findViewById(R.id.order_sendprice);

        pinnedHeaderListView =(PinnedHeaderListView)view.findViewById(R.id.pinnedListView);

        mNoOrderLl.setVisibility(View.GONE);
        // The listener runs after each accepted plus or minus in the product list, once Global
        // already holds the new totals.
        sectionedAdapter = new SectionedAdapter(getActivity(),new SectionedAdapter.OnOrderListener() {
            @Override
            public void orderTips() {
                // The menu's plus and minus buttons change the Global totals; the settlement
                // writes the static ones into the cart entry.
                totalnumber = Global.number;
                totalprice = Global.totalprice;
                mMsgTv.setText(Global.number+"");
                mTotalPriceTv.setText("¥"+Global.totalprice);
                isSettlement();
                // Setting isFirst makes the next tap on the bottom bar take the first-open branch
                // in onClick.
                isFirst=true;
            }
        });

        // The loop stops at the first entry whose shop_id matches; when none matches, or the cache
        // has no entries, isExist ends false.
        if(StorageInfo.getInstance().isExist()) {
            storage = StorageInfo.getInstance().loadAccount();
            for (int i = 0; i < storage.shopCache.size(); i++) {
                if (shop_id == storage.shopCache.get(i).shop_id) {
                    storage_pos = i;
                    isExist=true;
                    break;
                }else{
                    isExist=false;
                }
            }
        }else {
            isExist=false;
        }
        // Three cases follow: no cache entry starts every total at zero and requests the menu; an
        // entry without products restores the saved count and total but still requests the menu;
        // an entry with products restores everything and binds the adapters with no request.
        if(!isExist) {
            Log.e("1111111111","11111111111");
            shopCache = new ShopCache();
            shopCache.shop_id=shop_id;
            totalnumber = 0;
            totalprice = 0f;
            Global.number=0;
            Global.totalprice=0f;
            Global.packageprice=0f;
            mMsgTv.setText(Global.number+"");
            mTotalPriceTv.setText(Global.totalprice+"");
            isSettlement();
            requestShopOrder();
        } else if(storage.shopCache.get(storage_pos).OrderInfos==null){
            shopCache = new ShopCache();
            shopCache.shop_id=shop_id;
            totalnumber=storage.shopCache.get(storage_pos).number;
            totalprice=storage.shopCache.get(storage_pos).totalprice;
            Global.number=storage.shopCache.get(storage_pos).number;
            Global.totalprice=storage.shopCache.get(storage_pos).totalprice;
            mMsgTv.setText(Global.number+"");
            mTotalPriceTv.setText(Global.totalprice+"");
            isSettlement();
            requestShopOrder();
        }else{
            // list, Global.list and the cache entry's OrderInfos are now the same object, so count
            // changes in the menu change the loaded cache data directly.
            list = storage.shopCache.get(storage_pos).OrderInfos;
            Global.list=storage.shopCache.get(storage_pos).OrderInfos;
            // The header position of section i is the sum of (size + 1) over all earlier sections;
            // section sizes 3, 2 and 4 give headers at 0, 4 and 7.
            for (int i = 0;i < list.size();i++){
                int m=0;
                for (int j=0;j<=i;j++){
                    if(j==0){
                        m=0;
                    }else{
                        m = m+list.get(j-1).orderList.size()+1;
                    }
                }
                mEnableList.add(m);
            }

            totalnumber=storage.shopCache.get(storage_pos).number;
            totalprice=storage.shopCache.get(storage_pos).totalprice;
            cateList = storage.shopCache.get(storage_pos).cateList;
            Global.number=storage.shopCache.get(storage_pos).number;
            Global.totalprice=storage.shopCache.get(storage_pos).totalprice;
            Global.cateList=storage.shopCache.get(storage_pos).cateList;
            isSettlement();
            mMsgTv.setText(Global.number+"");
            mTotalPriceTv.setText(Global.totalprice+"");
            // Adapters are bound from the cache alone here; requestShopOrder is not called for a
            // fully cached shop.
            leftAdapter = new LeftAdapter(getActivity(), cateList);
            mListView.setAdapter(leftAdapter);
            sectionedAdapter.setList(list);
            pinnedHeaderListView.setAdapter(sectionedAdapter);
        }

        // show replaces this width and height before every display, using the screen width and
        // WRAP_CONTENT.
        mPopWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT,55);


        mListView.setOnItemClickListener(this);
        pinnedHeaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int x,y;
                // A tap on a header row matches an entry of mEnableList and opens nothing.
                for (int i = 0;i < mEnableList.size();i++){
                        if(mEnableList.get(i)==position){
                            isEnable = false;
                            break;
                        }else {
                            isEnable = true;
                        }
                }
                if(isEnable) {
                    x = 0;
                    y = 0;
                    // Product n of section j sits at flat position m + j + 1 + n, where m counts
                    // the products of earlier sections and j counts their header rows. With sizes
                    // 3 and 2, position 5 gives m = 3, j = 1, n = 0, so x = 1 and y = 0. The outer
                    // loop repeats the same search, and a position with no match leaves x and y at
                    // 0.
                    for (int i = 0; i < cateList.size(); i++) {
                        for (int j = 0; j <= i; j++) {
                            int m = 0;
                            if (j == 0) {
                                for (int n = 0; n < list.get(j).orderList.size(); n++) {
                                    if (position == n + 1) {
                                        x = j;
                                        y = n;
                                        break;
                                    }
                                }
                            } else {
                                for (int k = 0; k < j; k++) {
                                    m = m + list.get(k).orderList.size();
                                }
                                for (int n = 0; n < list.get(j).orderList.size(); n++) {
                                    int t = m + j + 1 + n;
                                    if (position == t) {
                                        x = j;
                                        y = n;
                                        break;
                                    }
                                }

                            }
                        }
                    }

                    // The details screen receives the section and the row inside it, not the flat
                    // list position.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ShopDetailsActivity.class);
                    intent.putExtra("section", x);
                    intent.putExtra("pos", y);
                    intent.putExtra("shop_id", shop_id);
                    intent.putExtra("min_amount",min_amount);
                    startActivity(intent);
                }

            }
        });
        mSettlementTv.setOnClickListener(this);
        mOrderBottomLl.setOnClickListener(this);
    }

    /**
     * Posts {"shop_id": id} to "shop/detail" and, on a reply, stores the minimum order amount in
     * min_amount and the first-order and freight values in Global, then toggles the bar as
     * isSettlement does. A failed request changes nothing, so min_amount keeps its previous value.
     */
    private void requestShop(int shop_id) {

        JSONObject obj = new JSONObject();

        try {
            obj.put("shop_id", shop_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = obj.toString();

        ApiModule.apiService().requestNeedData(
                "shop/detail", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, jsonStr,
                new retrofit.Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        // A reply that comes after the page has gone is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        min_amount = jhRepo.data.detail.min_amount;
                        Global.firstAmount=jhRepo.data.detail.first_amount;
                        Global.fright=jhRepo.data.detail.freight;
                        // With min_amount 20, a total of exactly 20 shows the settlement button,
                        // while 15 hides it and shows the minimum-amount text.
                        if(!(Global.totalprice<min_amount)){
                            Log.e("++++++true++++","++++++true++++");
                            mSettlementTv.setVisibility(View.VISIBLE);
                            mSendPriceTv.setVisibility(View.GONE);
                        }else{
                            Log.e("++++++false++++","++++++false++++");
                            mSettlementTv.setVisibility(View.GONE);
                            mSendPriceTv.setVisibility(View.VISIBLE);
                            mSendPriceTv.setText(getString(R.string.起送,min_amount));
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                });

    }

    /**
     * Posts the same body to "product/items" and turns the flat item list into one OrderInfos per
     * category, in cate_list order. The result is added to list and mEnableList and shared as
     * Global.list and shopCache.OrderInfos, so the menu adapter, the cart and the cache all work
     * on the same objects.
     */
    private void requestShopOrder() {

        JSONObject obj = new JSONObject();

        try {
            obj.put("shop_id", shop_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonStr = obj.toString();
            ApiModule.apiService().requestNeedData(
                    "product/items", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, jsonStr,
                    new retrofit.Callback<JHRepo>() {
                        @Override
                        public void success(JHRepo jhRepo, Response response) {
                            // An error code other than "0" leaves the screen unchanged, and so
                            // does a network failure or a reply after the page has gone.
                            if (jhRepo.error.equals("0") && getActivity() != null) {
                                items = jhRepo.data.items;
                                if (items != null && items.size() != 0) {
                                    mListView.setVisibility(View.VISIBLE);
                                    pinnedHeaderListView.setVisibility(View.VISIBLE);
                                    cateList = jhRepo.data.cate_list;
                                    leftAdapter = new LeftAdapter(getActivity(), cateList);
                                    Global.cateList = cateList;
                                    mListView.setAdapter(leftAdapter);
                                    // Each category scans every item and keeps those with its
                                    // cate_id, so an item whose cate_id matches no category is
                                    // never shown.
                                    for (int i = 0; i < cateList.size(); i++) {
                                        orderInfos = new OrderInfos();
                                        orderInfos.orderList = new ArrayList<>();
                                        orderInfos.cate_id = cateList.get(i).cate_id;
                                        orderInfos.title = cateList.get(i).title;
                                        for (int j = 0; j < items.size(); j++) {
                                            if (items.get(j).cate_id == orderInfos.cate_id) {
                                                order = new Order();
                                                order.product_id = items.get(j).product_id;
                                                order.shop_id = items.get(j).shop_id;
                                                order.title = items.get(j).title;
                                                order.photo = items.get(j).photo;
                                                order.price = items.get(j).price;
                                                order.package_price = items.get(j).package_price;
                                                order.sales = items.get(j).sales;
                                                order.sale_type = items.get(j).sale_type;
                                                order.sale_sku = items.get(j).sale_sku;
                                                order.sale_count = items.get(j).sale_count;
                                                order.orderby = items.get(j).orderby;
                                                order.closed = items.get(j).closed;
                                                order.intro = items.get(j).intro;
                                                orderInfos.orderList.add(order);
                                            }
                                        }
                                        list.add(orderInfos);
                                    }
                                    Global.list = list;
                                    shopCache.OrderInfos = list;
                                    // Same header-position sum as the cached path in initView,
                                    // needed by the product list's click handler.
                                    for (int i = 0;i < cateList.size();i++){
                                        int m=0;
                                        for (int j=0;j<=i;j++){
                                            if(j==0){
                                                m=0;
                                            }else{
                                                m = m+list.get(j-1).orderList.size()+1;
                                            }
                                        }
                                        mEnableList.add(m);
                                    }
                                    sectionedAdapter.setList(list);
                                    pinnedHeaderListView.setAdapter(sectionedAdapter);
                                } else {
                                    mNoOrderLl.setVisibility(View.VISIBLE);
                                    mListView.setVisibility(View.GONE);
                                    pinnedHeaderListView.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
    }
    /**
     * Rows read their counts from Global.list, so the notify below redraws counts changed on other
     * screens. When Global.isBack is true the adapter is first pointed at Global.list and the flag
     * is cleared, so that rebind runs once per set flag.
     */
    @Override
    public void onResume() {
        super.onResume();
        mMsgTv.setText(Global.number + "");
        mTotalPriceTv.setText(Global.totalprice + "");
        if (Global.isBack) {
            mTotalPriceTv.setText("¥" + Global.totalprice);
            sectionedAdapter.setList(Global.list);
            Global.isBack = false;
        }
            sectionedAdapter.notifyDataSetChanged();
        isSettlement();
    }
    /**
     * Choosing another category highlights it and scrolls the product list to that category's
     * header row, using the same sum as mEnableList. For sizes 3 and 2, category 1 gives m = 3 + 1
     * = 4. Tapping the category already highlighted does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (leftAdapter.curPosition != position) {
            leftAdapter.curPosition = position;
            leftAdapter.notifyDataSetChanged();
            int m=0;
            for(int i = 0;i<=position;i++){
                if(i==0){
                    m=0;
                }else{
                    m = m+list.get(i-1).orderList.size()+1;
                }
            }
            pinnedHeaderListView.setSelection(m);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The first getShopOrder only tests whether anything is selected. getShopOrder appends
            // to mShopCarList, and Global.mShopCarList is that same list afterwards, so each
            // branch clears it before the second pass; without the clear every product would
            // appear twice in the popup.
            case R.id.shop_order_bottom:
                getShopOrder();
                if( Global.mShopCarList==null||Global.mShopCarList.size()==0){
                    Toast.makeText(getActivity(),getString(R.string.暂无商品),Toast.LENGTH_SHORT).show();
                }else {
                    if (!mPopWindow.isShowing()) {
                        // On the first open after a count change, isOrderlist is still true from
                        // the call above, so this path clears as well; each branch ends with one
                        // fresh pass and a newly built popup.
                        if (isFirst) {
                            isFirst = false;
                            if(isOrderlist) {
                                Global.mShopCarList.clear();
                                mShopCarList.clear();
                                isOrderlist = false;
                            }
                            getShopOrder();
                            show();
                        }else{
                            Global.mShopCarList.clear();
                            mShopCarList.clear();
                            getShopOrder();
                            show();
                        }
                    } else {
                        Global.mShopCarList.clear();
                        mShopCarList.clear();
                        getShopOrder();
                        show();
                    }
                }
            break;
            case R.id.order_settlement:
                if(AccountInfo.getInstance().isLogin()) {
                    // Global.startTime and Global.overTime are split at ':' into hour and minute
                    // and compared with the current hour and minute. Start "09:30" at 09:15 gives
                    // the not-open message, close "21:00" at 21:05 gives the closed message, and
                    // the exact opening or closing minute still passes.
                    String[] split_start = Global.startTime.split(":");
                    String[] split_over = Global.overTime.split(":");
                    String hour=Utils.currentDate("hour");
                    String minite=Utils.currentDate("minite");
                    if (Integer.parseInt(split_start[0]) > Integer.parseInt(hour)) {
                        Toast.makeText(getActivity(),getString(R.string.尚未开始营业),Toast.LENGTH_SHORT).show();
                    }else if((Integer.parseInt(split_start[0]) == Integer.parseInt(hour))&&(Integer.parseInt(split_start[1]) > Integer.parseInt(minite))){
                        Toast.makeText(getActivity(),getString(R.string.尚未开始营业),Toast.LENGTH_SHORT).show();
                    } else if(Integer.parseInt(split_over[0]) < Integer.parseInt(hour)) {
                        Toast.makeText(getActivity(),getString(R.string.打烊啦),Toast.LENGTH_SHORT).show();
                    }else  if((Integer.parseInt(split_over[0]) ==Integer.parseInt(hour))&&(Integer.parseInt(split_over[1]) <Integer.parseInt(minite))){
                        Toast.makeText(getActivity(),getString(R.string.打烊啦),Toast.LENGTH_SHORT).show();
                    } else {
                        // Rebuilt here so the empty check sees the current counts.
                        getShopOrder();
                        if (Global.mShopCarList == null || Global.mShopCarList.size() == 0) {
                            Toast.makeText(getActivity(),getString(R.string.选择商品),Toast.LENGTH_SHORT).show();
                        } else {
                            if(isOrderlist) {
                                Global.mShopCarList.clear();
                                mShopCarList.clear();
                                isOrderlist = false;
                            }
                            getShopOrder();
                            // The snapshots go into the new ShopCache when this shop had no cache
                            // entry, otherwise into the loaded storage entry.
                            if(!isExist) {
                                shopCache.number = totalnumber;
                                shopCache.totalprice = totalprice;
                            }else{
                                storage.shopCache.get(storage_pos).number=totalnumber;
                                storage.shopCache.get(storage_pos).totalprice=totalprice;
                            }
                            // ConfirmOrderActivity receives the goods total and package fee from
                            // Global, not the static snapshots.
                            Intent i = new Intent(getActivity(), ConfirmOrderActivity.class);
                            i.putExtra("totalprice", Global.totalprice);
                            i.putExtra("shop_id", shop_id);
                            i.putExtra("package_price",Global.packageprice);
                            startActivity(i);
                        }
                    }
                }else{
                    Intent i=new Intent(getActivity(),LoginActivity.class);
                    startActivity(i);
                }
                break;
            // Reached from the popup's clear row, which show wires to this listener. Zeroes every
            // product count in Global.list and every total, redraws the menu and the bar, then
            // closes the popup.
            case R.id.order_clean:
                mShopCarList.clear();
                Global.mShopCarList.clear();
                Global.number = 0;
                Global.totalprice = 0f;
                Global.packageprice=0f;
                totalnumber = 0;
                totalprice = 0f;
                for (int m = 0; m < Global.list.size(); m++) {
                    for (int j = 0; j < Global.list.get(m).orderList.size(); j++) {
                        if (Global.list.get(m).orderList.get(j).number != 0) {
                            Global.list.get(m).orderList.get(j).number = 0;
                        }
                    }
                }
                sectionedAdapter.setList(Global.list);
                sectionedAdapter.notifyDataSetChanged();
                mMsgTv.setText(Global.number + "");
                mTotalPriceTv.setText(Global.totalprice+"");
                mPopWindow.dismiss();
                break;
            default:
        }
    }
    /**
     * Walks Global.list and collects each product with a nonzero count, recording its section and
     * row in mSectionList and mPosList. Those two lists are cleared first but mShopCarList is not,
     * so callers clear it before a repeat pass. The list is then published as Global.mShopCarList
     * and isOrderlist is set.
     */
    private void getShopOrder() {
        mSectionList.clear();
        mPosList.clear();
        for (int m = 0; m < Global.list.size(); m++) {
            for (int j = 0; j < Global.list.get(m).orderList.size(); j++) {
                if (Global.list.get(m).orderList.get(j).number != 0) {
                    mSectionList.add(m);
                    mPosList.add(j);
                    mShopCarList.add(Global.list.get(m).orderList.get(j));
                }
            }
        }
        Log.e("mSectionList",mSectionList+"");
        Log.e("mPosList",mPosList+"");
        Global.mShopCarList = mShopCarList;
        isOrderlist=true;
    }

    /**
     * Inflates a fresh popup layout each time, sized to the screen width and its content height,
     * and shows it at the bottom of the activity. The overlay view in ShopActivity is made visible
     * while the popup is open and hidden again by the dismiss listener.
     */
    public void show() {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.shop_background, null);
        mPopWindow.setContentView(view);
        ColorDrawable color = new ColorDrawable(Color.WHITE);
        mPopWindow.setBackgroundDrawable(color);
        mPopWindow.setAnimationStyle(R.style.pw);
        mPopWindow.setWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setFocusable(true);
        // The activity must contain a view with id main, because the popup is anchored to it.
        mPopWindow.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
        mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ShopActivity.mTransparentLl.setVisibility(View.GONE);
            }
        });
        LinearLayout mCleanLl = (LinearLayout) view.findViewById(R.id.order_clean);
        ListView mOrderLv = (ListView) view.findViewById(R.id.shopcar_list);
        TextView mPopMsgTv = (TextView) view.findViewById(R.id.shopcar_msg);
        TextView mPopTotalPriceTv = (TextView) view.findViewById(R.id.shopcar_totalprice);
        TextView mPopSettlementTv = (TextView) view.findViewById(R.id.order_settlement);
        TextView mPopSendPriceTv = (TextView) view.findViewById(R.id.shopcar_sendprice);

        // isAboveMin only feeds the log lines below.
        boolean isAboveMin;
        if(!(Global.totalprice<min_amount)){
            isAboveMin=true;
        }else{
            isAboveMin=false;
        }
            Log.e("----------1", isAboveMin + "");
            Log.e("------------2", Global.totalprice + "");
            Log.e("------------3", min_amount + "");

        if(!(Global.totalprice<min_amount)){
            mPopSettlementTv.setVisibility(View.VISIBLE);
            mPopSendPriceTv.setVisibility(View.GONE);
        }else{
            mPopSettlementTv.setVisibility(View.GONE);
            mPopSendPriceTv.setVisibility(View.VISIBLE);
            mSendPriceTv.setText(getString(R.string.起送,min_amount));
        }

        // The popup's settlement button runs the same login, opening-hours, empty-cart and cache
        // steps as order_settlement in onClick.
        mPopSettlementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AccountInfo.getInstance().isLogin()) {
                    String[] split_start = Global.startTime.split(":");
                    String[] split_over = Global.overTime.split(":");
                    String hour=Utils.currentDate("hour");
                    String minite=Utils.currentDate("minite");
                    if (Integer.parseInt(split_start[0]) > Integer.parseInt(hour)) {
                        Toast.makeText(getActivity(), getString(R.string.尚未开始营业), Toast.LENGTH_SHORT).show();
                    }else if((Integer.parseInt(split_start[0]) == Integer.parseInt(hour))&&(Integer.parseInt(split_start[1]) > Integer.parseInt(minite))){
                        Toast.makeText(getActivity(), getString(R.string.尚未开始营业), Toast.LENGTH_SHORT).show();
                    } else if(Integer.parseInt(split_over[0]) < Integer.parseInt(hour)) {
                        Toast.makeText(getActivity(), getString(R.string.打烊啦), Toast.LENGTH_SHORT).show();
                    }else  if((Integer.parseInt(split_over[0]) ==Integer.parseInt(hour))&&(Integer.parseInt(split_over[1]) <Integer.parseInt(minite))){
                        Toast.makeText(getActivity(), getString(R.string.打烊啦), Toast.LENGTH_SHORT).show();
                    }else {
                        getShopOrder();
                        if (Global.mShopCarList == null || Global.mShopCarList.size() == 0) {
                            Toast.makeText(getActivity(), getString(R.string.选择商品), Toast.LENGTH_SHORT).show();
                        } else {
                            if (isOrderlist) {
                                Global.mShopCarList.clear();
                                mShopCarList.clear();
                                isOrderlist = false;
                            }
                            getShopOrder();
                            if (!isExist) {
                                shopCache.number = totalnumber;
                                shopCache.totalprice = totalprice;
                            } else {
                                storage.shopCache.get(storage_pos).number = totalnumber;
                                storage.shopCache.get(storage_pos).totalprice = totalprice;
                            }
                            Intent i = new Intent(getActivity(), ConfirmOrderActivity.class);
                            i.putExtra("totalprice", Global.totalprice);
                            i.putExtra("shop_id", shop_id);
                            i.putExtra("package_price", Global.packageprice);
                            startActivity(i);
                        }
                    }
                }else{
                    Intent i=new Intent(getActivity(),LoginActivity.class);
                    startActivity(i);
                }
            }
        });
        mPopMsgTv.setText(Global.number+"");
        mPopTotalPriceTv.setText("¥"+Global.totalprice+"");

        // Cart rows report the new count and total. Both the popup and the main bar are updated,
        // and the menu adapter is rebound so its counts match the cart.
        shopCarAdapter = new ShopCarAdapter(getActivity(),new ShopCarAdapter.OnOrderListener() {
            @Override
            public void orderTips(int number,float price) {
                // Static and Global totals are set together, so a later settlement writes these
                // values into the cache.
                totalnumber=number;
                totalprice=price;

                Global.number = number;
                Global.totalprice = price;
                mMsgTv.setText(Global.number + "");
                mPopMsgTv.setText(Global.number + "");
                mPopTotalPriceTv.setText("¥" + Global.totalprice);

                if (!(Global.totalprice < min_amount)) {
                    mPopSettlementTv.setVisibility(View.VISIBLE);
                    mPopSendPriceTv.setVisibility(View.GONE);

                    mSettlementTv.setVisibility(View.VISIBLE);
                    mSendPriceTv.setVisibility(View.GONE);
                } else {
                    mPopSettlementTv.setVisibility(View.GONE);
                    mPopSendPriceTv.setVisibility(View.VISIBLE);
                    mSendPriceTv.setText(getString(R.string.起送, min_amount));

                    mSettlementTv.setVisibility(View.GONE);
                    mSendPriceTv.setVisibility(View.VISIBLE);
                    mSendPriceTv.setText(getString(R.string.起送, min_amount));
                }
                mTotalPriceTv.setText("¥" + price);
                sectionedAdapter.setList(Global.list);
                sectionedAdapter.notifyDataSetChanged();
            }
        });
        // The cart adapter receives the section and row lists from the last getShopOrder pass,
        // together with the current totals.
        shopCarAdapter.setSectionList(mSectionList);
        shopCarAdapter.setPosList(mPosList);
        shopCarAdapter.setTotalprice(Global.totalprice);
        shopCarAdapter.setNumber(Global.number);
        mOrderLv.setAdapter(shopCarAdapter);
        // Sizing must follow setAdapter, because it measures the adapter's rows.
        setListViewHeightBasedOnChildren(mOrderLv);
        ShopActivity.mTransparentLl.setVisibility(View.VISIBLE);

        mCleanLl.setOnClickListener(this);
    }
    /**
     * Shows the settlement button when Global.totalprice is at least min_amount, otherwise the
     * minimum-amount text. While min_amount is still 0, any total shows the button.
     */
    private void isSettlement(){
        if(!(Global.totalprice<min_amount)){
            Log.e("++++++true++++","++++++true++++");
            mSettlementTv.setVisibility(View.VISIBLE);
            mSendPriceTv.setVisibility(View.GONE);
        }else{
            Log.e("++++++false++++","++++++false++++");
            mSettlementTv.setVisibility(View.GONE);
            mSendPriceTv.setVisibility(View.VISIBLE);
            mSendPriceTv.setText(getString(R.string.起送,min_amount));
        }
    }
    /**
     * Sets the list height to the sum of its row heights, capped at five rows, plus the dividers,
     * so the popup grows with the cart up to a limit. A list without an adapter is left unchanged.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            // The cap uses the current row's height. With 60-pixel rows and seven rows, the sum
            // reaches 300 at the fifth row and stays there; dividers are then added for every row,
            // so a 1-pixel divider gives 306.
            if (totalHeight >= listItem.getMeasuredHeight()*5) {
                totalHeight = listItem.getMeasuredHeight()*5;
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Sections are the OrderInfos in list and rows are their products. Titles, sales and prices
     * come from list, but counts are read and changed through Global.list, so both must describe
     * the same sections in the same order.
     */
    public static class SectionedAdapter extends SectionedBaseAdapter {
        private OnOrderListener orderListener;
        List<OrderInfos> list;
        Context context;

        public SectionedAdapter(Context context, OnOrderListener orderListener) {
            this.context = context;
            this.orderListener=orderListener;
        }

        /**
         * Only stores the reference; callers notify the adapter or rebind the list view
         * themselves.
         */
        public void setList(List<OrderInfos> list) {
            this.list = list;
        }

        @Override
        public Object getItem(int section, int position) {
            return null;
        }

        @Override
        public long getItemId(int section, int position) {
            return 0;
        }

        @Override
        public int getSectionCount() {
            // A list not yet set counts as zero sections.
            return list == null ? 0 : list.size();
        }

        @Override
        public int getCountForSection(int section) {
            return list.get(section).orderList == null ? 0 : list
                    .get(section).orderList.size();
        }

        @SuppressLint("NewApi")
        @Override
        public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
            LinearLayout layout = null;
            if (convertView == null) {
                LayoutInflater inflator = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layout = (LinearLayout) inflator.inflate(R.layout.adapter_section_body,
                        null);
            } else {
                layout = (LinearLayout) convertView;
            }
            TextView mDishsName = (TextView)layout.findViewById(R.id.body_dishes_name);
            mDishsName.setText(list.get(section).orderList.get(position).title);
            TextView mDishsSales = (TextView)layout.findViewById(R.id.body_dishes_sales);
            mDishsSales.setText(context.getString(R.string.月销量,list.get(section).orderList.get(position).sales));
            TextView mDishsPrice = (TextView)layout.findViewById(R.id.body_dishes_price);
            mDishsPrice.setText("¥" + list.get(section).orderList.get(position).price);
            final TextView mDishsNumber = (TextView)layout.findViewById(R.id.body_number);
            mDishsNumber.setText(Global.list.get(section).orderList.get(position).number+"");
            ImageView mDishsPic = (ImageView)layout.findViewById(R.id.body_dishes_pic);
            Utils.displayImage("http://img.example/attachs/"+list.get(section).orderList.get(position).photo,mDishsPic);
            ImageView mSub = (ImageView)layout.findViewById(R.id.body_sub);

            // Reports the bound row to mHandler; what keeps its default of 0 here.
            Message msg = new Message();
            msg.arg1 = position;
            mHandler.sendMessage(msg);

            // Refuses to go below zero. Otherwise it lowers the product count and Global.number,
            // subtracts the unit price rounded to cents from Global.totalprice and the package
            // price from Global.packageprice, and rounds the total to cents. A price of 12.346
            // becomes 12.35, so a total of 30.10 drops to 17.75.
            mSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((Global.list.get(section).orderList.get(position).number) == 0) ) {
                        Toast.makeText(context,R.string.不能再少啦, Toast.LENGTH_SHORT).show();
                    }else {
                        Global.number=Global.number-1;
                        Global.list.get(section).orderList.get(position).number= Global.list.get(section).orderList.get(position).number-1;
                        Global.list.get(section).orderList.get(position).totalprice = Global.list.get(section).orderList.get(position).price;

                        // Math.round(x * 100) / 100 rounds to cents: 12.346 becomes 1234.6, then
                        // 1235, then 12.35. The product's totalprice holds this rounded unit
                        // price, not price times count.
                        Global.list.get(section).orderList.get(position).totalprice =(float)(Math.round((Global.list.get(section).orderList.get(position).totalprice * 100))) / 100;

                        Global.totalprice = Global.totalprice - Global.list.get(section).orderList.get(position).totalprice;
                        Global.packageprice=Global.packageprice-Global.list.get(section).orderList.get(position).package_price;
                        Global.totalprice = (float)(Math.round(Global.totalprice * 100)) / 100;
                        mDishsNumber.setText(Global.list.get(section).orderList.get(position).number+"");
                        // When nothing is selected any more, the total is forced to exactly 0,
                        // dropping leftover cents from repeated float steps.
                        if(Global.number==0){
                            Global.totalprice=0f;
                        }
                        orderListener.orderTips();
                    }
                }
            });
            ImageView mAdd= (ImageView)layout.findViewById(R.id.body_add);

            // Caps each product at 99. Otherwise it raises the product count and Global.number,
            // adds the rounded unit price and the package price to the totals, and lets the
            // listener refresh the fragment's bar.
            mAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((Global.list.get(section).orderList.get(position).number) == 99)) {
                        Toast.makeText(context, R.string.不能再加啦, Toast.LENGTH_SHORT).show();
                    }else {
                        Global.list.get(section).orderList.get(position).number= Global.list.get(section).orderList.get(position).number+1;
                        Global.number=Global.number+1;
                        Global.list.get(section).orderList.get(position).totalprice = Global.list.get(section).orderList.get(position).price;
                        Global.list.get(section).orderList.get(position).totalprice =(float)(Math.round((Global.list.get(section).orderList.get(position).totalprice * 100))) / 100;
                        Global.totalprice =Global.totalprice + Global.list.get(section).orderList.get(position).totalprice;
                        Global.totalprice = (float)(Math.round(Global.totalprice * 100)) / 100;
                        Global.packageprice=Global.packageprice+ Global.list.get(section).orderList.get(position).package_price;
                        mDishsNumber.setText(Global.list.get(section).orderList.get(position).number + "");
                        orderListener.orderTips();
                    }
                }
            });
            return layout;
        }

        /**
         * Besides setting the title, posts the section index to mHandler, which moves the category
         * highlight when that section's header is bound.
         */
        @SuppressLint("NewApi")
        @Override
        public View getSectionHeaderView(int section, View convertView,
                                         ViewGroup parent) {
            LinearLayout layout = null;
            if (convertView == null) {
                LayoutInflater inflator = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layout = (LinearLayout) inflator.inflate(
                        R.layout.adapter_section_header, null);
            } else {
                layout = (LinearLayout) convertView;
            }
            ((TextView) layout.findViewById(R.id.textItem)).setText(list.get(
                    section).title);

            Message msg = new Message();
            msg.what = section;
            mHandler.sendMessage(msg);
            return layout;
        }
        /**
         * Called after each accepted plus or minus, once Global holds the new count and total.
         */
        protected interface OnOrderListener {

            void orderTips();
        }

    }
}
