/*
 * Lazily creates one RunPay bound to this activity and forwards each payment to it. The listener
 * from the first call stays attached for all later calls.
 */
package com.raldebex.waimai.activity;

import android.util.Log;

import com.raldebex.waimai.BaseFragmentActivity;
import com.raldebex.waimai.utils.RunPay;

public class RunPayActivity extends BaseFragmentActivity{
    private RunPay pay;
    public void pay(String ids, float money, int type, RunPay.OnPayListener l){
        if(pay == null){
            pay = new RunPay(RunPayActivity.this,l);
        }
        Log.e("123123123",""+money);
        pay.pay(ids, money, type);
    }
}
