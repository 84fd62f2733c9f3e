/*
 * Takes an order id and a payment type, asks the server to sign the payment, and hands the signed
 * fields to the Alipay or WeChat SDK. request() posts the JSON body with the shared Global session
 * values and, on success, passes the reply's data to isAlipay() or isWechat(). Server errors and
 * network failures end at listener.onFinish(false). The Alipay path reports its result from a
 * worker thread back to the main thread, while the WeChat path calls the listener only when the
 * request cannot be sent.
 */
package com.brivevel.waimai.utils;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.brivevel.waimai.R;
import com.brivevel.waimai.model.DataInfos;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.widget.ProgressHUD;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Online payment of an order (type 1 Alipay, 2 WeChat Pay). The server signs the payment
 * parameters, which are handed to the payment SDK; the listener hears on the main thread whether
 * it was paid.
 */
public class WaiMaiPay {
    private Activity activity;
    private OnPayListener listener;

    public WaiMaiPay(Activity activity, OnPayListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void pay(String ids, float money, int type) {
        request("payment/order", "order_id", ids, type);
    }

    /** Asks the server to sign a payment for {idKey: id, code}, then starts the SDK. */
    void request(String api, String idKey, String id, final int type) {
        JSONObject obj = new JSONObject();
        try {
            obj.put(idKey, id);
            // Type 1 sends "alipay", and any other value, not only 2, sends "wxpay"; the success
            // branch below splits on the same type == 1 test.
            obj.put("code", type == 1 ? "alipay" : "wxpay");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ProgressHUD.showLoadingMessage(activity, activity.getString(R.string.请稍后), false);
        ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0",
                Global.token, Global.city_id, obj.toString(), new Callback<JHRepo>() {
                    @Override
                    public void success(JHRepo jhRepo, Response response) {
                        // The first reply that reaches here fills the shared cookie, and later
                        // replies leave it as it is.
                        if (WaiMaiApplication.cookieStore == null) {
                            WaiMaiApplication.cookieStore = Utils.getCookieString(response);
                        }
                        // The server marks success with error "0"; any other value shows the
                        // server's message and reports the order unpaid.
                        if (jhRepo.error.equals("0")) {
                            // The loading message is dismissed only on this path; the error paths
                            // replace it with an error message instead.
                            ProgressHUD.dismiss();
                            if (type == 1) {
                                isAlipay(jhRepo.data);
                            } else {
                                isWechat(jhRepo.data);
                            }
                        } else {
                            ProgressHUD.showErrorMessage(activity, jhRepo.message);
                            listener.onFinish(false);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        ProgressHUD.showErrorMessage(activity, activity.getString(R.string.error_network));
                        listener.onFinish(false);
                    }
                });
    }

    /** Pays through Alipay off the main thread; only resultStatus 9000 counts as paid. */
    public void isAlipay(DataInfos data) {
        final String orderInfo;
        try {
            // Builds Alipay's order string: each field is wrapped in double quotes and joined with
            // &, and only sign is URL-encoded. Encoding with UTF-8 cannot throw, since every Java
            // platform must support that charset, so the catch only turns the checked exception
            // into an unchecked one.
            orderInfo = "partner=\"" + data.partner + "\"&seller_id=\"" + data.seller_id
                    + "\"&out_trade_no=\"" + data.out_trade_no + "\"&subject=\"" + data.subject
                    + "\"&body=\"" + data.body + "\"&total_fee=\"" + data.total_fee
                    + "\"&notify_url=\"" + data.notify_url + "\"&service=\"" + data.service
                    + "\"&payment_type=\"" + data.payment_type + "\"&_input_charset=\"" + data._input_charset
                    + "\"&sign=\"" + URLEncoder.encode(data.sign, "UTF-8") + "\"&sign_type=\"" + data.sign_type + "\"";
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        // PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread and the
        // result is posted back to the UI thread for the listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(orderInfo, true);
                // A result with no resultStatus yields null, which also counts as unpaid.
                final boolean paid = "9000".equals(resultStatus(result));
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(paid);
                    }
                });
            }
        }).start();
    }

    /** Sends the request to WeChat; when it cannot be sent, the order stays unpaid. */
    public void isWechat(DataInfos data) {
        PayReq req = new PayReq();
        req.appId = data.appid;
        req.partnerId = data.partnerid;
        req.prepayId = data.prepayid;
        req.nonceStr = data.noncestr;
        req.timeStamp = data.timestamp;
        req.packageValue = data.wxpackage;
        req.sign = data.sign;
        // sendReq returns false when the request could not be handed to WeChat; when it returns
        // true, this class makes no call to the listener.
        if (!WXAPIFactory.createWXAPI(activity, data.appid).sendReq(req)) {
            listener.onFinish(false);
        }
    }

    /** The value of resultStatus={...} in an Alipay result string. */
    private static String resultStatus(String result) {
        String key = "resultStatus={";
        int start = result.indexOf(key);
        if (start < 0) {
            return null;
        }
        start += key.length();
        // Example: for "resultStatus={6001};memo={}" the key is found at 0, start becomes 14, the
        // next '}' is at 18, and the result is "6001".
        return result.substring(start, result.indexOf('}', start));
    }

    public interface OnPayListener {
        void onFinish(boolean success);
    }
}
