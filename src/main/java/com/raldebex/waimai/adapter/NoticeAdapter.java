/*
 * Shows notices from the datas list held by BaseAdp. Each row has a title, the content, a
 * formatted date and an icon chosen by notice type and read state. Row views are inflated from
 * adapter_notice once and reused through the ViewHolder kept in the view tag.
 */
package com.raldebex.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.waimai.BaseAdp;
import com.raldebex.waimai.R;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.utils.Utils;

public class NoticeAdapter extends BaseAdp {
	private LayoutInflater mInflater;
	private Context context;

	public NoticeAdapter(Context context) {
		super(context);
		this.context = context;

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			 convertView = mInflater.inflate(R.layout.adapter_notice, null);
			holder.item_title = (TextView) convertView
					.findViewById(R.id.title);
			holder.item_content = (TextView) convertView
					.findViewById(R.id.content);
			holder.item_time = (TextView) convertView
					.findViewById(R.id.time);
			holder.image = (ImageView) convertView
					.findViewById(R.id.logo_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Data item = datas.get(position);
		// The pattern yields a dot-separated year, two-digit month and two-digit day.
		String time = Utils.convertDate(item.dateline, "yyyy.MM.dd");
		 holder.item_title.setText(item.title);
		 holder.item_content.setText(item.content);
		 holder.item_time.setText(time);
		 // Type "1" and type "2" each pick one icon for is_read 0 and another for is_read 1. type
		 // must not be null, since equals is called on it.
		 if (item.type.equals("1")&&item.is_read==0)
		 {
              holder.image.setBackgroundResource(R.mipmap.redpapernotice);
		 }else if(item.type.equals("1")&&item.is_read==1){
			 holder.image.setBackgroundResource(R.mipmap.unredpapernotice);
		 }else if(item.type.equals("2")&&item.is_read==0){
			 holder.image.setBackgroundResource(R.mipmap.ordernotice);
		 }else if(item.type.equals("2")&&item.is_read==1){
			 holder.image.setBackgroundResource(R.mipmap.unordernotice);
		 }
		return convertView;
	}

	private final class ViewHolder {

		private TextView item_title;
		private TextView item_content;
		private TextView item_time;
		private ImageView image;

	}
}
