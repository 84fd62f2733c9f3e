/*
 * Keeps a single RunPay, created on the first pay() call, so only the first listener passed is
 * ever kept and later calls reuse it.
 */
package com.brivevel.waimai.activity;

import android.util.Log;

import com.brivevel.waimai.BaseFragmentActivity;
import com.brivevel.waimai.utils.RunPay;

public class RunPayActivity extends BaseFragmentActivity {



	private RunPay pay;
	public void pay(String order_id,float money,int type,RunPay.OnPayListener l)
	{
		if(pay==null)
		{
			pay=new RunPay(this,l);
		}
		Log.e("123123123", "" + money);
		pay.pay(order_id, money, type);
		
	}

}
