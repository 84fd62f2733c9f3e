/*
 * Lets the user exchange points for a product passed in as the "record_data" extra. It shows the
 * product, lets the user pick a quantity and a delivery address, then posts an order to
 * "mall/order/create". The quantity buttons keep num between 0 and the stock count and recompute
 * the total points shown. The address is chosen in AddressActivity, which requires login, and is
 * read back from Global in onResume. Commit is refused until an address has been picked.
 */
package com.raldebex.waimai.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.model.AccountInfo;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.ToastUtil;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;
import com.raldebex.waimai.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IntegralExchangeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private Button mCommit;
    private TextView mTitleName;
    private Context mContext;
    private String mProductName;
    private SharedPreferences mSPF;
    ProgressDialog progressDialog;
    private TextView mProductTitle;
    private TextView mProductPoints;
    private TextView mPoductRemainder;
    private TextView mBuyerName;
    private TextView mBuyerNumber;
    private TextView mBuyerAddress;
    private TextView mTotalPoints;
    TextView mRecordNumber;
    ImageView mRecordAdd, mRecordSub;
    /**
     * Chosen quantity. The minus and plus handlers keep it within 0 to remainderNUM.
     */
    int num = 0;
    RelativeLayout mSelectAdress;
    private Data data;
    private Data address;
    private String mProductPhoto;
    private String mPoints;
    private ImageView mRecordIcon;
    /**
     * Stock count parsed from the product's sku; it is the upper bound for num.
     */
    private int remainderNUM = 0;
    /**
     * num times the product's per-unit points, recomputed on every quantity change.
     */
    private int needPoints = 0;
    private int requestAddressCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_exchange);
        mProductName = getResources().getString(R.string.商品名称);
        // Without the extra, the title falls back to the placeholder resource string and the other
        // product fields keep their defaults.
        data = (Data) getIntent().getSerializableExtra("record_data");
        if (data != null) {
            // sku must hold a decimal integer string, or Integer.valueOf throws here.
            remainderNUM = Integer.valueOf(data.sku);
            mProductName = data.title;
            mPoints = data.jifen;
            mProductPhoto = data.photo;
        }

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and each time the user returns from AddressActivity. When
        // Global.isAddress is set, Global.chooseAddress becomes this screen's address and fills
        // the buyer fields.
        if (Global.isAddress) {
            address = Global.chooseAddress;
            mBuyerName.setText(address.contact);
            mBuyerNumber.setText(address.mobile);
            mBuyerAddress.setText(address.addr);
        }

    }

    private void initView() {
        mContext = this;
        mBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText(R.string.兑换积分);
        mProductTitle = (TextView) findViewById(R.id.rv_record_title);
        mProductTitle.setText(mProductName);

        mProductPoints = (TextView) findViewById(R.id.tv_record_num);
        mProductPoints.setText(mPoints);

        mPoductRemainder = (TextView) findViewById(R.id.tv_product_remainder);
        mPoductRemainder.setText(remainderNUM + "");

        mRecordIcon = (ImageView) findViewById(R.id.iv_product_photo);
        // The product's photo path is appended to a fixed attachments base URL.
        Utils.displayImage("http://www.shop-host.example/attachs/" + mProductPhoto, mRecordIcon);
        mTotalPoints = (TextView) findViewById(R.id.tv_need_product_points);

        mBuyerName = (TextView) findViewById(R.id.buyer_name);
        mBuyerNumber = (TextView) findViewById(R.id.buyer_number);
        mBuyerAddress = (TextView) findViewById(R.id.buyer_address);

        mRecordNumber = (TextView) findViewById(R.id.record_number);
        mRecordAdd = (ImageView) findViewById(R.id.iv_record_add);
        mRecordSub = (ImageView) findViewById(R.id.iv_record_sub);
        mCommit = (Button) findViewById(R.id.bt_commit);
        mSelectAdress = (RelativeLayout) findViewById(R.id.select_address);

        mRecordNumber.setText(num + "");
        mRecordSub.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // At 0 the quantity stays put and a toast is shown. Otherwise, with 50 points per
                // unit, going from 3 to 2 drops the total from 150 to 100.
                if (num == 0) {
                    Toast.makeText(mContext, R.string.不能再少啦, Toast.LENGTH_SHORT).show();
                } else {
                    num--;
                    mRecordNumber.setText(num + "");
                    needPoints = num * Integer.valueOf(mPoints);
                    mTotalPoints.setText(needPoints + "");
                }
            }
        });
        mRecordAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Compares for equality against the stock count. With a stock of 5, the sixth tap
                // shows a toast instead of raising num; with a stock of 0, the first tap already
                // does.
                if (num == remainderNUM) {
                    Toast.makeText(mContext, R.string.不能再加啦, Toast.LENGTH_SHORT).show();
                } else {
                    num++;
                    mRecordNumber.setText(num + "");
                    needPoints = num * Integer.valueOf(mPoints);
                    mTotalPoints.setText(needPoints + "");
                }
            }
        });
        mBack.setOnClickListener(this);
        mCommit.setOnClickListener(this);
        mSelectAdress.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_address:
                // Choosing an address needs a logged-in account. Otherwise the login screen opens,
                // and the user must tap again after logging in.
                if (!AccountInfo.getInstance().isLogin()) {
                    getLogin();
                } else {
                    Intent intent = new Intent(mContext, AddressActivity.class);
                    intent.putExtra("type", "integr");
                    startActivity(intent);
                }
                break;
            case R.id.bt_commit:
                if (address == null) {
                    ToastUtil.show(mContext, getString(R.string.请选择地址));
                } else {
                    // Sends the product id, the current num and the chosen address id. addr_id
                    // must parse as an integer.
                    recordPoducts("mall/order/create", data.product_id, num, Integer.valueOf(address.addr_id));
                }

                break;
            case R.id.title_back:
                finish();
                break;
        }
    }

    /**
     * Builds a JSON body with the product id, quantity and address id, shows a loading overlay and
     * posts the body. The callback shows a success toast, the server's message for an error code,
     * or a network error overlay on failure. The screen stays open in every case.
     */
    public void recordPoducts(String api, int product_id, int product_number, int addr_id) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("product_id", product_id);
            obj.put("product_number", product_number);
            obj.put("addr_id", addr_id);
            ProgressHUD.showLoadingMessage(this, getString(R.string.正在兑换), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = obj.toString();

        ApiModule.apiService()
                .requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id,
                                          str, new Callback<JHRepo>() {
                            @Override
                            public void success(JHRepo jhRepo, Response response) {
                                // As on the other screens, the cookie string is stored only while
                                // none has been captured yet.
                                if (WaiMaiApplication.cookieStore == null) {
                                    WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                                }
                                ProgressHUD.dismiss();
                                if (jhRepo.error.equals("0")) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.兑换成功),
                                                   Toast.LENGTH_SHORT).show();
                                } else {
                                    // Any non-"0" code shows the response's message text as is.
                                    Toast.makeText(getApplicationContext(), jhRepo.message, Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                ProgressHUD.showErrorMessage(IntegralExchangeActivity.this,
                                                             getString(R.string.error_network));
                            }

                        });
    }

    /**
     * Opens the login screen with a plain startActivity, so no result comes back to this screen.
     */
    private void getLogin() {
        Intent i = new Intent(mContext, LoginActivity.class);
        startActivity(i);
    }
}
