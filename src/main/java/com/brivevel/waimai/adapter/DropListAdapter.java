/*
 * Backs a drop-down list fed either by items, whose Data titles are shown, or by the infos
 * strings; items wins whenever it is set. In infos mode with isScreen on, each row carries a
 * switch. Row 0 reads and writes Global.online with Global.shop.online_pay, and every other row
 * Global.newShop with Global.shop.is_new, each as a boolean plus a 1 or 0 field. Global.shop must
 * therefore exist before a switch is flipped.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.R;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.widget.SwitchButton;

import java.util.List;

public class DropListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	List<Data> items;
	String[] infos;
	boolean isScreen = false;

	public void setIsScreen(boolean isScreen) {
		this.isScreen = isScreen;
	}

	public void setItems(List<Data> items) {
		this.items = items;
	}

	public void setInfos(String[] textArr) {
		this.infos = textArr;
	}

	public DropListAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A non-null items list decides the count even when empty; for example, an empty items
		// list gives 0 rows whatever infos holds.
		return items != null ? items.size() : infos == null ? 0 : infos.length;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : infos[position];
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
			holder.mSwitchButton = convertView.findViewById(R.id.drop_ios_sb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The picture and number are hidden on every bind, in both modes.
		holder.mPic.setVisibility(View.GONE);
		holder.mNumber.setVisibility(View.GONE);
		if (items != null) {
			holder.mTitle.setText(items.get(position).title);
			holder.mSwitchButton.setVisibility(View.GONE);
		} else {
			holder.mTitle.setText(infos[position]);
			if (isScreen) {
				holder.mSwitchButton.setVisibility(View.VISIBLE);
				holder.mSwitchButton.setTag(position);
				// The switch state is read from the globals on every bind, so a recycled row shows
				// the current setting for its own position.
				if (position == 0) {
					if (Global.online) {
						holder.mSwitchButton.setChecked(true);
					} else {
						holder.mSwitchButton.setChecked(false);
					}
				} else {
					if (Global.newShop) {
						holder.mSwitchButton.setChecked(true);
					} else {
						holder.mSwitchButton.setChecked(false);
					}
				}
				holder.mSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// The tag set above identifies the row; for example, turning off row 1
						// sets Global.shop.is_new to 0 and Global.newShop to false.
						Integer i = (Integer) buttonView.getTag();
						if (i == 0) {
							if (isChecked) {
								Global.shop.online_pay = 1;
								Global.online = true;
							} else {
								Global.shop.online_pay = 0;
								Global.online = false;
							}
						} else {
							if (isChecked) {
								Global.shop.is_new = 1;
								Global.newShop = true;
							} else {
								Global.shop.is_new = 0;
								Global.newShop = false;
							}
						}
					}
				});
			} else {
				// Without isScreen, the infos rows are plain titles.
				holder.mSwitchButton.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private final class ViewHolder {
		private TextView mTitle, mNumber;

		private ImageView mPic;
		private SwitchButton mSwitchButton;

	}
}
