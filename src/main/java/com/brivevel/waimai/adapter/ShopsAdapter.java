/*
 * Binds a list of shop records to ListView rows inflated from the home_goods layout and recycles
 * rows through a ViewHolder kept in each row's tag. setDatas replaces the list and appendDatas
 * adds a page to its end, and both call notifyDataSetChanged; an empty page shows a toast instead.
 * For each row getView fills in the name, minimum amount, freight, sold count, distance from the
 * position in Global, logo and rating, then toggles three promotion strips. It shows the divider
 * line only when at least one strip is visible. The isPay, isFirst and isSub fields carry that
 * strip state from the three checks to the divider check within one getView call.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.waimai.R;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;

import java.util.List;

public class ShopsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
    private Context context;
    List<Data> items;
    /**
     * Each flag is true when its strip is hidden. All three are rewritten in every getView call
     * before they are read, so no value carries over between rows.
     */
    boolean isPay = false;
    boolean isFirst = false;
    boolean isSub = false;
    /**
     * Distance of the row being bound, overwritten for each row that has coordinates.
     */
    double myRange;
    
	public ShopsAdapter(Context context){
       this.context = context;
       this.mInflater = LayoutInflater.from(context);
    }
    
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Replaces the list by reference and redraws the attached view.
	 */
	public void setDatas(List<Data> datas){
		this.items = datas;
		this.notifyDataSetChanged();
	}
	
	public void appendDatas(List<Data> datas){
		// An empty page keeps the current rows and only shows a toast. A non-empty page is added
		// to the end of the existing list, so setDatas must have set a list first.
		if(datas.size() == 0){
			Toast.makeText(context, R.string.没有更多数据了, Toast.LENGTH_SHORT).show();
		}else{
			this.items.addAll(datas);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();  
			convertView = mInflater.inflate(R.layout.home_goods, null);
			holder.mShopNameTv = (TextView)convertView.findViewById(R.id.home_shop_name);
			holder.mSendPriceTv = (TextView)convertView.findViewById(R.id.home_send_price);
			holder.mDistributionPriceTv = (TextView)convertView.findViewById(R.id.home_distribution_price);
			holder.mSoldTv = (TextView)convertView.findViewById(R.id.home_sold);
			holder.mDistanceTv = (TextView)convertView.findViewById(R.id.home_distance);
			holder.mShopPicIv = (ImageView)convertView.findViewById(R.id.home_shop_pic);
			holder.mEvaRb = (RatingBar)convertView.findViewById(R.id.home_ratingbar);
			holder.mFirstLl = (LinearLayout)convertView.findViewById(R.id.home_first_ll);
			holder.mSubLl = (LinearLayout)convertView.findViewById(R.id.home_sub_ll);
			holder.mPayLl = (LinearLayout)convertView.findViewById(R.id.home_pay_ll);
			holder.mFirstTv = (TextView)convertView.findViewById(R.id.home_first_txt);
			holder.mSubTv = (TextView)convertView.findViewById(R.id.home_sub_txt);
			holder.mLineView = (View)convertView.findViewById(R.id.home_line);
			holder.mPei = (TextView)convertView.findViewById(R.id.pei);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}		
		holder.mShopNameTv.setText(items.get(position).title);
		holder.mSendPriceTv.setText("¥" + items.get(position).min_amount);
		
		// freight is a string. When it is null, both the amount and the label are hidden.
		// Otherwise it is parsed: a value above zero shows the amount with R.string.配送费, and zero
		// or less shows only R.string.免配送费. For example, "3.5" shows ¥3.5 and "0" shows just the
		// label. The label is set VISIBLE here because a recycled row may have it GONE.
		if(items.get(position).freight != null){
			holder.mPei.setVisibility(View.VISIBLE);
			if(Float.parseFloat(items.get(position).freight) > 0){
				holder.mDistributionPriceTv.setVisibility(View.VISIBLE);
				holder.mDistributionPriceTv.setText("¥" + items.get(position).freight);
				holder.mPei.setText(R.string.配送费);
			}else{
				holder.mDistributionPriceTv.setVisibility(View.GONE);
				holder.mPei.setText(R.string.免配送费);
			}
		}else{
			holder.mDistributionPriceTv.setVisibility(View.GONE);
			holder.mPei.setVisibility(View.GONE);
		}
		
		// R.string.已售 is a format string filled with the order count.
		holder.mSoldTv.setText(context.getString(R.string.已售, items.get(position).orders));
		// Distance shows only when both coordinates are present and non-empty. They are parsed as
		// doubles, measured against Global.mylat and Global.mylng by Utils.getDistance, and turned
		// into text by Utils.trans.
		if(items.get(position).lat == null || items.get(position).lng == null
				|| Utils.isEmpty(items.get(position).lat + "") || Utils.isEmpty(items.get(position).lng +"")){
			holder.mDistanceTv.setVisibility(View.GONE);
		}else{
			myRange = Utils.getDistance(Double.parseDouble(items.get(position).lat),Double.parseDouble(items.get(position).lng),Global.mylat,Global.mylng);
			holder.mDistanceTv.setVisibility(View.VISIBLE);
	        holder.mDistanceTv.setText(Utils.trans(myRange));
		}		
		Utils.displayImage("http://waimai.example/attachs/" + items.get(position).logo, holder.mShopPicIv);
		holder.mEvaRb.setRating(items.get(position).score);
		
		// An online_pay of 0 hides the pay strip and marks it hidden for the divider check.
		if(items.get(position).online_pay == 0){
			holder.mPayLl.setVisibility(View.GONE);
			isPay = true;
		}else{
			holder.mPayLl.setVisibility(View.VISIBLE);
			isPay = false;
		}
		
		// A first_amount of exactly 0.0 hides the strip; any other value is formatted into the
		// R.string.新用户首单立减 text.
		if(items.get(position).first_amount == 0.0){
			holder.mFirstLl.setVisibility(View.GONE);
			isFirst = true;
		}else{
			holder.mFirstLl.setVisibility(View.VISIBLE);
			isFirst = false;
			holder.mFirstTv.setText(context.getString(R.string.新用户首单立减, items.get(position).first_amount));
		}
		
		if(Utils.isEmpty(items.get(position).youhui_title)){
			holder.mSubLl.setVisibility(View.GONE);
			isSub = true;
		}else{
			holder.mSubLl.setVisibility(View.VISIBLE);
			isSub = false;
			holder.mSubTv.setText(items.get(position).youhui_title);
		}		
		
		// The divider hides only when all three strips are hidden. For example, online_pay 0 and
		// first_amount 0 with a non-empty youhui_title keep it visible.
		if(isFirst && isSub && isPay){
			holder.mLineView.setVisibility(View.GONE);
		}else{
			holder.mLineView.setVisibility(View.VISIBLE);
		}
		
		return convertView;
		
	}
	
	/**
	 * Child views looked up once for each inflated row.
	 */
	private final class ViewHolder {
		private TextView mShopNameTv;
		private TextView mSendPriceTv;
		private TextView mDistributionPriceTv;
		private TextView mSoldTv;
		private TextView mDistanceTv;
		private ImageView mShopPicIv;
		private RatingBar mEvaRb;
		private LinearLayout mFirstLl;
		private LinearLayout mSubLl;
		private LinearLayout mPayLl;
		private TextView mFirstTv;
		private TextView mSubTv;
		private View mLineView;
		private TextView mPei;
	}

}
