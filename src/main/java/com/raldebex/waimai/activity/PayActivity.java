/*
 * Lazily builds one WaiMaiPay on the first pay() call, with that call's listener, and reuses it
 * for every later call.
 */
package com.raldebex.waimai.activity;

import com.raldebex.waimai.BaseFragmentActivity;
import com.raldebex.waimai.utils.WaiMaiPay;

public class PayActivity  extends BaseFragmentActivity{
	
	private WaiMaiPay pay;
	
	public void pay(String ids, float money, int type,WaiMaiPay.OnPayListener l) {
		if(pay == null) {
			pay = new WaiMaiPay(this, l);
		}
		
		pay.pay(ids, money, type);
	}
}
