/*
 * Shows an order number and price, takes the balance payment password, then posts it with the
 * trade number to payment/paymoney. The pay button checks only that the password is non-empty
 * before requestPay runs. On a reply with error "0" the listener's onFinish(true) is called and
 * the dialog closes; any other reply shows the server message and leaves the dialog open for
 * another try. Cancel closes without calling the listener, and the forgot-password link opens
 * MdyPwdActivity.
 */
package com.raldebex.waimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raldebex.waimai.R;
import com.raldebex.waimai.activity.MdyPwdActivity;
import com.raldebex.waimai.model.AccountInfo;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** 余额弹窗付款 */
public class PayBalanceDialog extends Dialog implements View.OnClickListener {

	Button mPayBtn, mCancleBtn;
	// 忘记密码
	TextView mForgetPassTv, mPriceTv, mOrderidTv;
	EditText mEditEt;

	String trade_no;
	String password;
	String js_price;

	Context context;

	/**
	 * Called only on a successful payment, and always with true in this class.
	 */
	OnPayListener payListener;

	public interface OnPayListener {
		void onFinish(boolean isPaid);
	}

	public PayBalanceDialog(Context context, String id, String price, OnPayListener payListener) {
		super(context, R.style.DialogTheme);
		this.context = context;
		this.trade_no = id;
		this.js_price = price;
		this.payListener = payListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_pay_balance);
		initView();
	}

	private void initView() {
		mPayBtn = (Button) findViewById(R.id.pay_balance_pay);
		mCancleBtn = (Button) findViewById(R.id.pay_balance_cancle);
		mForgetPassTv = (TextView) findViewById(R.id.pay_balance_forgetpass);
		mPriceTv = (TextView) findViewById(R.id.pay_balance_price);
		mOrderidTv = (TextView) findViewById(R.id.pay_balance_orderid);
		mEditEt = (EditText) findViewById(R.id.pay_balance_edit);

		// The price string is shown as given after a yen sign, with no formatting.
		mPriceTv.setText("¥" + js_price);
		mOrderidTv.setText(context.getString(R.string.订单号) + trade_no);

		mPayBtn.setOnClickListener(this);
		mCancleBtn.setOnClickListener(this);
		mForgetPassTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 修改密码
		case R.id.pay_balance_forgetpass:
			Intent i = new Intent();
			i.setClass(context, MdyPwdActivity.class);
			i.putExtra("type", "user");
			// The phone comes from the saved account; this dialog is not dismissed when the
			// activity starts.
			i.putExtra("phone", AccountInfo.getInstance().loadAccount().mobile);
			context.startActivity(i);
			break;
		case R.id.pay_balance_cancle:
			this.dismiss();
			break;
		case R.id.pay_balance_pay:
			// The password is read at click time and kept in a field so requestPay can put it in
			// the request.
			password = mEditEt.getText().toString();
			if (Utils.isEmpty(password)) {
				Toast.makeText(context, R.string.密码为空请输入, Toast.LENGTH_SHORT).show();
			} else {
				requestPay();
			}
			break;
		}
	}

	/**
	 * Sends trade_no and passwd as one JSON string. A network failure only shows a network-error
	 * toast: the dialog stays open and the listener is not called.
	 */
	private void requestPay() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("trade_no", trade_no);
			jsonObject.put("passwd", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The whole JSON object goes as one parameter string; the other arguments come from Global
		// session values.
		String pParams = jsonObject.toString();
		ApiModule.apiService().requestNeedData("payment/paymoney", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, pParams, new Callback<JHRepo>() {
			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void success(JHRepo jh, Response response) {
				// The cookie string is captured from the first successful response only; later
				// responses leave it unchanged.
				if (WaiMaiApplication.cookieStore == null) {
					WaiMaiApplication.cookieStore = Utils.getCookieString(response);
				}

				// error is compared as the string "0"; the listener runs before dismiss.
				if (jh.error.equals("0")) {
					payListener.onFinish(true);
					dismiss();
				} else {
					Toast.makeText(PayBalanceDialog.this.context, jh.message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
