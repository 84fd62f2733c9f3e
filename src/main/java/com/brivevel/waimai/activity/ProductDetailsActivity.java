/*
 * Shows one reward item that arrives as a serialized Data extra under "data": its image, title,
 * points, sku and HTML description. onCreate binds the views first and fills them only when the
 * extra is present, so a missing extra leaves the layout's own defaults. The exchange button sends
 * a signed-out user to LoginActivity. Otherwise it forwards the same Data object to
 * IntegralExchangeActivity under "record_data".
 */
package com.brivevel.waimai.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.model.AccountInfo;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.Utils;

/**
 * 功能:商品详情
 */

public class ProductDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 返回按钮
     */
    private ImageView mBack;
    /**
     * 标题名称
     */
    private TextView mTitleName;
    /**
     * mContext
     */
    private Context mContext;
    /**
     * 获取详情
     */
    private JHRepo mJHRepo;
    /**
     * 进度加载动画
     */
    ProgressDialog progressDialog;
    /**
     * 商品id
     */
    private String mProductId;
    /**
     * 商品图标
     */
    private ImageView mProductIcon;
    /**
     * 商品名称
     */
    private TextView mProductTitle;
    /**
     * 详情
     */
    private WebView mDetailwv;
    /**
     * 所需积分
     */
    private TextView mProductPoints;
    /**
     * 编号
     */
    private TextView mProductNumber;
    /**
     * 兑换按钮
     */
    private Button mButton;

    private Data data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_details);

        // The extra is read before initView but used only after it, because initData writes into
        // views that initView looks up.
        data = (Data) getIntent().getSerializableExtra("data");
        initView();
        if (data != null) {
            initData();
        }
    }

    private void initData() {
        String postor = "http://media.example/attachs/";
        // The image path is the item's photo appended to the same fixed media prefix that
        // PhotoViewActivity uses.
        Utils.displayImage(postor + data.photo, mProductIcon);
        mProductTitle.setText(data.title);
        mProductPoints.setText(data.jifen);
        mProductNumber.setText(data.sku);
        // The item's info string is rendered as HTML in UTF-8, with empty base and history URLs
        // passed.
        mDetailwv.loadDataWithBaseURL("", data.info, "text/html", "UTF-8", "");
    }

    private void initView() {
        mContext = this;
        mBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText(R.string.商品详情);
        //商品图标
        mProductIcon = (ImageView) findViewById(R.id.iv_product_icon);
        mProductTitle = (TextView) findViewById(R.id.tv_product_title);
        mProductPoints = (TextView) findViewById(R.id.tv_product_details_points);
        mProductNumber = (TextView) findViewById(R.id.tv_product_number);
        mButton = (Button) findViewById(R.id.exchange_product);
        //详情
        mDetailwv = (WebView) findViewById(R.id.webview_product_detail);
        mBack.setOnClickListener(this);
        mButton.setOnClickListener(this);
    }

    /**
     * 未登陆返回登陆界面
     */
    private void getLogin() {
        Intent i = new Intent(this, LoginActivity.class);
        startActivity(i);
    }

    /**
     * 按钮事件监听方法
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.exchange_product:
                // Login is checked at tap time rather than when the screen opens. A user who signs
                // in through LoginActivity and returns can therefore exchange without reopening
                // this screen.
                if (!AccountInfo.getInstance().isLogin()) {
                    getLogin();
                } else {
                    Intent intent = new Intent(mContext, IntegralExchangeActivity.class);
                    Bundle bundle = new Bundle();
                    // The whole Data object is passed on; if the "data" extra was missing, null is
                    // stored under this key.
                    bundle.putSerializable("record_data", data);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            default:
                break;
        }
    }
}
