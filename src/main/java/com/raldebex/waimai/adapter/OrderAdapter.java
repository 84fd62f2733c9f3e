/*
 * Lists orders from the datas list held by BaseAdp. Each row shows the first shop's name and logo,
 * the product count, the amount, and a status line with the date. Orders with order_status 8 get a
 * button: when comment_status is 0 it opens EvaluationMerchantActivity with the order and
 * first-shop details, and when it is 1 the button shows a different label and has no click action.
 * Other orders hide the button. Rows are inflated from adapter_order once and recycled through the
 * ViewHolder tag.
 */
package com.raldebex.waimai.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.waimai.BaseAdp;
import com.raldebex.waimai.R;
import com.raldebex.waimai.activity.EvaluationMerchantActivity;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.model.Shop;
import com.raldebex.waimai.utils.Utils;

import java.util.List;

public class OrderAdapter extends BaseAdp {

	private LayoutInflater mInflater;
	private Context context;

	public OrderAdapter(Context context) {
		super(context);
		this.context = context;

		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_order, null);
			holder.item_title = (TextView) convertView
					.findViewById(R.id.item_title);
			holder.shop_title = (TextView) convertView
					.findViewById(R.id.shop_title);
			holder.product_number = (TextView) convertView
					.findViewById(R.id.product_number);
			holder.amount = (TextView) convertView.findViewById(R.id.amount);
			holder.mValuateBtn = (TextView) convertView
					.findViewById(R.id.button);
			holder.logo_image = (ImageView) convertView
					.findViewById(R.id.logo_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		 final Data item = datas.get(position);
	
		 String time = Utils.convertDate(item.dateline, "yyyy.MM.dd");
		 // The product count fills the string resource as a format argument, and the amount is
		 // prefixed with a currency sign.
		 holder.product_number.setText(context.getString(R.string.多少份,item.product_number));
		 holder.amount.setText("￥"+item.amount);
		 // The default title is the status label plus the date; the order_status 8 branches below
		 // replace it with a resource string formatted with the same date.
		 holder.item_title.setText(item.order_status_label+" "+time);
		if (item.order_status == 8&&item.comment_status==0)
		{
		holder.mValuateBtn.setText(R.string.评价得积分);
		holder.mValuateBtn.setVisibility(View.VISIBLE);
		holder.item_title.setText(context.getString(R.string.订单已完成, time));
		holder.mValuateBtn.setBackground(context.getResources().getDrawable(
		R.drawable.bg_btn_themecolor));
			 // The listener captures this call's final item, so every rebind replaces it and a
			 // recycled button opens the order now shown at this position. Setting a listener also
			 // makes the button clickable again after the branch below disabled it.
			 holder.mValuateBtn.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 Intent intent=new Intent();
				 intent.setClass(context, EvaluationMerchantActivity.class);
				 // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity.
				 intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 intent.putExtra("order_id", item.order_id);
				 intent.putExtra("jifen", item.jifen);
				 // Reads shop index 0, so each order must carry at least one shop.
				 intent.putExtra("shop_id", item.shop.get(0).shop_id);
				 intent.putExtra("logo", item.shop.get(0).logo);
				 intent.putExtra("title", item.shop.get(0).title);
				 context.startActivity(intent);
			 }
		 });
		} else if (item.order_status == 8&&item.comment_status==1)
		{
			holder.mValuateBtn.setText(R.string.订单已评价);
			holder.mValuateBtn.setVisibility(View.VISIBLE);
			holder.item_title.setText(context.getString(R.string.订单已完成,
					time));
			holder.mValuateBtn.setBackground(context.getResources().getDrawable(
					R.drawable.bg_btn_themecolor));
			// The listener is removed and clicks are turned off, so a button recycled from an
			// unrated row cannot open the evaluation screen.
			holder.mValuateBtn.setOnClickListener(null);
			holder.mValuateBtn.setClickable(false);
		} else
		holder.mValuateBtn.setVisibility(View.GONE);
		
		// The first shop entry supplies the name and the logo path, which is appended to the fixed
		// attachment base path.
		List<Shop> shop = item.shop;
		holder.shop_title.setText(shop.get(0).title);
		Utils.displayImage("http://www.shop.example/attachs/" + shop.get(0).logo,
				holder.logo_image);

		return convertView;
	}

	private final class ViewHolder {
		private TextView item_title;
		private TextView shop_title;
		private TextView product_number;
		private TextView amount;
		private ImageView logo_image;
		private TextView mValuateBtn;
	}
}
