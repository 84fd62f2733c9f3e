/*
 * Lets the user pay an order whose id and amount arrive as intent extras, choosing among three
 * methods listed with icons. The pay button branches on the shared Global.position. A value of 0
 * asks for a choice, 1 and 2 pass the parsed amount to the inherited pay with that type, and any
 * other value requests a balance trade number from "payment/order" and confirms it in
 * PayBalanceDialog. Each route finishes the screen only on reported success. Leaving without
 * paying reopens the order details when payType is "1".
 */
package com.brivevel.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.OrderPayAdapter;
import com.brivevel.waimai.dialog.PayBalanceDialog;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;
import com.brivevel.waimai.utils.WaiMaiPay;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderPayActivity extends PayActivity implements View.OnClickListener {

	private ImageView mBackIv;
	private TextView mTitleTv;
	private TextView mDiscountTv;
	private TextView mOrderidTv;
	ListView mListView;
	Button mPayBtn;
	String js_price, order_id, payType;
	OrderPayAdapter orderPayAdapter;
	/**
	 * Row labels, filled in initView, are paired by index with the icons in imags.
	 */
	String[] infos = new String[3];
	int[] imags = new int[] { R.mipmap.icon_zhifubao, R.mipmap.icon_wechat,
			R.mipmap.icon_pay_balance };
	float tmoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderpay);
		Intent i = getIntent();
		// Both extras are read through getExtras, so the launching intent must carry a bundle;
		// js_price stays a string for display and is converted only when paying.
		js_price = i.getExtras().getString("js_price");
		order_id = i.getExtras().getString("order_id");
		payType = i.getStringExtra("payType");
		initView();
	}

	private void initView() {
		mBackIv = (ImageView) findViewById(R.id.title_back);
		mTitleTv = (TextView) findViewById(R.id.title_name);
		mDiscountTv = (TextView) findViewById(R.id.order_pay_discount);
		mOrderidTv = (TextView) findViewById(R.id.order_pay_orderid);
		mListView = (ListView) findViewById(R.id.order_pay_listview);
		mPayBtn = (Button) findViewById(R.id.order_pay_btn);
		infos[0] = getString(R.string.支付宝);
		infos[1] = getString(R.string.微信);
		infos[2] = getString(R.string.pay余额);
		mTitleTv.setText(R.string.订单支付);
		mOrderidTv.setText(getString(R.string.订单编号) + order_id);
		mDiscountTv.setText("¥" + js_price);
		mTitleTv.setText(R.string.支付订单);
		orderPayAdapter = new OrderPayAdapter(this, infos);
		orderPayAdapter.setImags(imags);
		mListView.setAdapter(orderPayAdapter);
		mBackIv.setOnClickListener(this);
		mPayBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			onlinePayIntent();
			finish();
			break;
		case R.id.order_pay_btn:
			if (Global.position == 0) {
				Toast.makeText(this, R.string.选择支付方式, Toast.LENGTH_SHORT).show();
			} else if (Global.position == 1) {
				// Converted with Utils.toFloat at click time, so the amount paid comes from the
				// js_price string the screen opened with.
				tmoney = Utils.toFloat(js_price);
				Pay(tmoney, 1);
			} else if (Global.position == 2) {
				tmoney = Utils.toFloat(js_price);
				Pay(tmoney, 2);
			} else {
				// Any position other than 0, 1 or 2 goes to balance payment, sending code "money"
				// in the request body.
				request("payment/order", order_id, "money");
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {

		onlinePayIntent();
		finish();
	}

	private void onlinePayIntent() {
		if (!TextUtils.isEmpty(payType)) {
			// Only payType "1" returns to OrderDetailsActivity, which sees a non-empty payType and
			// in turn opens MainActivity when it is left.
			if (payType.equals("1")) {
				Intent i = new Intent(this, OrderDetailsActivity.class);
				i.putExtra("order_id", order_id);
				i.putExtra("payType", "1");
				startActivity(i);
			}
		}

	}

	private void Pay(float tmoney, int type) {
		
		pay(order_id, tmoney, type, new WaiMaiPay.OnPayListener() {
            @Override
            public void onFinish(boolean success) {
                if (success) {
	                // Flags the shopping cart for refresh before closing; a failed payment keeps
	                // the screen open so another method can be tried.
	                Global.SHOPCART_REFRESH = true;
                    finish();
                }
            }
        });
		
	}
	
	private void request(String api, final String order_id, final String code) {

		JSONObject obj = new JSONObject();
		try {
			obj.put("order_id", order_id);
			obj.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String json = obj.toString();
		ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0",
				Global.token, Global.city_id, json, new retrofit.Callback<JHRepo>() {

					@Override
					public void success(JHRepo jhRepo, Response response) {

						if (WaiMaiApplication.cookieStore == null) {
							WaiMaiApplication.cookieStore = Utils.getCookieString(response);
						}
						if (jhRepo.error.equals("0")) {
							// The dialog gets the trade_no from the reply and the original
							// js_price string to confirm the balance charge.
							PayBalanceDialog payBalanceDialog = new PayBalanceDialog(
									OrderPayActivity.this, jhRepo.data.trade_no, js_price,
									new PayBalanceDialog.OnPayListener() {
								@Override
								public void onFinish(boolean success) {
									if (success) {
										Toast.makeText(OrderPayActivity.this, R.string.余额支付成功, Toast.LENGTH_SHORT).show();
										finish();
									}
								}
							});
							payBalanceDialog.show();
						}else {
							// A server-side error only shows the server's message and keeps the
							// screen open.
							Toast.makeText(getApplicationContext(), jhRepo.message, Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void failure(RetrofitError error) {
						Log.e("++++RetrofitError+++", "" + error);
						// The empty-string concatenation turns a null message into the text "null"
						// instead of passing null to the toast.
						Toast.makeText(getApplicationContext(), "" + error.getMessage(), Toast.LENGTH_SHORT).show();
					}
				});
	}
}
