/*
 * Shows a balance-payment prompt for one order. The constructor stores the trade number, the price
 * text and a completion listener. initView, called from onCreate, fills the price and order-number
 * labels and routes all three clickable views to onClick. Pressing pay reads the typed password
 * and, if it is non-empty, requestPay posts trade_no and passwd as a JSON string to
 * payment/paymoney. A reply with error "0" calls onFinish(true) and closes the dialog; any other
 * reply, or a network failure, shows a toast and leaves the dialog open for another try.
 */
package com.brivevel.waimai.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.waimai.R;
import com.brivevel.waimai.activity.MdyPwdActivity;
import com.brivevel.waimai.model.AccountInfo;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PayBalanceDialog extends Dialog implements View.OnClickListener {

    Button mCancleBtn, mPayBtn;
    TextView mForgetPassTv, mPriceTv, mOrderidTv;
    EditText mEditEt;
    OnPayListener payListener;
    /**
     * password is refilled from the edit box on each pay press and read by requestPay, so it holds
     * the latest attempt.
     */
    String js_price, trade_no,password;
    Context context;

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
        // The price string is shown exactly as passed in, prefixed with the yuan sign; no
        // formatting or rounding happens here.
        mPriceTv.setText("¥" + js_price);
        mOrderidTv.setText(context.getString(R.string.订单号) + trade_no);
        mPayBtn.setOnClickListener(this);
        mCancleBtn.setOnClickListener(this);
        mForgetPassTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.pay_balance_forgetpass:
                Intent i = new Intent();
                i.setClass(context, MdyPwdActivity.class);
                i.putExtra("type", "user");
                // The password screen receives type "user" and the mobile number of the saved
                // account; this dialog stays open behind it.
                i.putExtra("phone", AccountInfo.getInstance().loadAccount().mobile);
                context.startActivity(i);
                break;
            case R.id.pay_balance_cancle:
                this.dismiss();
                break;
            case R.id.pay_balance_pay:
               password = mEditEt.getText().toString();
                // Empty input only shows a toast and sends no request.
                if (Utils.isEmpty(password))
                    Toast.makeText(context, R.string.密码为空请输入, Toast.LENGTH_SHORT).show();
                else
                    requestPay();
                break;
        }
    }

    private void requestPay() {
        JSONObject obj = new JSONObject();
        // A JSONException from put is only printed, so the request still goes out with whatever
        // fields were added before it.
        try {
            obj.put("trade_no", trade_no);
            obj.put("passwd", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = obj.toString();
        // The payload travels as one JSON string, alongside the client type, platform, version
        // "1.0", session token and city id held in Global.
        ApiModule.apiService().requestNeedData("payment/paymoney", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                // Only the first successful response stores its cookie string; later responses
                // leave the existing value in place.
                if (WaiMaiApplication.cookieStore == null) {
                    WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                }
                // onFinish is only called with true; rejected payments and network failures never
                // reach the listener.
                if (jhRepo.error.equals("0")) {
                    payListener.onFinish(true);
                    PayBalanceDialog.this.dismiss();
                } else
                    Toast.makeText(context, jhRepo.message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failure(RetrofitError error) {
                Toast.makeText(context, R.string.error_network, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public interface OnPayListener {
        void onFinish(boolean b);
    }
}
