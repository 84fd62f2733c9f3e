/*
 * Lets the user exchange points for a product. It shows the product data passed in the
 * "record_data" extra, lets the user pick a quantity and a delivery address, and submits the
 * order. The plus and minus handlers keep the quantity num between 0 and the stock remainderNUM.
 * They also recompute the total as num times the per-item points. The address comes from the
 * shared Global.isAddress and Global.chooseAddress fields, read in onResume each time the screen
 * returns to the front, and commit sends the order only after an address has been set.
 * recordPoducts posts the product id, quantity and address id as JSON and reports the server's
 * result in a toast.
 */
package com.brivevel.waimai.activity;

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

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.model.AccountInfo;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.ToastUtil;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;
import com.brivevel.waimai.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IntegralExchangeActivity extends BaseActivity implements View.OnClickListener{

    private Context mContext;
    private ImageView mRecordIcon;
    private TextView mProductTitle;
    private TextView mProductPoints;
    private TextView mProductRemainder;
    private TextView mTotalPoints;
    private TextView mBuyerName;
    private TextView mBuyerNumber;
    private TextView mBuyerAddress;

    ImageView mRecordAdd;
    TextView mRecordNumber;
    ImageView mRecordSub;
    private Button mCommit;
    private ImageView mBack;

    private TextView mTitleName;

    private SharedPreferences mSPF;

    private Data address;
    private Data data;
    private String mProductName;
    private String mProductPhoto;
    private String mPoints;
    RelativeLayout mSelectAdress;

    /**
     * Quantity chosen by the user. It starts at 0 and changes only through the plus and minus
     * handlers.
     */
    int num = 0;
    /**
     * Stock taken from the product's sku, used as the upper bound for num. It stays 0 when no
     * product extra was passed.
     */
    private int remainderNUM = 0;
    ProgressDialog progressDialog;

    /**
     * Total points for the current quantity, recomputed on every plus or minus click.
     */
    private int needPoints = 0;

    private int requestAddressCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_exchange);

        // The default title from resources is kept only when the intent carries no "record_data"
        // extra.
        mProductName = getResources().getString(R.string.商品名称);
        data = (Data)getIntent().getSerializableExtra("record_data");
        if (data != null) {
            // sku arrives as a string and is parsed to an int here.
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
        // When the flag is set, the shared chosen address fills the buyer fields. It also sets
        // address, which the commit button requires.
        if (Global.isAddress){
            address = Global.chooseAddress;
            mBuyerName.setText(address.contact);
            mBuyerNumber.setText(address.mobile);
            mBuyerAddress.setText(address.addr);
        }
    }

    private void initView(){
        mContext = this;

        mBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText(R.string.兑换积分);
        mProductTitle = (TextView) findViewById(R.id.rv_record_title);
        mProductTitle.setText(mProductName);
        mProductPoints = (TextView) findViewById(R.id.tv_record_num);
        mProductPoints.setText(mPoints);
        mProductRemainder = (TextView) findViewById(R.id.tv_product_remainder);
        // It is concatenated to a String because setText(int) would treat the number as a resource
        // id; the same applies to the quantity below.
        mProductRemainder.setText(remainderNUM + "");
        mRecordIcon = (ImageView)findViewById(R.id.iv_product_photo);
        // The product image is loaded from the shop's attachment path followed by the photo name
        // taken from the extra.
        Utils.displayImage("http://shop.example/attachs/" + mProductPhoto, mRecordIcon);
        mTotalPoints = (TextView)findViewById(R.id.tv_need_product_points);

        mBuyerName = (TextView)findViewById(R.id.buyer_name);
        mBuyerNumber = (TextView)findViewById(R.id.buyer_number);
        mBuyerAddress = (TextView)findViewById(R.id.buyer_address);

        mRecordNumber = (TextView) findViewById(R.id.record_number);
        mRecordAdd = (ImageView) findViewById(R.id.iv_record_add);
        mRecordSub = (ImageView) findViewById(R.id.iv_record_sub);
        mCommit = (Button)findViewById(R.id.bt_commit);
        mSelectAdress = (RelativeLayout) findViewById(R.id.select_address);

        mRecordNumber.setText(num+"");
        mRecordSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 is the lower bound, so the minus click only shows a toast there.
                if (num == 0) {
                    Toast.makeText(mContext, R.string.不能再少啦, Toast.LENGTH_SHORT).show();
                }else{
                    num--;
                    mRecordNumber.setText(num + "");
                    // mPoints is parsed on each click; for example, with "50" points and num going
                    // from 3 to 2, the total shown becomes 100.
                    needPoints = num * Integer.valueOf(mPoints);
                    mTotalPoints.setText(needPoints+"");
                }
            }
        });
        mRecordAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stock is the upper bound. For example, with remainderNUM 2, clicks raise num
                // to 1, then 2, and the third click only toasts; with remainderNUM 0 the first
                // click toasts.
                if (num == remainderNUM) {
                    Toast.makeText(mContext, R.string.不能再加啦, Toast.LENGTH_SHORT).show();
                }else{
                    num ++;
                    mRecordNumber.setText(num+"");
                    needPoints = num * Integer.valueOf(mPoints);
                    mTotalPoints.setText(needPoints+"");
                }
            }
        });
        mBack.setOnClickListener(this);
        mCommit.setOnClickListener(this);
        mSelectAdress.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.select_address:
                // Picking an address needs a logged-in account; otherwise the login screen opens
                // instead of AddressActivity.
                if (AccountInfo.getInstance().isLogin()) {
                    Intent intent = new Intent(mContext,AddressActivity.class);
                    intent.putExtra("type", "integr");
                    startActivity(intent);
                } else {
                    getLogin();
                }
                break;

            case R.id.bt_commit:
                // address remains null until onResume has copied a chosen address, so commit shows
                // a toast and sends nothing before then.
                if (address == null) {
                    ToastUtil.show(mContext, getString(R.string.请选择地址));
                }else{
                    // The current num is sent with the product id, and the address id is parsed
                    // from its string form.
                    recordPoducts("mall/order/create",data.product_id, num, Integer.valueOf(address.addr_id));
                }
                break;

            case R.id.title_back:
                finish();
                break;
        }
    }

    /**
     * Builds the JSON body from its three ids, shows the exchange overlay and posts it to the
     * given endpoint. The callback reports the outcome as a toast.
     */
    public void recordPoducts(String api, int product_id, int product_number, int addr_id){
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
        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                // As in the other requests, cookies are stored only from the first response, while
                // cookieStore is still null.
                if (WaiMaiApplication.cookieStore == null) {
                    WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                }
                ProgressHUD.dismiss();
                // On success a fixed success message is shown; otherwise the server's own message
                // text is shown.
                if (jhRepo.error.equals("0")) {
                    Toast.makeText(getApplicationContext(),getString(R.string.兑换成功),Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(),jhRepo.message,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ProgressHUD.showErrorMessage(IntegralExchangeActivity.this, getString(R.string.error_network));
            }
        });
    }

    /**
     * Opens the login screen; the user returns here afterwards to pick an address again.
     */
    private void getLogin() {
        Intent i = new Intent(mContext, LoginActivity.class);
        startActivity(i);
    }
}
