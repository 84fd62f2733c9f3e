/*
 * Binds shop summary records (Data) into home list rows: name, minimum order, delivery fee or a
 * free-delivery label, sales count, distance, logo, rating and three optional promotion badges.
 * setDatas replaces the list and appendDatas adds a further page to it, and both refresh the view.
 * getView reuses rows through a ViewHolder. The adapter fields isPay, isFirst and isSub are
 * scratch flags that each getView call writes before it chooses whether to show the separator
 * line.
 */
package com.raldebex.waimai.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raldebex.waimai.R;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;

import java.util.List;

//首页餐馆适配器
public class ShopsAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	public ShopsAdapter(Context ct) {
		this.context = ct;
		mInflater = LayoutInflater.from(ct);
	}

	/**
	 * Set by setDatas; appendDatas adds to this same object, so the list passed to setDatas must
	 * support addAll.
	 */
	List<Data> items;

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

	public void setDatas(List<Data> data) {
		this.items = data;
		notifyDataSetChanged();
	}

	/**
	 * An empty page leaves the list unchanged and shows a short "no more data" toast; only a
	 * non-empty page is appended and triggers a redraw.
	 */
	public void appendDatas(List<Data> data) {
		if (data.size() == 0) {
			Toast.makeText(context, R.string.没有更多数据了, Toast.LENGTH_SHORT).show();
		} else {
			this.items.addAll(data);
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.home_goods, null);
			// 店名
			holder.mShopNameTv = (TextView) convertView
					.findViewById(R.id.home_shop_name);
			//起送价格
			holder.mSendPriceTv = (TextView) convertView
					.findViewById(R.id.home_send_price);
			//配送费用
			holder.mDistributionPriceTv = (TextView) convertView
					.findViewById(R.id.home_distribution_price);
			//总销售量
			holder.mSoldTv = (TextView) convertView.findViewById(R.id.home_sold);
			//距离
			holder.mDistanceTv = (TextView) convertView
					.findViewById(R.id.home_distance);
			//店头像
			holder.mShopPicIv = (ImageView) convertView
					.findViewById(R.id.home_shop_pic);
			//评价星星
			holder.mEvaRb = (RatingBar) convertView
					.findViewById(R.id.home_ratingbar);
			
			
			holder.mFirstLl = (LinearLayout)convertView.findViewById(R.id.home_first_ll)  ;  //首单减
			holder.mSubLl = (LinearLayout)convertView.findViewById(R.id.home_sub_ll) ;
			holder.mPayLl = (LinearLayout)convertView.findViewById(R.id.home_pay_ll) ;

			holder.mFirstTv = (TextView)convertView.findViewById(R.id.home_first_txt) ;
			holder.mSubTv = (TextView)convertView.findViewById(R.id.home_sub_txt) ;
			
			holder.mLineView   =  convertView.findViewById(R.id.home_line) ;
			holder.mPei = (TextView)convertView.findViewById(R.id.pei) ;
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		holder.mShopNameTv.setText(items.get(position).title);
		
		holder.mSendPriceTv.setText("¥" + items.get(position).min_amount);
		
		if(items.get(position) != null){
			// freight is a string parsed as a float. Any positive value shows the fee with a
			// currency sign and the delivery-fee label, while zero or a negative value hides the
			// fee and shows the free-delivery label instead.
			if (Float.parseFloat(items.get(position).freight) > 0) {
				Log.d("112233", items.get(position).freight + "---"+items.get(position).title);
				holder.mDistributionPriceTv.setVisibility(View.VISIBLE);
				holder.mDistributionPriceTv.setText("¥"
						+ items.get(position).freight);
				holder.mPei.setText(R.string.配送费);
			} else {
				Log.d("112233", items.get(position).freight + "---"+items.get(position).title);
				holder.mDistributionPriceTv.setVisibility(View.GONE);
				holder.mPei.setText(R.string.免配送费);
			}
		}
		
		holder.mSoldTv.setText(context.getString(R.string.已售, items.get(position).orders ));
		// Distance is shown only when both coordinates are present; otherwise the view is hidden
		// so a recycled row does not keep an old distance.
		if (items.get(position).lat == null || items.get(position).lng == null
				|| Utils.isEmpty(items.get(position).lat) || Utils.isEmpty(items.get(position).lng)) {
			holder.mDistanceTv.setVisibility(View.GONE);
		} else {
			// Computed from the shop's parsed coordinates and those held in Global.mylat and
			// Global.mylng, then formatted by Utils.trans for display.
			myRange = Utils.getDistance(
					Double.parseDouble(items.get(position).lat),
					Double.parseDouble(items.get(position).lng), Global.mylat,
					Global.mylng);
			holder.mDistanceTv.setVisibility(View.VISIBLE);
			holder.mDistanceTv.setText(Utils.trans(myRange));
		}
		//加载网络图片
		Utils.displayImage("http://images.example/attachs/" + items.get(position).logo, holder.mShopPicIv);
		
		holder.mEvaRb.setRating(items.get(position).score);
		
		//在线支付
		 if(items.get(position).online_pay == 0 ){
			 
			 // Each flag is true when its badge is hidden; here an online_pay of 0 hides the
			 // payment badge.
			 holder.mPayLl.setVisibility(View.GONE);
			 isPay = true ;
		 }else{
			 
			 holder.mPayLl.setVisibility(View.VISIBLE);
			 isPay = false ;
		 }
		 
		//首单减
		if(items.get(position).first_amount == 0){
			
			// A first_amount of 0 hides the first-order discount; any other amount is formatted
			// into the new-user discount string.
			holder.mFirstLl.setVisibility(View.GONE);
            isFirst = true;
		}else{
			
			holder.mFirstLl.setVisibility(View.VISIBLE);
			isFirst = false ;
			holder.mFirstTv.setText(context.getString(R.string.新用户首单立减,items.get(position).first_amount) );
		}
		
		//优惠
		 if(Utils.isEmpty(items.get(position).youhui_title)){
			 
			 // An empty promotion title hides the promotion badge.
			 holder.mSubLl.setVisibility(View.GONE);
			 isSub = true ;
		 }else{
			 isSub = false ;
			 holder.mSubLl.setVisibility(View.VISIBLE);
			 holder.mSubTv.setText(items.get(position).youhui_title) ;
		 }
		
		// 首单减  优惠   在线支付  有一项存在则显示分隔线，否则隐藏
		 if(isFirst && isSub && isPay){
			 
			 // The separator is hidden only when all three badges are hidden. For example, a shop
			 // with online payment but no discount and no promotion has isPay false, so the line
			 // stays visible.
			 holder.mLineView.setVisibility(View.GONE);
		 }else{
			 
			 holder.mLineView.setVisibility(View.VISIBLE);
		 }
		
		return convertView;
	}

	private final class ViewHolder {
		private TextView mShopNameTv;   //店名
		private TextView mSendPriceTv;	//起送价格
		private TextView mDistributionPriceTv;		//配送费用
		private TextView mSoldTv;		//总销售量
		private TextView mDistanceTv;	//距离
		
		private ImageView mShopPicIv;			//店头像
		
		private RatingBar mEvaRb;		//评价星星
		
		private LinearLayout mFirstLl ;  //首单减
		private LinearLayout mSubLl ;
		private LinearLayout mPayLl ;    //在线支付
		
		private TextView mFirstTv ;
		private TextView mSubTv ;
		
		private View mLineView ;
		private TextView mPei ;
	}
	
	/**
	 * Last distance computed by getView, written and read within that same call.
	 */
	double myRange ;
	
	/**
	 * Each getView call assigns all three flags before reading them, so no value carries over from
	 * the previous row.
	 */
	boolean isPay ;
	boolean isFirst ;
	boolean isSub ;
}
