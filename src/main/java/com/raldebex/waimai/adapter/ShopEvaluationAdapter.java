/*
 * Binds shop review records (Data) into list rows for an Android list view. setItems stores the
 * list reference, and getView reads it by position on every bind, reusing inflated rows through a
 * ViewHolder kept in each row's tag. Each bind sets the nickname, optional comment text, up to
 * four photos, the review time, two star ratings and an optional shop reply. It explicitly shows
 * or hides every optional section, so a recycled row shows nothing left over from the item it held
 * before.
 */
package com.raldebex.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raldebex.waimai.R;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.utils.Utils;

import java.util.List;

/**
 * 商家评论适配器
 */
public class ShopEvaluationAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;

	public ShopEvaluationAdapter(Context ct) {
		this.context = ct;
		mInflater = LayoutInflater.from(ct);
	}

	/**
	 * List shared with the caller; getCount treats null as zero rows, and getView indexes it
	 * directly by position.
	 */
	List<Data> items;

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so a caller replacing the
	 * list of an attached adapter must notify afterwards for the list to redraw.
	 */
	public void setItems(List<Data> data) {
		this.items = data;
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
		// The position doubles as the id, so ids do not follow an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		// A null convertView means no recycled row is available, so a new one is inflated and each
		// child is looked up once and stored in the holder, letting later binds skip findViewById.
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_shop_evaluation,
					null);

			// 用户昵称
			holder.mMobileTv = (TextView) convertView
					.findViewById(R.id.shop_evaluation_mobile);
			// 评论内容
			holder.mEvaluationTv = (TextView) convertView
					.findViewById(R.id.shop_evaluation_eva);
			// 评论时间
			holder.mTimeTv = (TextView) convertView
					.findViewById(R.id.shop_evaluation_time);
			// 评论用户头像
			holder.mHeaderIv = (ImageView) convertView
					.findViewById(R.id.shop_evaluation_icon);
			// 评论服务
			holder.mServerRb = (RatingBar) convertView
					.findViewById(R.id.shop_evaluation_fuwu);
			// 评论口味
			holder.mFoodRb = (RatingBar) convertView
					.findViewById(R.id.shop_evaluation_kouwei);
			
			//商家回应
			holder.mReplyLl  = (LinearLayout)convertView.findViewById(R.id.eva_bottom) ;
			holder.mReplyTimeTv = (TextView)convertView.findViewById(R.id.eva_reply_time) ;
			holder.mReplyTv = (TextView)convertView.findViewById(R.id.eva_reply) ;
			
			//照片
			holder.mPicLl = (LinearLayout)convertView.findViewById(R.id.shop_evaluation_pic_ll) ;
			holder.mPic_1 = (ImageView)convertView.findViewById(R.id.shop_evaluation_pic1) ;
			holder.mPic_2 = (ImageView)convertView.findViewById(R.id.shop_evaluation_pic2) ;
			holder.mPic_3 = (ImageView)convertView.findViewById(R.id.shop_evaluation_pic3) ;
			holder.mPic_4 = (ImageView)convertView.findViewById(R.id.shop_evaluation_pic4) ;
			

			// The else branch reads this tag back, so any row passed in as convertView must have
			// been created by this method.
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}

		holder.mMobileTv.setText(items.get(position).nickname);
		
		// Hiding the comment instead of leaving the old text keeps a recycled row from showing a
		// previous review's content.
		if(Utils.isEmpty(items.get(position).content)){
			
			 holder.mEvaluationTv.setVisibility(View.GONE);
		}else{
			
			holder.mEvaluationTv.setVisibility(View.VISIBLE);
			holder.mEvaluationTv.setText(items.get(position).content);
		}
		
		// A null photo list hides the whole strip; a non-null list is handled by its size below.
		if(items.get(position).photos == null){
			
			holder.mPicLl.setVisibility(View.GONE);
			
		}else{
			
			holder.mPicLl.setVisibility(View.VISIBLE);
			
			// 复用的条目可能隐藏过图片，先全部恢复显示
			holder.mPic_1.setVisibility(View.VISIBLE);
			holder.mPic_2.setVisibility(View.VISIBLE);
			holder.mPic_3.setVisibility(View.VISIBLE);
			holder.mPic_4.setVisibility(View.VISIBLE);
			
			// Slots beyond the photo count become INVISIBLE rather than GONE, so filled slots keep
			// their positions. For example, 2 photos fill slots 1 and 2 and blank 3 and 4. Six
			// photos fall to default, and only the first four are shown. An empty list reaches
			// case 0, which hides the strip made visible just above.
			switch (items.get(position).photos.size()) {
			 case 1:
				
				 // Each image address is the fixed attachment prefix joined with the photo's
				 // stored name, then handed to Utils.displayImage with its target view.
				 Utils.displayImage("http://images.example/attachs/" + items.get(position).photos.get(0).photo,  holder.mPic_1) ;
				 holder. mPic_2.setVisibility(View.INVISIBLE);
				 holder.mPic_3.setVisibility(View.INVISIBLE);
				 holder.mPic_4.setVisibility(View.INVISIBLE);
				 
				break;
				
             case 2:
				
            	 Utils.displayImage("http://images.example/attachs/" + items.get(position).photos.get(0).photo,  holder.mPic_1) ;
            	 Utils.displayImage("http://images.example/attachs/" + items.get(position).photos.get(1).photo,  holder.mPic_2) ;
				
            	 holder.mPic_3.setVisibility(View.INVISIBLE);
				 holder.mPic_4.setVisibility(View.INVISIBLE);
				 
				break;
            case 3:
				
            	Utils.displayImage("http://images.example/attachs/" + items.get(position).photos.get(0).photo,  holder.mPic_1) ;
           	   	Utils.displayImage("http://images.example/attachs/" + items.get(position).photos.get(1).photo,  holder.mPic_2) ;
           	 	Utils.displayImage("http://images.example/attachs/" + items.get(position).photos.get(2).photo,  holder.mPic_3) ;
				 holder.mPic_4.setVisibility(View.INVISIBLE);
				 
				break;
            case 4 :
            default:
            	
            	 Utils.displayImage("http://images.example/attachs/" + items.get(position).photos.get(0).photo,  holder.mPic_1) ;
            	 Utils.displayImage("http://images.example/attachs/" + items.get(position).photos.get(1).photo,  holder.mPic_2) ;
            	 Utils.displayImage("http://images.example/attachs/" + items.get(position).photos.get(2).photo,  holder.mPic_3) ;
            	 Utils.displayImage("http://images.example/attachs/" + items.get(position).photos.get(3).photo,  holder.mPic_4) ;
				break;

			case 0:
				holder.mPicLl.setVisibility(View.GONE);
				break;
			}
			
		}
		
		// dateline goes through Utils.convertDate into year-month-day hour:minute text; the reply
		// time below uses the same pattern.
		String time = Utils.convertDate(items.get(position).dateline, "yyyy-MM-dd HH:mm");
		holder.mTimeTv.setText(time);
		
		holder.mServerRb.setRating(items.get(position).score_fuwu);
		
		holder.mFoodRb.setRating(items.get(position).score_kouwei);
		
		// The reply section, time included, is shown only when the reply text is non-empty, so an
		// empty reply hides both.
		if(Utils.isEmpty(items.get(position).reply)){
			holder.mReplyLl.setVisibility(View.GONE);
		}else{
			holder.mReplyLl.setVisibility(View.VISIBLE);
			holder.mReplyTv.setText(items.get(position).reply);
			//回复时间
			holder.mReplyTimeTv.setText(Utils.convertDate(items.get(position).reply_time, "yyyy-MM-dd HH:mm"));
		}
		return convertView;
	}

	/**
	 * Holds the child views found once per inflated row; the creation branch of getView fills the
	 * fields, and every bind reads them.
	 */
	private final class ViewHolder {

		private TextView mMobileTv; // 用户昵称
		private TextView mEvaluationTv; // 评论内容
		private TextView mTimeTv; // 评论时间

		private ImageView mHeaderIv; // 评论的用户头像

		private RatingBar mServerRb; // 服务
		private RatingBar mFoodRb; // 口味
		private TextView mReplyTimeTv  ;   //商家回复时间
		private TextView mReplyTv ;		//商家回复
		private LinearLayout mReplyLl ;
		
		private LinearLayout mPicLl ;
		private ImageView mPic_1 ;
		private ImageView mPic_2 ;
		private ImageView mPic_3 ;
		private ImageView mPic_4 ;

	}
}
