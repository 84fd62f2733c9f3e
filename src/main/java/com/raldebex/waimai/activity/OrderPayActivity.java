/*
 * Lets the user pay one order, whose id and price arrive in the starting intent, by one of three
 * methods listed in a ListView. The pay button reads Global.position: 1 and 2 go to the inherited
 * pay() with that type and the parsed price, 0 asks the user to pick, and any other value requests
 * a balance payment from payment/order and confirms it in PayBalanceDialog. Back navigation
 * returns to the order details only when payType is "1".
 */
package com.raldebex.waimai.activity;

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

import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.OrderPayAdapter;
import com.raldebex.waimai.dialog.PayBalanceDialog;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;
import com.raldebex.waimai.utils.WaiMaiPay;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderPayActivity extends PayActivity implements View.OnClickListener {
	private TextView mTitleTv;
	private ImageView mBackIv;
	private TextView mDiscountTv;
	private TextView mOrderidTv;
	ListView mListView;
	OrderPayAdapter orderPayAdapter;
	/**
	 * infos and imags are parallel three-entry arrays, so label i and icon i describe the same
	 * method.
	 */
	String infos[] = new String[3];
	int imags[] = { R.mipmap.icon_zhifubao, R.mipmap.icon_wechat ,R.mipmap.icon_pay_balance};
	Button mPayBtn;
	/**
	 * js_price stays as the caller's text: it is shown as is and converted to float only when
	 * paying through pay().
	 */
	String js_price,order_id;
	float tmoney;
    String payType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orderpay);
		Intent i = this.getIntent();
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
		
		infos[0] =getString( R.string.支付宝);
		infos[1] = getString(R.string.微信);
        infos[2] = getString(R.string.pay余额);

		mTitleTv.setText(R.string.订单支付);
		mOrderidTv.setText(getString(R.string.订单编号)+order_id);
		mDiscountTv.setText("¥" + js_price);

		mTitleTv.setText(R.string.支付订单);
		orderPayAdapter = new OrderPayAdapter(this, infos);
		orderPayAdapter.setImags(imags);
		mListView.setAdapter(orderPayAdapter);
		mBackIv.setOnClickListener(this);
		mPayBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.title_back:
        	onlinePayIntent();
            finish();
            break;
        case R.id.order_pay_btn:
			// Global.position is read from shared state rather than from mListView; with position
			// 1 and js_price "12.5" the call becomes Pay(12.5f, 1).
			if (Global.position == 0) {
				Toast.makeText(this, R.string.选择支付方式, Toast.LENGTH_SHORT).show();
			} else if (Global.position == 1) {
				tmoney = Utils.toFloat(js_price);
				Pay(tmoney, 1);
			}else if (Global.position == 2) {
				tmoney = Utils.toFloat(js_price);
				Pay(tmoney, 2);
			} else {
				// Values other than 0, 1 and 2 take the balance path, which first asks the server
				// for a trade number using code "money".
				request("payment/order", order_id ,"money");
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

    
    /**
     * Hands back to OrderDetailsActivity only for payType "1", passing "1" on so that screen in
     * turn opens MainActivity on back.
     */
    private void onlinePayIntent(){
		if (!TextUtils.isEmpty(payType) && payType.equals("1")){
			Intent i = new Intent(this, OrderDetailsActivity.class);
			i.putExtra("order_id", order_id);
			i.putExtra("payType", "1");
			startActivity(i);
		}
    }
    /**
     * Success only raises Global.SHOPCART_REFRESH for other screens to read; this screen stays
     * open, and a failed payment does nothing here.
     */
    private void Pay(float tmoney, int type) {
    	pay(order_id, tmoney, type, new WaiMaiPay.OnPayListener() {
			@Override
			public void onFinish(boolean succed) {
				if(succed){
					Global.SHOPCART_REFRESH = true;
				}
			}
		});
	}

    
	private void request(String api, String order_id, String code) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("order_id", order_id);
			obj.put("code", code);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String str = obj.toString();

		ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str,
                new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        if (WaiMaiApplication.cookieStore == null) {
                            WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        }
                        // The dialog gets the server's trade_no and the displayed price; only a
                        // completed dialog payment closes this screen, after a toast.
                        if (jhRepo.error.equals("0")) {
                        	PayBalanceDialog payBalanceDialog = new PayBalanceDialog(OrderPayActivity.this, jhRepo.data.trade_no ,
                        			js_price, new PayBalanceDialog.OnPayListener() {
										@Override
										public void onFinish(boolean succed) {
											if(succed){
											    Toast.makeText(OrderPayActivity.this, R.string.余额支付成功, Toast.LENGTH_SHORT).show();
												finish();
											}
										}
									});
                        	payBalanceDialog.show();
                        }else{
                            // Replies other than "0" show the server's message and the payment is
                            // not retried.
                            Toast.makeText(OrderPayActivity.this.getApplicationContext(), jhRepo.message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Failure is logged and its message shown to the user.
                        Log.e("++++RetrofitError+++", "" + error);
                        Toast.makeText(getApplicationContext(), "" + error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
