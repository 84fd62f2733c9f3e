/*
 * Plain stand-in for the Alipay SDK (com.alipay.sdk.app), standing for the Alipay billing
 * service: every payment answers unpaid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={unpaid};result={}";
    }
}
