/*
 * Shows the infos strings as two independent checkboxes drawn with radio icons: row 0 follows
 * isYuihui and every later row follows isSub. Each bind copies the flag into Global.shop as
 * youhui_first or youhui_order (1 or 0), so Global.shop must exist before the list is drawn. A
 * click flips the flag, mirrors it into Global.youhuiChecked or Global.subChecked and into
 * Global.shop, then rebinds.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.R;
import com.brivevel.waimai.utils.Global;

import java.util.HashMap;

public class DiscountAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	String[] infos;
	/**
	 * Public so a caller can preset the first row's state before showing the list. Binding copies
	 * it into Global.shop, but only a click updates Global.youhuiChecked.
	 */
	public boolean isYuihui;
	public boolean isSub;
	public int current_pos = -1;

	public DiscountAdapter(Context context, String[] datas) {
		this.context = context;
		this.infos = datas;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return infos == null ? 0 : infos.length;
	}

	@Override
	public Object getItem(int position) {
		return infos[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	boolean isCheck=false;
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_discount, null);
			holder.mDiscountTv = (TextView) convertView
					.findViewById(R.id.discount_txt);
			holder.mRadioBtn = (ImageView) convertView
					.findViewById(R.id.discount_radio_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mRadioBtn.setTag(position);
		holder.mDiscountTv.setText(infos[position]);
		// All rows after 0 share isSub, so with three strings rows 1 and 2 always show and toggle
		// the same state.
		if(position==0){
			if(isYuihui){
				Log.e("Checked事件", "1111111");
				Global.shop.youhui_first=1;
				holder.mRadioBtn.setBackgroundResource(R.mipmap.icon_radio_checked);
			}else {
				Log.e("Checked事件", "222222");
				Global.shop.youhui_first=0;
				holder.mRadioBtn.setBackgroundResource(R.mipmap.icon_radio_unchecked);
			}
		}else {
			if(isSub) {
				Log.e("Checked事件", "1111111");
				Global.shop.youhui_order=1;
				holder.mRadioBtn.setBackgroundResource(R.mipmap.icon_radio_checked);
			}else {
				Log.e("Checked事件", "222222");
				Global.shop.youhui_order=0;
				holder.mRadioBtn.setBackgroundResource(R.mipmap.icon_radio_unchecked);
			}
		}
		// The click handler changes the icon on the holder taken at bind time. The rebind that
		// follows redraws every row from the flags in any case.
		final ViewHolder finalHolder = holder;
		holder.mRadioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer i = (Integer) v.getTag();
				// Example: with isYuihui false, tapping row 0 checks the icon, sets isYuihui and
				// Global.youhuiChecked to true and youhui_first to 1, then the rebind draws the
				// checked icon again from the flag.
				if(i==0){
					if(isYuihui){
						Log.e("Click事件", "1111111");
						finalHolder.mRadioBtn.setBackgroundResource(R.mipmap.icon_radio_unchecked);
						isYuihui=false;
						Global.shop.youhui_first =0;
						Global.youhuiChecked=isYuihui;
						notifyDataSetChanged();
					}else {
						Log.e("Click事件", "222222");
						finalHolder.mRadioBtn.setBackgroundResource(R.mipmap.icon_radio_checked);
						isYuihui=true;
						Global.youhuiChecked=isYuihui;
						Global.shop.youhui_first=1;
						notifyDataSetChanged();
					}
				} else{
					if(isSub) {
						Log.e("Click事件", "1111111");
						finalHolder.mRadioBtn.setBackgroundResource(R.mipmap.icon_radio_unchecked);
						isSub=false;
						Global.subChecked=isSub;
						Global.shop.youhui_order = 0;
						notifyDataSetChanged();
					}else {
						Log.e("Click事件", "222222");
						finalHolder.mRadioBtn.setBackgroundResource(R.mipmap.icon_radio_checked);
						isSub=true;
						Global.subChecked=isSub;
						Global.shop.youhui_order =1;
						notifyDataSetChanged();
					}
				}
			}
		});
		return convertView;
	}

	private final class ViewHolder {
		private TextView mDiscountTv;
		private ImageView mRadioBtn;

	}
}
