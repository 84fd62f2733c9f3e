/*
 * Fills address rows from the inherited datas list, showing the contact with the mobile and the
 * address text. When type is "mine" the radio button is hidden. Otherwise each row's radio icon
 * follows a per-position flag in states, and a click makes that row the only default, both in
 * states and in every Data's is_default. current_pos lets a caller preselect one row. The delete
 * area of every row opens ModifyActivity with that row's address fields as extras.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivevel.waimai.BaseAdp;
import com.brivevel.waimai.R;
import com.brivevel.waimai.activity.ModifyActivity;
import com.brivevel.waimai.model.Data;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 我的地址
 */
public class AddressAdapter extends BaseAdp {
	private LayoutInflater mInflater;
	private Context context;
	private String type;
	private int requestAddreessCode=120;
	public AddressAdapter(Context context ,String type){
		super(context);
		this.context=context;
		this.type=type;
		mInflater=LayoutInflater.from(context);
	}

	/**
	 * Row to preselect. getView consumes it when it binds that row and resets it to -1, so it
	 * takes effect only once.
	 */
	public int current_pos = -1;
	/**
	 * Selection flag per row, keyed by the position as a string. A row gets a false entry the
	 * first time it is bound.
	 */
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if(view == null){
			holder = new ViewHolder();
			view=mInflater.inflate(R.layout.adapter_address, null);
			holder.title=(TextView) view.findViewById(R.id.title);
			holder.context=(TextView) view.findViewById(R.id.context);
			holder.delete=(LinearLayout) view.findViewById(R.id.delete);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		final Data item = datas.get(i);
		holder.title.setText(item.contact+" "+item.mobile);
		holder.context.setText(item.addr);

		if(type.equals("mine")){
			holder.mRadioBtn=view.findViewById(R.id.recharge_radio_btn);
			holder.mRadioBtn.setVisibility(View.GONE);
		}else{
			final RadioButton radio = view.findViewById(R.id.recharge_radio_btn);
			holder.mRadioBtn=radio;
			holder.mRadioBtn.setTag(i);
			// Preselect: all flags go false, this row's flag goes true, and current_pos is cleared
			// so the rebind from notifyDataSetChanged does not repeat it.
			if(current_pos == i){
				Log.e("11111111111", "current_pos="+current_pos);
				final Iterator iter = states.keySet().iterator();
				while (iter.hasNext()) {
					final String key = (String) iter.next();
					states.put(key, false);
				}
				states.put(String.valueOf(current_pos), true);
				current_pos = -1;
				radio.setBackgroundResource(R.mipmap.icon_radio_checked);
				notifyDataSetChanged();
			}
			// The listener is set anew on every bind, so the captured item and radio belong to the
			// row now shown. Example with three rows, clicking row 1: every existing flag becomes
			// false, "1" takes the button's checked state, is_default becomes 0, 1, 0, and the
			// rebind draws the icons from the flags.
			holder.mRadioBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer i = (Integer) v.getTag();
					Log.e("222222222","22222222222");
					final Iterator iter = states.keySet().iterator();
					while (iter.hasNext()) {
						final String key = (String) iter.next();
						states.put(key, false);
					}
					states.put(String.valueOf(i), radio.isChecked());
					for (int j = 0; j < datas.size(); j++) {
						datas.get(j).is_default = 0;
					}
					item.is_default=1;
					radio.setBackgroundResource(R.mipmap.icon_radio_checked);
					notifyDataSetChanged();
				}
			});
			Log.e("+++++++++",String.valueOf(i));
			// Guard before the unboxing below, which would throw on a missing key.
			if (states.get(String.valueOf(i)) == null) {
				states.put(String.valueOf(i), false);
			}
			if (states.get(String.valueOf(i))) {
				Log.e("44444444","4444444");
				radio.setBackgroundResource(R.mipmap.icon_radio_checked);
			} else {
				Log.e("333333333","33333333");
				states.put(String.valueOf(i), false);
				radio.setBackgroundResource(R.mipmap.icon_radio_unchecked);
			}

		}

		holder.delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final Intent intent=new Intent();
				intent.setClass(context,ModifyActivity.class);
				final Bundle bundle=new Bundle();
				intent.putExtras(bundle);
				intent.putExtra("addr_id",item.addr_id);
				intent.putExtra("name",item.contact);
				intent.putExtra("mobile",item.mobile);
				intent.putExtra("addr",item.addr);
				intent.putExtra("house",item.house);
				intent.putExtra("is_default", item.is_default);
				intent.putExtra("lat",item.lat);
				intent.putExtra("lng",item.lng);
				System.out.println("---+++"+item.lat+"+++---"+item.lng);
				// Needed for startActivity when the stored context is not an Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});
		return view;
	}

	private final class ViewHolder{
		private TextView title,context;
		private LinearLayout delete;
		private RadioButton mRadioBtn;
	}
}
