/*
 * Lists complaint reasons from the array given to setComPlainRson, each row with a radio button.
 * The choice is tracked in states, a flag per position string. A click clears every flag, sets the
 * clicked one, stores the position in the static UserInfos.complain_count for other code to read,
 * and rebinds so the icons follow the flags.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivevel.waimai.R;
import com.brivevel.waimai.model.UserInfos;

import java.util.HashMap;
import java.util.Iterator;

public class ComplainAdapter extends BaseAdapter {

	private Context mContext;
	private String[] mComplianReson;
	private LayoutInflater mInflater;
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();
	public ComplainAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		// Zero rows until setComPlainRson is called. The setter does not refresh, so call
		// notifyDataSetChanged after changing it.
		return mComplianReson == null ? 0 : mComplianReson.length;
	}

	@Override
	public String getItem(int position) {
		return mComplianReson[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if(view == null){
			holder = new ViewHolder();
			view=mInflater.inflate(R.layout.adapter_complain, null);
			holder.mInfo=(TextView) view.findViewById(R.id.tv_complain);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		holder.mInfo.setText(mComplianReson[position]);
		final RadioButton radio = view.findViewById(R.id.complain_radio_btn);
		holder.mRadioBtn=radio;
		// The position in the tag is what the click handler reads as the map key.
		holder.mRadioBtn.setTag(position);
		holder.mRadioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer i = (Integer) v.getTag();
				final Iterator iter = states.keySet().iterator();
				while (iter.hasNext()) {
					final String key = (String) iter.next();
					states.put(key, false);
				}
				states.put(String.valueOf(i), radio.isChecked());
				// Written on every click, even a repeat on the same row; for example, tapping the
				// third reason stores 2.
				UserInfos.complain_count=position;
				radio.setBackgroundResource(R.mipmap.icon_radio_checked);
				notifyDataSetChanged();
			}
		});
		// Fill a missing key first, because the check below unboxes the Boolean and would throw on
		// null.
		if (states.get(String.valueOf(position)) == null) {
				states.put(String.valueOf(position), false);
		}
		// Every row's background is set from its flag on each bind, so a recycled view shows the
		// checked row correctly.
		if (!states.get(String.valueOf(position))) {
			states.put(String.valueOf(position), false);
			radio.setBackgroundResource(R.mipmap.icon_radio_unchecked);
			} else {
			radio.setBackgroundResource(R.mipmap.icon_radio_checked);
			}
		return view;
	}

	public void setComPlainRson(String[] complainReson){
		mComplianReson = complainReson;
	}
	
	private final class ViewHolder{
		private TextView mInfo;
		private RadioButton mRadioBtn;
	}
}
