/*
 * Pays for an errand order. onCreate chooses the amount by the "type" extra and reads the order
 * id. initView shows both values above a three-row payment list. On the pay button, the shared
 * Global.position decides the path: 0 asks the user to pick a method, 1 and 2 hand the amount as a
 * float to the inherited RunPay flow, and any other value asks the server for a balance trade and
 * then opens PayBalanceDialog. Both successful paths close the page.
 */
package com.brivevel.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.brivevel.waimai.utils.RunPay;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 订单支付的页面
 */
public class RunOrderPayActivity extends RunPayActivity implements
		View.OnClickListener {

	private ImageView mBackIv;
	private TextView mTitleTv, mDiscountTv;
	private TextView mOrderidTv;
	ListView mListView;           //支付列表
	Button mPayBtn;           //支付按钮
	OrderPayAdapter orderPayAdapter;
	double total_price;    //合计金额
	String paotui_id;        //订单id
	/**
	 * Float form of total_price, made through its decimal string for the RunPay call.
	 */
	float tmoney;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderpay);
		Intent intent = getIntent();

		String type=intent.getExtras().getString("type");
		System.out.println("type ="+type+"????????????");
	// "type" must be present because equals is called on it. Only the exact value "total" reads
	// total_price; any other value reads the "extra_price" extra instead.
	if(type.equals("total")){
		total_price = intent.getExtras().getDouble("total_price");
		System.out.println("total_price   "+total_price+"????????????");
	}else{
		total_price=intent.getExtras().getDouble("extra_price");
		System.out.println("total_price   "+total_price+"????????????");
	}
		
		// Shown as the order number and sent as the order id by both payment paths.
		paotui_id = intent.getExtras().getString("paotui_id");
		
		initView();
	}

	private void initView() {
		// infos and imags share one order (Alipay, WeChat, balance), and the adapter pairs them by
		// index.
		infos[0] = getString(R.string.支付宝);
		infos[1] = getString(R.string.微信);
		infos[2] = getString(R.string.pay余额);
		mBackIv = (ImageView) findViewById(R.id.title_back);
		mTitleTv = (TextView) findViewById(R.id.title_name);
		mDiscountTv = (TextView) findViewById(R.id.order_pay_discount);   //应付总额
		mOrderidTv = (TextView) findViewById(R.id.order_pay_orderid);   //订单编号
		//支付方式列表
		mListView = (ListView) findViewById(R.id.order_pay_listview);
		mPayBtn = (Button) findViewById(R.id.order_pay_btn);    //确认支付
		mTitleTv.setText(getString(R.string.订单支付));
		mOrderidTv.setText( getString(R.string.订单编号) + paotui_id);
		mDiscountTv.setText("¥" + total_price);
		// This second setText replaces the title set above, so the 支付订单 string is the one shown.
		mTitleTv.setText(getString(R.string.支付订单));
		orderPayAdapter = new OrderPayAdapter(this, infos);
		orderPayAdapter.setImags(imags);
		mListView.setAdapter(orderPayAdapter);
		mBackIv.setOnClickListener(this);
		mPayBtn.setOnClickListener(this);

	}
	/**
	 * Field initialisers run at construction, so these arrays exist before onCreate calls
	 * initView, even though they are declared below it.
	 */
	String[] infos = new String[3];        //定义支付方式
	int imags[] = { R.mipmap.icon_zhifubao, R.mipmap.icon_wechat,
			R.mipmap.icon_pay_balance };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.order_pay_btn:
			// 0 shows the prompt and nothing is paid; any value other than 0, 1 or 2 falls to
			// balance payment.
			if (Global.position == 0) {
				Toast.makeText(this, getString(R.string.选择支付方式), Toast.LENGTH_SHORT).show();
			}
			// 支付宝支付
			else if (Global.position == 1) {
				// For example, 12.5 becomes "12.5", which Utils.toFloat turns into 12.5f.
				tmoney = Utils.toFloat(total_price + "");
				Pay(tmoney, 1);

			}
			// 微信支付
			else if (Global.position == 2) {
				tmoney = Utils.toFloat(total_price + "");
				Pay(tmoney, 2);

			}
			//余额支付
			else {
				// Balance payment does not use RunPay; the server first returns a trade number and
				// amount for the dialog.
				request("payment/paotui", paotui_id, "money");
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 判断弹出某个支付dialog
	 * @param deposit   总价格
	 * @param type   支付方式
	 */
	private void Pay(float deposit, int type) {
		System.out.println("paotui_id="+paotui_id );
		pay(paotui_id, deposit, type, new RunPay.OnPayListener() {

			@Override
			public void onFinish(boolean success) {
				if (success) {
					// Raises the shared SHOPCART_REFRESH flag before closing; a failed payment
					// leaves the page open.
					Global.SHOPCART_REFRESH = true;

					finish();

				}

			}
		});
	}

	
	private void request(String api, String order_id, String code) {
		// The request body is {"paotui_id": id, "code": "money"}.
		JSONObject obj = new JSONObject();
		try {
			obj.put("paotui_id", order_id);
			obj.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
			}
		String str = obj.toString();
		
		com.brivevel.waimai.utils.ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id,
				str, new Callback<JHRepo>() {
					@Override
					public void success(JHRepo respModel, Response response) {
						// The cookie string is stored only while none is saved, so the first
						// successful response sets it.
						if (WaiMaiApplication.cookieStore == null) {
							WaiMaiApplication.cookieStore = Utils
									.getCookieString(response);
						}
						// An error value of "0" means success; any other value shows the server's
						// message instead.
						if (respModel.error.equals("0")

						) {
							// The dialog is given the server's trade_no and amount, not the
							// total_price shown on this page.
							PayBalanceDialog dialog = new PayBalanceDialog(
									RunOrderPayActivity.this, respModel.data.trade_no,
									"" + respModel.data.amount,
									new PayBalanceDialog.OnPayListener() {
				
										@Override
										public void onFinish(boolean success) {
											if (success) {
			
												Toast.makeText(
														RunOrderPayActivity.this,
														getString(R.string.余额支付成功),
														Toast.LENGTH_SHORT).show();
			
												finish();
											}
			
										}
									});
							dialog.show();

						}

						else {
							Toast.makeText(getApplicationContext(),
									respModel.message, Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void failure(RetrofitError error) {
						// Network failures are logged and shown to the user, and the page stays as it is.
						Log.e("++++RetrofitError+++", "" + error);
						Toast.makeText(getApplicationContext(),
								"" + error.getMessage(), Toast.LENGTH_SHORT).show();
					}

				});
		}
}
