/*
 * Lets the user top up a balance. On opening, it fetches the offered packages from
 * "payment/package" into one list and shows two fixed payment methods in a second list. The pay
 * button takes the package index from UserInfos.amount and the method index from UserInfos.code,
 * reads the package's chong value as the amount, and posts amount and code to "payment/money". The
 * reply's data on success is handed to WaiMaiPay, through isAlipay or isWechat depending on the
 * code that was sent.
 */
package com.raldebex.waimai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.PrivilegeAdapter;
import com.raldebex.waimai.adapter.RechargeAdapter;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.model.DataInfos;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.model.PayInfos;
import com.raldebex.waimai.model.UserInfos;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;
import com.raldebex.waimai.utils.WaiMaiPay;
import com.raldebex.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView title_back;
    private TextView title_text;
    private ListView recharge_listView;
    private ListView recway_listView;
    private RechargeAdapter rechargeAdapter;
    private PrivilegeAdapter privilegeAdapter;
    private Button button;
    /**
     * Icons, titles and tips are parallel arrays in the same order that onClick uses to map code 0
     * to "alipay" and code 1 to "wxpay".
     */
    int[] memberPic = {R.mipmap.icon_zhifubao, R.mipmap.weixin};
    String[] titles = new String[2];
    String[] tips = new String[2];
    /**
     * Starting empty means the bounds check in onClick rejects any press made before the packages
     * have loaded.
     */
    private List<Data> items = new ArrayList<>();
    private float payamount;
    private String paycode;

    PayInfos chargeInfos;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        init();
    }

    private void init() {
        titles[0] = getString(R.string.支付宝);
        titles[1] = getString(R.string.微信支付);

        tips[0] = getString(R.string.支付宝客户端的用户使用);
        tips[1] = getString(R.string.微信客户端的用户使用);

        title_text = (TextView) findViewById(R.id.title_name);
        title_text.setText(R.string.在线充值);

        title_back = (ImageView) findViewById(R.id.title_back);
        title_back.setOnClickListener(this);

        recharge_listView = (ListView) findViewById(R.id.recharge_listview);
        rechargeAdapter = new RechargeAdapter(this);
        recharge_listView.setAdapter(rechargeAdapter);

        recway_listView = (ListView) findViewById(R.id.recway_listview);
        privilegeAdapter = new PrivilegeAdapter(getApplicationContext(), titles);
        privilegeAdapter.setImags(memberPic);
        privilegeAdapter.setTips(tips);

        recway_listView.setAdapter(privilegeAdapter);
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(this);

        requestRecharge();

    }

    private void requestRecharge() {
        // Unlike the other calls here, requestData sends no JSON body; the package list needs only
        // the common parameters.
        ApiModule.apiService().requestData("payment/package", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {
                if (WaiMaiApplication.cookieStore == null) {
                    WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                }

                ProgressHUD.dismiss();
                if (jhRepo.error.equals("0")) {
                    // The loaded list replaces the field as well, so the index check and price
                    // lookup in onClick use the same data the adapter shows.
                    items = jhRepo.data.items;
                    rechargeAdapter.setItems(items);
                    rechargeAdapter.notifyDataSetChanged();
                } else {
                    ProgressHUD.showErrorMessage(RechargeActivity.this, getString(R.string.请求支付失败));
                }

            }

            @Override
            public void failure(RetrofitError error) {
                ProgressHUD.showErrorMessage(RechargeActivity.this, getString(R.string.error_network));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:

                // selected package index and payment method are kept in UserInfos
                if (UserInfos.amount < 0 || UserInfos.amount >= items.size()) {
                    break;
                }
                // chong is parsed as a float, so "50" becomes 50.0; a non-numeric string throws
                // NumberFormatException here.
                payamount = Float.parseFloat(items.get(UserInfos.amount).chong);
                // A code other than 0 or 1 leaves paycode as whatever an earlier press set, or
                // null before any press.
                if (UserInfos.code == 0) {
                    paycode = "alipay";

                } else if (UserInfos.code == 1) {
                    paycode = "wxpay";
                }
                requestPay("payment/money", payamount, paycode);
                break;
            case R.id.title_back:
                finish();
                break;

        }
    }
    /**
     * code is final so the callback can choose the payment path from the value that was sent, not
     * from anything in the reply.
     */
    private void requestPay(String api, float amount, final String code) {
        JSONObject obj = new JSONObject();
        try {
            // amount is stored as a JSON number, not a string.
            obj.put("amount", amount);
            obj.put("code", code);
            ProgressHUD.showLoadingMessage(RechargeActivity.this, getString(R.string.请稍后), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = obj.toString();
        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str, new Callback<JHRepo>() {
            @Override
            public void success(JHRepo jhRepo, Response response) {

                if (WaiMaiApplication.cookieStore == null) {
                    WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                }
                ProgressHUD.dismiss();
                if (jhRepo.error.equals("0")) {
                    // The same data object feeds both payment branches below.
                    DataInfos alipay=jhRepo.data;
                    // Any code other than "alipay" takes the isWechat path.
                    if (code.equals("alipay")) {
                        WaiMaiPay waiMaiPay = new WaiMaiPay(RechargeActivity.this, new WaiMaiPay.OnPayListener() {
                            // The listener is empty, so this screen takes no action when the
                            // payment finishes.
                            @Override
                            public void onFinish(boolean state) {
                            }
                        });
                        waiMaiPay.isAlipay(alipay);
                    } else {
                        WaiMaiPay waiMaiPay = new WaiMaiPay(RechargeActivity.this, new WaiMaiPay.OnPayListener() {
                            @Override
                            public void onFinish(boolean state) {
                            }
                        });
                        waiMaiPay.isWechat(alipay);
                    }
                } else {
                    ProgressHUD.showErrorMessage(RechargeActivity.this, getString(R.string.请求支付失败));
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ProgressHUD.showErrorMessage(RechargeActivity.this, getString(R.string.error_network));

            }
        });
    }
}
