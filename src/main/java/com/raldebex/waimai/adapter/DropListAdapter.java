/*
 * Feeds a drop-down list from either a Data list or a String array, and the list wins whenever it
 * is non-null. List rows show only each item's title; array rows show the string and, when
 * isScreen is set, a switch. In that mode row 0's switch reflects Global.online, and any other
 * row's switch reflects Global.newShop. Toggling writes both Global.shop.online_pay and
 * Global.online for row 0, or Global.shop.is_new and Global.newShop for the others.
 */
package com.raldebex.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.waimai.R;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.widget.SwitchButton;

import java.util.List;

public class DropListAdapter extends BaseAdapter{

	/**
	 * Starts false; when true, array rows gain the switch.
	 */
	boolean isScreen;
	
	private Context context;
	private LayoutInflater mInflater;
	String[] infos;
	List<Data> items;
	
	public DropListAdapter(Context context) {
		super();
		isScreen= false;
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	
	public void setIsScreen(boolean is){
		isScreen = is;
	}
	public void setItems(List<Data> items){
		this.items = items;
	}

	public void setInfos(String[] infos) {
		this.infos = infos;
	}

	@Override
	public int getCount() {
		// items wins over infos even when both are set. For example, five items and three strings
		// give a count of 5.
		return items != null?items.size():infos == null ? 0: infos.length;
	}

	@Override
	public Object getItem(int position) {
		return items != null?items.get(position):infos[position];
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_drop, null);
			
			holder.mPic = (ImageView) convertView.findViewById(R.id.drop_tip_pic);
			holder.mTitle = (TextView) convertView.findViewById(R.id.drop_title);
			holder.mNumber = (TextView) convertView.findViewById(R.id.drop_number);
			holder.mSwitchButton = (SwitchButton) convertView.findViewById(R.id.drop_ios_sb);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// Picture and number views are hidden on every bind, and no branch shows them again.
		holder.mPic.setVisibility(View.GONE);
		holder.mNumber.setVisibility(View.GONE);
		if(items != null){
			holder.mTitle.setText(items.get(position).title);
			holder.mSwitchButton.setVisibility(View.GONE);
		}else{
			holder.mTitle.setText(infos[position]);
			if(isScreen){
				holder.mSwitchButton.setVisibility(View.VISIBLE);
	            // Tells the listener which row the switch serves.
	            holder.mSwitchButton.setTag(position);
				// Row 0 shows Global.online, and every other row shows Global.newShop.
				if(position == 0){
					if(Global.online){
	                    holder.mSwitchButton.setChecked(true);
					}else{
						holder.mSwitchButton.setChecked(false);
					}
				}else{
					if(Global.newShop){
	                    holder.mSwitchButton.setChecked(true);
					}else{
						holder.mSwitchButton.setChecked(false);
					}
				}
	            holder.mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	                @Override
	                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	                    // Each change writes both forms of the flag: an int of 1 or 0 on
	                    // Global.shop and a boolean on Global.
	                    Integer i = (Integer) buttonView.getTag();
	                    if(i == 0){
	                    	if(isChecked){
		                    	Global.shop.online_pay = 1;
		                    	Global.online = true;
	                    	}else{
	                    		Global.shop.online_pay = 0;
		                    	Global.online = false;
	                    	}
	                    }else{
	                    	if(isChecked){
	                    		Global.shop.is_new = 1;
		                    	Global.newShop = true;
	                    	}else{
	                    		Global.shop.is_new = 0;
		                    	Global.newShop = false;
	                    	}
	                    }
	                }
	            });
			}else{
				// The list branch hides the switch as well, so it appears only for array rows in
				// screen mode.
				holder.mSwitchButton.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private final class ViewHolder {
		private ImageView mPic;
		private TextView mTitle,mNumber;
		private SwitchButton mSwitchButton;
	}
}
