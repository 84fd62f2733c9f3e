/*
 * Shows one exchangeable product passed in as the serializable "data" extra: its photo, title,
 * jifen and sku fields, plus its info HTML in a WebView. The exchange button sends a user who is
 * not logged in to LoginActivity. A logged-in user is forwarded to IntegralExchangeActivity with
 * the same Data object under "record_data". initView binds the views before initData fills them,
 * and initData is skipped when no extra was sent, which leaves the layout's defaults showing.
 */
package com.raldebex.waimai.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.model.AccountInfo;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.utils.Utils;

public class ProductDetailsActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mProductIcon;
    private TextView mProductTitle;
    private TextView mProductPoints;
    private TextView mProductNumber;
    private WebView mDetailwv;
    private ImageView mBack;
    private TextView mTitleName;
    private Button mButton;
    private JHRepo mJHRepo;
    private Data data;
    private String mProductId;
    ProgressDialog progressDialog ;
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);
        // getSerializableExtra returns null when the extra is absent, and that null is what the
        // check below guards against.
        data  = (Data) getIntent().getSerializableExtra("data");
        initView();
        if(data!=null){
            initData();
        }
    }

    private void initData() {

        // The photo field holds only a path, which is appended to the same attachment base address
        // that PhotoViewActivity uses.
        Utils.displayImage("http://www.photo-host.example/attachs/" + data.photo, mProductIcon);
        mProductTitle.setText(data.title);
        mProductPoints.setText(data.jifen);
        mProductNumber.setText(data.sku);
        // info is loaded as an HTML string, UTF-8 encoded with an empty base URL, rather than
        // fetched from an address.
        mDetailwv.loadDataWithBaseURL("", data.info, "text/html", "UTF-8", "");

    }

    private void initView() {
        mContext=this;
        mBack=(ImageView)findViewById(R.id.title_back);
        mTitleName=(TextView)findViewById(R.id.title_name);
        mTitleName.setText(R.string.商品详情);
        mProductIcon=(ImageView)findViewById(R.id.iv_product_icon) ;
        mProductTitle=(TextView)findViewById(R.id.tv_product_title) ;
        mProductPoints=(TextView)findViewById(R.id.tv_product_details_points) ;
        mProductNumber=(TextView)findViewById(R.id.tv_product_number) ;
        mButton=(Button)findViewById(R.id.exchange_product);
        mDetailwv=(WebView)findViewById(R.id.webview_product_detail) ;
        mBack.setOnClickListener(this);
        mButton.setOnClickListener(this);
    }
    private void getLogin() {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.exchange_product:
                // Login is checked at tap time, so a user who logs in and comes back can tap again
                // to go on to the exchange.
                if (!AccountInfo.getInstance().isLogin()) {
                    getLogin();
                } else {
                    Intent intent = new Intent(mContext,IntegralExchangeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("record_data", data);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;

        }
    }
}
