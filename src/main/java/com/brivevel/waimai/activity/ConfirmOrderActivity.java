/*
 * Confirms a takeaway order built from the shared cart. It reads the goods total, packaging fee
 * and shop id from the launching Intent, then loads the default address, freight, first-order and
 * tiered discounts and red packet data from the server, and shows a running payable total. That
 * total is recomputed in three places (showPayPrice, onResume and the payment-way listener) from
 * the same fields price, packagePrice, frightPrice, hongbaoPrice and mYouHui, so all of them must
 * keep the same formula. The address, red packet and note screens hand their choices back through
 * Global flags, which onResume reads once and then clears. Submitting posts order/create, resets
 * the cart state and opens either the payment screen or the order details.
 */
package com.brivevel.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.CommonAdapter;
import com.brivevel.waimai.adapter.PaywayAdapter;
import com.brivevel.waimai.dialog.TimeDialog;
import com.brivevel.waimai.model.AddressDetail;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.DataInfos;
import com.brivevel.waimai.model.Discount;
import com.brivevel.waimai.model.HongBao;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.model.Order;
import com.brivevel.waimai.model.Storage;
import com.brivevel.waimai.model.StorageInfo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;
import com.brivevel.waimai.widget.ListViewForScrollView;
import com.brivevel.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIv;
    private Button mFirmOrder;
    private int mShopID;
    private String addr_id;
    private String mProducts;
    private String note;    //订单的备注

    TextView mShopNameTv;

    /**
     * The tip list adapter is given this array. onItemClick treats row 0 as the delivery time and
     * any other row as the note, and onResume writes a returned note into index 1.
     */
    String tips[] = new String[2];//配送时间和备注
    ListViewForScrollView mTipsLv;//快捷选项
    ListViewForScrollView mPayWayLv;//支付方式
    ListViewForScrollView mOrderListLv;//外卖订单列表
    TextView mHongBaoNum;
    LinearLayout mHongBaoLl;
    RelativeLayout no_network;
    TextView fresh;
    LinearLayout mBottomLl;
    LinearLayout mTopLl;

    LinearLayout mAddressLl;    //收货地址按钮
    LinearLayout mFrightLl;    //配送费
    LinearLayout mPackagePriceLl;    //包装费
    LinearLayout mFristLl;    //首单优惠
    LinearLayout mYouhuiLl;    //满减优惠
    TextView mDicoutDescTv;
    TextView mYouhuiTv;
    /**
     * Threshold of the discount tier currently applied, shown after the 满 label.
     */
    float mFill;
    float frightPrice;
    float packagePrice;
    /**
     * Red packet amount taken off before the discount tier is looked up; the payment-way listener
     * passes 0 instead when a position other than 0 is picked.
     */
    float hongbaoPrice;
    float discountPrice;
    /**
     * Goods total from the cart Intent. Once a nonzero first-order discount arrives, it holds the
     * total minus that discount, and every later total and red packet check uses the reduced
     * value.
     */
    float price;
    float payPrice; //最后用户支付的钱
    /**
     * Computed once in onCreate while payPrice still has its default value 0.
     */
    float requstPrice;

    TextView mFrithTv, mFirstTv, mPackagePriceTv;

    Double lat, lng;
    Double myRange;
    TextView mTitleTv, mAddressTv;

    List<Data> items = new ArrayList<Data>();
    /**
     * Discount tiers from order/preinfo; while the list is empty, no tiered discount is ever
     * applied.
     */
    List<Discount> mYouHui = new ArrayList<Discount>();
    /**
     * Count of red packets whose minimum is met, incremented in requestHongbao without being reset
     * first.
     */
    int number = 0;
    public boolean isExist;
    public int storage_pos;
    private String products = "";
    DataInfos data;
    Storage storage;
    TextView mTotalPrice;
    TextView mPayPrice;
    float youHui; //满减优惠
    /**
     * Sent as hongbao_id in order/create; it keeps the int default 0 until a red packet is loaded
     * or chosen.
     */
    int hongbao_id;
    int shop_id;
    CommonAdapter mListAdapter, mTipAdapter;
    PaywayAdapter paywayAdapter;
    private List<Order> shopCarList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tips[0] = getString(R.string.Title_尽快送达);
        tips[1] = getString(R.string.Title_添加备注);
        setContentView(R.layout.activity_confirm_order);

        mBackIv = (ImageView) findViewById(R.id.title_back);
        mShopNameTv = (TextView) findViewById(R.id.title_shop_name);
        mTipsLv = (ListViewForScrollView) findViewById(R.id.order_tip);
        mPayWayLv = (ListViewForScrollView) findViewById(R.id.order_pay_way);
        mOrderListLv = (ListViewForScrollView) findViewById(R.id.order_orderlist);
        mHongBaoNum = (TextView) findViewById(R.id.common_number);
        mPayPrice = (TextView) findViewById(R.id.order_pay_price);
        mHongBaoLl = (LinearLayout) findViewById(R.id.order_hongbao);
        mTitleTv = (TextView) findViewById(R.id.title);
        mAddressTv = (TextView) findViewById(R.id.address);
        mAddressLl = (LinearLayout) findViewById(R.id.confirm_order_address);
        mFrightLl = (LinearLayout) findViewById(R.id.ll_fright);
        mPackagePriceLl = (LinearLayout) findViewById(R.id.ll_packageprice);
        mFristLl = (LinearLayout) findViewById(R.id.ll_first);
        mYouhuiLl = (LinearLayout) findViewById(R.id.ll_youhui);
        mDicoutDescTv = (TextView) findViewById(R.id.tv_discount_desc);
        mYouhuiTv = (TextView) findViewById(R.id.tv_youhui);
        mFirstTv = (TextView) findViewById(R.id.tv_first);
        mFrithTv = (TextView) findViewById(R.id.tv_fright);
        mPackagePriceTv = (TextView) findViewById(R.id.tv_packageprice);
        mFirmOrder = (Button) findViewById(R.id.btn_firm_order);
        no_network = (RelativeLayout) findViewById(R.id.no_network);
        mBottomLl = (LinearLayout) findViewById(R.id.bottom);
        mTopLl = (LinearLayout) findViewById(R.id.top);
        fresh = (TextView) findViewById(R.id.fresh);
        fresh.setOnClickListener(this);
        no_network.setVisibility(View.GONE);
        // -1 is the no-payment-way-picked state, which the confirm button rejects with a toast.
        Global.position = -1;
        mBackIv.setOnClickListener(this);
        mShopNameTv.setText(Global.shopName);

        //获取从购物车传过来的数据
        Intent i = getIntent();
        // The cart screen must pass totalprice, package_price and shop_id; price is the goods
        // total before any fees.
        price = i.getExtras().getFloat("totalprice");
        packagePrice = i.getExtras().getFloat("package_price");
        Log.e("+++price+++", price + "");
        shop_id = i.getExtras().getInt("shop_id");

        lat = Global.mylat;
        lng = Global.mylng;

        mTipAdapter = new CommonAdapter(this, 1);
        mTipAdapter.setTips(tips);
        mTipsLv.setAdapter(mTipAdapter);
        // Built from Global.mShopCarList; the same string is sent later as products in
        // order/create.
        mProducts = obtainOrderInfo();
        mListAdapter = new CommonAdapter(this, 2);
        mListAdapter.setShopCarList(Global.mShopCarList);
        mOrderListLv.setAdapter(mListAdapter);
        mFirmOrder.setOnClickListener(this);
        mHongBaoLl.setOnClickListener(this);
        mAddressLl.setOnClickListener(this);

        // The packaging fee row is shown only for a positive fee; the fee itself is always added
        // in the totals.
        if (packagePrice > 0) {
            mPackagePriceLl.setVisibility(View.VISIBLE);
            mPackagePriceTv.setText("¥" + packagePrice);
        } else {
            mPackagePriceLl.setVisibility(View.GONE);
        }
        // This sum uses Global.fright and Global.first_amount set elsewhere, plus payPrice, which
        // is still 0 here.
        requstPrice = price + payPrice + Global.fright - Global.first_amount;
        requestPreinfo(requstPrice);

        // The preinfo request above is still sent. The layout switches to the retry panel, whose
        // fresh button calls requestHongbao and requestAddress.
        if (!Utils.isHasNet(this)) {
            no_network.setVisibility(View.VISIBLE);
            mTopLl.setVisibility(View.GONE);
            mBottomLl.setVisibility(View.GONE);
        }
        mTipsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                // Row 0 opens the time picker and writes the picked time into tips[0]. Other rows
                // open NoteActivity, whose text comes back through Global.note and Global.isBack
                // in onResume.
                if (position == 0) {
                    TimeDialog timeDialog = new TimeDialog(ConfirmOrderActivity.this, R.style.DialogTheme, new TimeDialog.OnSelecteTimeDialogListener() {
                        @Override
                        public void selecteTimes(String time) {
                            tips[0] = time;
                            mTipAdapter.setTips(tips);
                            mTipAdapter.notifyDataSetChanged();
                        }
                    });
                    timeDialog.show();
                } else {
                    Intent intent = new Intent(ConfirmOrderActivity.this, NoteActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 请求下单前的信息：收货地址、红包、配送费、首单及满减优惠
     */
    private void requestPreinfo(final float upLoadPrice) {
        // The body carries only shop_id and the current goods total price. A JSONException is only
        // printed, so the request still goes out with whatever keys were added.
        JSONObject obj = new JSONObject();
        try {
            obj.put("shop_id", shop_id);
            obj.put("amount", price);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String str = obj.toString();
        ApiModule.apiService().requestNeedData("order/preinfo",
                Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str,
                new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        // The cookie string is taken from the first response that arrives while
                        // none is stored yet.
                        if (WaiMaiApplication.cookieStore == null) {
                            WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        }
                        ProgressHUD.dismiss();
                        AddressDetail addressDetail = new AddressDetail();
                        addressDetail = jhRepo.data.addr_detail;
                        HongBao hongBao = new HongBao();
                        hongBao = jhRepo.data.hongbao;
                        mYouHui = jhRepo.data.order_youhui;
                        final String haobaoNUm = jhRepo.data.hongbao_count;
                        // The address row is filled from the server's default address. The addr_id
                        // set here is what createOrder sends, unless an address chosen later
                        // replaces it in onResume.
                        if (!Utils.isEmpty(addressDetail.addr)) {
                            mAddressTv.setVisibility(View.VISIBLE);
                            mAddressTv.setVisibility(View.VISIBLE);
                            mTitleTv.setText(addressDetail.contact + " " + addressDetail.mobile);
                            addr_id = addressDetail.addr_id;
                            mAddressTv.setText(addressDetail.addr);
                        } else {
                            mTitleTv.setText(R.string.没有选择收货地址);
                            mAddressTv.setVisibility(View.GONE);
                        }
                        // Freight is taken only when error is "0". Otherwise frightPrice keeps its
                        // earlier value, which is 0 on the first load.
                        if (jhRepo.error.equals("0")) {
                            if (jhRepo.data.freight > 0) {
                                mFrightLl.setVisibility(View.VISIBLE);
                                frightPrice = jhRepo.data.freight;
                                mFrithTv.setText("¥" + frightPrice);
                            } else {
                                mFrightLl.setVisibility(View.GONE);
                            }
                        }
                        // first_youhui is a numeric string, and "0" hides the row. For example,
                        // price 50 with first_youhui "5" becomes 45. That reduced value is the
                        // base for all later totals and is what the red packet screen receives.
                        if (jhRepo.data.first_youhui.equals("0")) {
                            mFristLl.setVisibility(View.GONE);
                        } else {
                            mFristLl.setVisibility(View.VISIBLE);
                            mFirstTv.setText("¥" + jhRepo.data.first_youhui);
                            // From here on, price is the goods total minus the first-order
                            // discount. The red packet screen receives this reduced value.
                            price = price - Float.parseFloat(jhRepo.data.first_youhui);
                        }
                        // The listener is rebuilt on each successful preinfo. Position 0 keeps the
                        // red packet and shows its row when any exist; other positions drop it.
                        // With price 45, packaging 2, freight 3 and a red packet of 6, the
                        // subtotal is 44 at position 0 and 50 otherwise, before the tier discount.
                        paywayAdapter = new PaywayAdapter(ConfirmOrderActivity.this, new PaywayAdapter.OnOrderListener() {
                            @Override
                            public void orderTips(int pos) {
                                if (pos == 0) {
                                    if (!haobaoNUm.equals("0")) {
                                        mHongBaoLl.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    mHongBaoLl.setVisibility(View.GONE);
                                }
                                // 货到付款不用红包：合计随付款方式重算
                                showPayPrice(pos == 0 ? hongbaoPrice : 0);
                            }
                        });

                        // With a count of "0", the label gets a literal "0", the row is hidden and
                        // hongbaoPrice keeps its value. Otherwise the suggested red packet's
                        // amount and id are parsed, which throws if either string is not numeric.
                        if (jhRepo.data.hongbao_count.equals("0")) {
                            paywayAdapter.setRedbag("" + jhRepo.data.hongbao_count);
                            mHongBaoLl.setVisibility(View.GONE);
                        } else {
                            mHongBaoLl.setVisibility(View.VISIBLE);
                            paywayAdapter.setRedbag(getString(R.string.Title_红包可用, haobaoNUm));
                            hongbaoPrice = Float.parseFloat(hongBao.amount);
                            hongbao_id = Integer.parseInt(hongBao.hongbao_id);
                            mHongBaoNum.setText("-¥" + hongbaoPrice);
                        }
                        mPayWayLv.setAdapter(paywayAdapter);

                        // The first total shown always includes the red packet, before any payment
                        // way is picked.
                        showPayPrice(hongbaoPrice);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        // On failure only a toast is shown, and the screen keeps its earlier
                        // values.
                        Toast.makeText(ConfirmOrderActivity.this.getContext(), error + getString(R.string.失败), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 合计：商品价格+包装费+配送费-红包，再减满减优惠
     */
    private void showPayPrice(float hongbao) {
        // Subtotal = goods (after any first-order discount) + packaging + freight − red packet,
        // e.g. 45 + 2 + 3 − 6 = 44.
        discountPrice = price + packagePrice + frightPrice - hongbao;
        youHui = 0;
        // Each tier whose order_amount is strictly below the subtotal overwrites the previous
        // match, so the last match in server order wins. With tiers 20→3 and 40→8 and a subtotal
        // of 45, both match and 8 is used, giving 37. A subtotal of exactly 20 matches neither
        // tier.
        if (mYouHui.size() > 0) {
            for (int i = 0; i < mYouHui.size(); i++) {
                if (discountPrice > mYouHui.get(i).order_amount) {
                    mFill = mYouHui.get(i).order_amount;
                    youHui = mYouHui.get(i).youhui_amount;
                }
            }
        }
        if (youHui > 0) {
            mYouhuiLl.setVisibility(View.VISIBLE);
            mDicoutDescTv.setText(getString(R.string.满) + mFill);
            mYouhuiTv.setText("-¥" + youHui);
        } else {
            mYouhuiLl.setVisibility(View.GONE);
        }
        //最终用户支付的价格
        payPrice = discountPrice - youHui;
        mPayPrice.setText("¥" + payPrice);
    }

    /**
     * Loads saved addresses and shows the one nearest to the position stored from Global.mylat and
     * Global.mylng; used by the retry button.
     */
    private void requestAddress() {
        ApiModule.apiService().requestData("member/addr",
                Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id,
                new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        if (WaiMaiApplication.cookieStore == null) {
                            WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        }
                        ProgressHUD.dismiss();
                        if (jhRepo.error.equals("0")) {
                            items = jhRepo.data.items;
                            if (items.size() > 0) {
                                //选出离当前位置最近的收货地址
                                Data minString = null;
                                // scope keeps every distance seen so far. An address becomes
                                // minString when its distance equals the running minimum, so at
                                // the end minString is the nearest, and a later address wins a
                                // tie. Non-numeric lat or lng strings make parseDouble throw.
                                List<Double> scope = new ArrayList<Double>();
                                for (int i = 0; i < items.size(); i++) {
                                    Data dt = items.get(i);
                                    myRange = Utils.getDistance(Double.parseDouble(dt.lat), Double.parseDouble(dt.lng), lat, lng);
                                    scope.add(myRange);
                                    double min = Collections.min(scope);
                                    if (myRange == min) {
                                        minString = dt;
                                    }
                                }
                                mAddressTv.setVisibility(View.VISIBLE);
                                mTitleTv.setText(minString.contact + " " + minString.mobile);
                                addr_id = minString.addr_id;
                                mAddressTv.setText(minString.addr);
                            } else {
                                mTitleTv.setText(getString(R.string.没有选择收货地址));
                                mAddressTv.setVisibility(View.GONE);
                            }
                        } else {
                            ProgressHUD.showErrorMessage(ConfirmOrderActivity.this, getString(R.string.数据获取失败));
                        }
                    }

                    // On failure nothing changes, so the screen keeps whatever address it already
                    // showed.
                    @Override
                    public void failure(RetrofitError error) {

                    }
                });
    }

    /**
     * Requests red packets with type "0" and status "1"; the loading message stays until either
     * callback dismisses it.
     */
    private void requestHongbao() {
        ProgressHUD.showLoadingMessage(this, getString(R.string.加载数据), false);
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", "0");
            obj.put("status", "1");

            String str = obj.toString();
            ApiModule.apiService().requestNeedData("member/hongbao",
                    Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str,
                    new Callback<JHRepo>() {
                        @Override
                        public void success(JHRepo jhRepo, Response response) {
                            String msg = jhRepo.error;
                            ProgressHUD.dismiss();
                            if (msg.equals("0")) {
                                items = jhRepo.data.items;
                                // Only packets whose min_amount is at most price are counted, and
                                // the largest amount among them wins, with a later packet winning
                                // a tie. hongbaoPrice is not cleared first, so an already larger
                                // value stays. With price 30 and packets (min 20, 5) and (min 40,
                                // 10), only the first counts.
                                for (int i = 0; i < items.size(); i++) {
                                    if (price >= items.get(i).min_amount) {
                                        number++;
                                        if (hongbaoPrice <= items.get(i).amount) {
                                            hongbaoPrice = items.get(i).amount;
                                            hongbao_id = items.get(i).hongbao_id;
                                        }
                                    }
                                }
                                Log.e("+++price11+++", price + "");
                                // This listener only toggles the red packet row; unlike the one in
                                // requestPreinfo, it does not recompute the total.
                                paywayAdapter = new PaywayAdapter(ConfirmOrderActivity.this, new PaywayAdapter.OnOrderListener() {
                                    @Override
                                    public void orderTips(int pos) {
                                        if (pos == 0) {
                                            mHongBaoLl.setVisibility(View.VISIBLE);
                                        } else {
                                            mHongBaoLl.setVisibility(View.GONE);

                                        }
                                    }
                                });
                                if (number == 0) {
                                    paywayAdapter.setRedbag("" + number);
                                } else {
                                    paywayAdapter.setRedbag(getString(R.string.Title_红包可用, number));
                                }
                                mPayWayLv.setAdapter(paywayAdapter);
                                // Here the shown total is price minus the red packet only, with no
                                // fees or tier discount.
                                if (mTotalPrice != null) {
                                    mTotalPrice.setText("¥" + (price - hongbaoPrice));
                                }
                                mPayPrice.setText("¥" + (price - hongbaoPrice));
                                mHongBaoNum.setText("-¥" + hongbaoPrice);
                            } else {
                                ProgressHUD.showErrorMessage(ConfirmOrderActivity.this, jhRepo.message);
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            // On failure the screen goes back to the retry panel, hiding the order
                            // content.
                            ProgressHUD.dismiss();
                            no_network.setVisibility(View.VISIBLE);
                            mTopLl.setVisibility(View.GONE);
                            mBottomLl.setVisibility(View.GONE);
                        }
                    });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by the red packet screen. This block repeats showPayPrice's computation with
        // Global.amount, then clears the flag so that returning again does not reapply it.
        if (Global.isHongBao) {
            mHongBaoNum.setText("-¥" + Global.amount);
            hongbaoPrice = Global.amount;
            hongbao_id = Global.hongbao_id;
            discountPrice = price + packagePrice + frightPrice - hongbaoPrice;
            youHui = 0;
            if (mYouHui.size() > 0) {
                for (int i = 0; i < mYouHui.size(); i++) {
                    if (discountPrice > mYouHui.get(i).order_amount) {
                        mFill = mYouHui.get(i).order_amount;
                        youHui = mYouHui.get(i).youhui_amount;
                    }
                }
            }
            if (youHui > 0) {
                mYouhuiLl.setVisibility(View.VISIBLE);
                mDicoutDescTv.setText(getString(R.string.满) + mFill);
                mYouhuiTv.setText("-¥" + youHui);
            } else {
                mYouhuiLl.setVisibility(View.GONE);
            }
            //最终用户支付的价格
            payPrice = discountPrice - youHui;
            mPayPrice.setText("¥" + payPrice);

            Global.isHongBao = false;
        }

        // Set by the address screen. The shown text is addr plus house, and chooseAddress is
        // cleared after use so it is applied only once.
        if (Global.isAddress) {
            mAddressTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(Global.chooseAddress.contact + " " + Global.chooseAddress.mobile);
            mAddressTv.setText(Global.chooseAddress.addr + Global.chooseAddress.house);
            addr_id = Global.chooseAddress.addr_id;
            Global.chooseAddress = null;
            Global.isAddress = false;

        }
        // Shows the note from NoteActivity as the second tip row. Global.note itself is kept,
        // because it is read again on confirm.
        if (Global.isBack) {
            tips[1] = Global.note;
            mTipAdapter.setTips(tips);
            mTipAdapter.notifyDataSetChanged();
            Global.isBack = false;
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_firm_order:
                // Payment position 1 sends online_pay 0, and position 0 sends 1. Position -1
                // aborts with a toast, and any other value leaves 0.
                int onlinePay = 0;

                // An empty or missing note is sent as "".
                if (Utils.isEmpty(Global.note)) {
                    note = "";
                } else {
                    note = Global.note;
                }
                if (Global.position == -1) {
                    Toast.makeText(this, R.string.选择付款方式, Toast.LENGTH_SHORT).show();
                    return;
                } else if (Global.position == 1) {
                    onlinePay = 0;

                } else if (Global.position == 0) {
                    onlinePay = 1;
                }
                // pei_time is "0" while tips[0] still equals the R.string.尽快送达 text; otherwise it
                // is the picked time text.
                createOrder(shop_id, addr_id, mProducts, tips[0].equals(getString(R.string.尽快送达)) ? "0" : tips[0], onlinePay, hongbao_id, note);

                break;
            case R.id.confirm_order_address:
                // The address screen is opened with type "order"; its pick comes back through
                // Global.isAddress in onResume.
                Intent i = new Intent(ConfirmOrderActivity.this, AddressActivity.class);
                i.putExtra("type", "order");
                startActivity(i);
                break;
            case R.id.order_hongbao:
                Intent intent = new Intent(this, RedpaperActivity.class);
                intent.putExtra("type", "order");
                // price here already has any first-order discount removed. The current hongbao_id
                // is passed along with it.
                intent.putExtra("price", price);
                intent.putExtra("hongbao_id", hongbao_id);

                startActivity(intent);
                break;
            case R.id.title_back:
                finish();
                break;
            case R.id.fresh:
                // The retry reloads red packets and the address only, not the freight and discount
                // data from preinfo.
                if (Utils.isHasNet(this)) {
                    requestHongbao();
                    requestAddress();
                    no_network.setVisibility(View.GONE);
                    mTopLl.setVisibility(View.VISIBLE);
                    mBottomLl.setVisibility(View.VISIBLE);
                } else {
                    ProgressHUD.showErrorMessage(this, getString(R.string.error_network));
                }
                break;
            default:
                break;

        }
    }

    /**
     * Opens LoginActivity without waiting for a result.
     */
    private void getLogin() {
        Intent i = new Intent(ConfirmOrderActivity.this, LoginActivity.class);
        startActivity(i);
    }

    /**
     * 创建订单
     *
     * @param shopID    商家的ID
     * @param products  商品的ID
     * @param onlinePay 支付类型
     * @param note      备注（非必须）
     * @param hongbaoID 红包的ID（非必须）
     */
    private void createOrder(int shopID, String addrID, String products, String peiTime, final int onlinePay, int hongbaoID, String note) {
        // The JSON keys match the order/create parameters. A JSONException is only printed, and
        // the request is still sent.
        JSONObject obj = new JSONObject();
        try {
            obj.put("shop_id", shopID);
            obj.put("addr_id", addrID);
            obj.put("products", products);
            obj.put("pei_time", peiTime);
            obj.put("online_pay", onlinePay);
            obj.put("hongbao_id", hongbaoID);
            obj.put("note", note);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String str = obj.toString();
        Log.e("+++data+++", str);
        ApiModule.apiService().requestNeedData("order/create",
                Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                if (jhRepo.error.equals("0")) {
                    Toast.makeText(ConfirmOrderActivity.this, R.string.创建订单成功, Toast.LENGTH_LONG).show();
                    // On success the cart globals are reset, and every item in Global.list gets
                    // number 0, so no menu item stays selected.
                    Global.mShopCarList.clear();
                    Global.number = 0;
                    Global.totalprice = 0;
                    Global.packageprice = 0;
                    for (int m = 0; m < Global.list.size(); m++) {
                        for (int j = 0; j < Global.list.get(m).orderList.size(); j++) {
                            if (Global.list.get(m).orderList.get(j).number != 0) {
                                Global.list.get(m).orderList.get(j).number = 0;
                            }
                        }
                    }

                    data = jhRepo.data;
                    // The first cached entry with this shop_id is removed and the storage is
                    // saved; the loop stops after that one match.
                    if (StorageInfo.getInstance().isExist()) {
                        storage = StorageInfo.getInstance().loadAccount();
                        for (int i = 0; i < storage.shopCache.size(); i++) {
                            if (shop_id == storage.shopCache.get(i).shop_id) {
                                storage_pos = i;
                                storage.shopCache.remove(storage_pos);
                                StorageInfo.getInstance().saveAccount(storage);
                                break;
                            }
                        }
                    }

                    Intent i = new Intent();
                    // With onlinePay 1, the payment screen gets payPrice as the string js_price;
                    // otherwise the order details open. Both get order_id, and finish closes this
                    // screen.
                    if (onlinePay == 1) {
                        i.setClass(ConfirmOrderActivity.this, OrderPayActivity.class);
                        i.putExtra("payType", "1");
                        i.putExtra("js_price", "" + payPrice);
                    } else {
                        i.putExtra("payType", "0");
                        i.setClass(ConfirmOrderActivity.this, OrderDetailsActivity.class);
                    }

                    i.putExtra("order_id", "" + data.order_id);
                    startActivity(i);
                    finish();
                } else {
                    Toast.makeText(ConfirmOrderActivity.this, jhRepo.message, Toast.LENGTH_LONG).show();

                }
            }

            @Override
            public void failure(RetrofitError error) {
                // On failure the error is logged and toasted, and the cart stays as it was so the
                // order can be sent again.
                Log.e("++++RetrofitError+++", error + "");
                Toast.makeText(ConfirmOrderActivity.this, error + getString(R.string.失败), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Joins product_id:number pairs with commas: items (12, 2) and (7, 1) give "12:2,7:1". It
     * returns null when Global.mShopCarList is null, reads element 0 for mShopID so it needs a
     * non-empty list, and appends to the products field, which starts empty.
     */
    private String obtainOrderInfo() {
        shopCarList = Global.mShopCarList;
        if (shopCarList != null) {
            mShopID = shopCarList.get(0).shop_id;
            for (int i = 0; i < shopCarList.size(); i++) {
                if (i < shopCarList.size() - 1) {
                    products = products + shopCarList.get(i).product_id + ":" + shopCarList.get(i).number + ",";
                } else {
                    products = products + shopCarList.get(i).product_id + ":" + shopCarList.get(i).number;
                }
            }
            return products.toString();
        } else {
            return null;
        }
    }


}
