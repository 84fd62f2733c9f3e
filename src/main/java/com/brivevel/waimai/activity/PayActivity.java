/*
 * Base for payment screens: it creates one WaiMaiPay on first use, built with that first call's
 * listener, and reuses it for later calls.
 */
package com.brivevel.waimai.activity;

import com.brivevel.waimai.BaseFragmentActivity;
import com.brivevel.waimai.utils.WaiMaiPay;

public class PayActivity extends BaseFragmentActivity {
    private WaiMaiPay pay;
    public void pay(String ids, float money, int type, WaiMaiPay.OnPayListener listener) {
        if (pay == null) {
            pay = new WaiMaiPay(PayActivity.this, listener);
        }
        pay.pay(ids, money, type);
    }
}
