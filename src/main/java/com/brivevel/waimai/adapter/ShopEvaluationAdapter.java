/*
 * Binds a list of shop reviews to ListView rows, inflating one adapter_shop_evaluation layout per
 * row. Callers hand over the list through setItems, and getCount, getItem and getView then read it
 * by position. getView reuses a recycled row through the ViewHolder kept in its tag. Because rows
 * are recycled, it sets the visibility of every optional section (review text, photo strip, reply)
 * on each call, so no earlier item shows through. Review and reply times use the same
 * minute-precision date pattern.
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

import com.brivevel.waimai.R;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.utils.Utils;

import java.util.List;

public class ShopEvaluationAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
    private Context context;
    /**
     * Backing list, held by reference to the caller's list; it stays null until setItems is
     * called.
     */
    List<Data> items;
	
    public ShopEvaluationAdapter(Context context){
       this.context = context;
       this.mInflater = LayoutInflater.from(context);
    }
    
    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so an attached list redraws
     * only when the caller notifies it.
     */
    public void setItems(List<Data> items){
       this.items = items;
    }
    
	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows before setItems.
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
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// With no recycled row, a new one is inflated and its child views are looked up once and
		// kept in a ViewHolder on the row's tag, so later calls skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();  
			convertView = mInflater.inflate(R.layout.adapter_shop_evaluation, null);
			holder.mMobileTv = (TextView)convertView.findViewById(R.id.shop_evaluation_mobile);
			holder.mEvaluationTv = (TextView)convertView.findViewById(R.id.shop_evaluation_eva);
			holder.mTimeTv = (TextView)convertView.findViewById(R.id.shop_evaluation_time);
			holder.mHeaderIv = (ImageView)convertView.findViewById(R.id.shop_evaluation_icon);
			holder.mServerRb = (RatingBar)convertView.findViewById(R.id.shop_evaluation_fuwu);
			holder.mFoodRb = (RatingBar)convertView.findViewById(R.id.shop_evaluation_kouwei);
			holder.mReplyLl = (LinearLayout)convertView.findViewById(R.id.eva_bottom);
			holder.mReplyTimeTv = (TextView)convertView.findViewById(R.id.eva_reply_time);
			holder.mReplyTv = (TextView)convertView.findViewById(R.id.eva_reply);
			
			holder.mPicLl = (LinearLayout)convertView.findViewById(R.id.shop_evaluation_pic_ll);
			holder.mPic_1 = (ImageView)convertView.findViewById(R.id.shop_evaluation_pic1);
			holder.mPic_2 = (ImageView)convertView.findViewById(R.id.shop_evaluation_pic2);
			holder.mPic_3 = (ImageView)convertView.findViewById(R.id.shop_evaluation_pic3);
			holder.mPic_4 = (ImageView)convertView.findViewById(R.id.shop_evaluation_pic4);
			convertView.setTag(holder);
		}else {
			// A recycled row brings back the holder stored in its tag above, and its views still
			// show the previous item until the code below overwrites them.
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.mMobileTv.setText(items.get(position).nickname);
		// Blank content hides the text view, and the else branch must set VISIBLE again because a
		// recycled row may still have it GONE.
		if(Utils.isEmpty(items.get(position).content)) {
			holder.mEvaluationTv.setVisibility(View.GONE);
		}else {
			holder.mEvaluationTv.setVisibility(View.VISIBLE);
			holder.mEvaluationTv.setText(items.get(position).content);
		}
		
		// A null or empty photo list hides the whole picture strip.
		if(items.get(position).photos == null || items.get(position).photos.isEmpty()) {
			holder.mPicLl.setVisibility(View.GONE);
		}else {
			holder.mPicLl.setVisibility(View.VISIBLE);
			// recycled rows may have hidden pictures from an earlier item
			holder.mPic_2.setVisibility(View.VISIBLE);
			holder.mPic_3.setVisibility(View.VISIBLE);
			holder.mPic_4.setVisibility(View.VISIBLE);
			// Pictures fill from the left, one case per count from 1 to 4; longer lists show their
			// first four. Unused slots become
			// INVISIBLE rather than GONE, so they keep their space and the filled slots stay in
			// place. With 2 photos, pic1 and pic2 show images and pic3 and pic4 are blank.
			switch (items.get(position).photos.size()) {
			case 1:				
				// Each slot's image URL is the fixed attachment base path followed by the photo's
				// file name.
				Utils.displayImage("http://waimai.example/attachs/" + items.get(position).photos.get(0).photo, holder.mPic_1);
				holder.mPic_2.setVisibility(View.INVISIBLE);
				holder.mPic_3.setVisibility(View.INVISIBLE);
				holder.mPic_4.setVisibility(View.INVISIBLE);
				break;
			case 2:
				Utils.displayImage("http://waimai.example/attachs/" + items.get(position).photos.get(0).photo, holder.mPic_1);
				Utils.displayImage("http://waimai.example/attachs/" + items.get(position).photos.get(1).photo, holder.mPic_2);
				holder.mPic_3.setVisibility(View.INVISIBLE);
				holder.mPic_4.setVisibility(View.INVISIBLE);
				break;
			case 3:
				Utils.displayImage("http://waimai.example/attachs/" + items.get(position).photos.get(0).photo, holder.mPic_1);
				Utils.displayImage("http://waimai.example/attachs/" + items.get(position).photos.get(1).photo, holder.mPic_2);
				Utils.displayImage("http://waimai.example/attachs/" + items.get(position).photos.get(2).photo, holder.mPic_3);
				holder.mPic_4.setVisibility(View.INVISIBLE);
				break;
			case 4:
			// case 4 shares this body with default, and pic1 is never hidden in any case, which is
			// why it is not reset before the switch.
			default:
				Utils.displayImage("http://waimai.example/attachs/" + items.get(position).photos.get(0).photo, holder.mPic_1);
				Utils.displayImage("http://waimai.example/attachs/" + items.get(position).photos.get(1).photo, holder.mPic_2);
				Utils.displayImage("http://waimai.example/attachs/" + items.get(position).photos.get(2).photo, holder.mPic_3);
				Utils.displayImage("http://waimai.example/attachs/" + items.get(position).photos.get(3).photo, holder.mPic_4);
				break;
			}
		}	      
		
		// Utils.convertDate turns dateline into text with a minute-precision pattern, and
		// reply_time below uses the same pattern.
		String time = Utils.convertDate(items.get(position).dateline, "yyyy-MM-dd HH:mm");
		holder.mTimeTv.setText(time);
		// Both rating bars are set on every call, so a recycled row never keeps the previous
		// item's stars.
		holder.mServerRb.setRating(items.get(position).score_fuwu);
		holder.mFoodRb.setRating(items.get(position).score_kouwei);
		
		// The reply block, holding the text and its time, shows only for a non-empty reply, and
		// reply_time is read only in that case.
		if(Utils.isEmpty(items.get(position).reply)){
			holder.mReplyLl.setVisibility(View.GONE);
		}else{
			holder.mReplyLl.setVisibility(View.VISIBLE);
			holder.mReplyTv.setText(items.get(position).reply);
			holder.mReplyTimeTv.setText(Utils.convertDate(items.get(position).reply_time, "yyyy-MM-dd HH:mm"));
		}	
		return convertView;
	}

	/**
	 * Caches a row's child views, with one instance stored in each inflated row's tag.
	 */
	private final class ViewHolder {
		private TextView mMobileTv;
		private TextView mEvaluationTv;
		private TextView mTimeTv;
		private ImageView mHeaderIv;
		private TextView mReplyTv;
		private RatingBar mServerRb;
		private RatingBar mFoodRb;
		private LinearLayout mReplyLl;
		private TextView mReplyTimeTv;
		
		private LinearLayout mPicLl;
		private ImageView mPic_1;
		private ImageView mPic_2;
		private ImageView mPic_3;
		private ImageView mPic_4;
	}
}
