/*
 * Shows one balance record per row from the inherited datas list: the item's intro, its number
 * text, and its dateline turned into a date by Utils.convertDate. Row views are inflated once and
 * reused through a ViewHolder kept in the view's tag.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivevel.waimai.BaseAdp;
import com.brivevel.waimai.R;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.utils.Utils;

/**
 * 余额
 */
public class BalanceAdapter extends BaseAdp {
	private LayoutInflater mInflater;
	private Context context;
	public BalanceAdapter(Context context) {
		super(context);
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.adapter_balance, null);
			holder.mPlatform=(TextView)view.findViewById(R.id.balance_platform);
			holder.mRecord=(TextView)view.findViewById(R.id.balance_record);
			holder.mTime=(TextView)view.findViewById(R.id.balance_time);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final Data item = datas.get(i);
		holder.mPlatform.setText(item.intro);
		holder.mRecord.setText(item.number);
		// The pattern keeps only year, month and day, so records from the same day show the same
		// date.
		String time=Utils.convertDate(item.dateline,"yyyy-MM-dd");
		holder.mTime.setText(time);
		return view;
	}
	private final class ViewHolder {
		private TextView  mPlatform,mRecord,mTime;

	}

}
