package com.brivevel.waimai.utils;

import android.app.Activity;

/**
 * Online payment of an errand (type 1 Alipay, 2 WeChat Pay), the same way as WaiMaiPay but
 * through "payment/paotui".
 */
public class RunPay {
    private WaiMaiPay pay;

    public RunPay(Activity activity, final OnPayListener listener) {
        pay = new WaiMaiPay(activity, new WaiMaiPay.OnPayListener() {
            @Override
            public void onFinish(boolean success) {
                listener.onFinish(success);
            }
        });
    }

    public void pay(String paotui_id, float money, int type) {
        pay.request("payment/paotui", "paotui_id", paotui_id, type);
    }

    public interface OnPayListener {
        void onFinish(boolean success);
    }
}
