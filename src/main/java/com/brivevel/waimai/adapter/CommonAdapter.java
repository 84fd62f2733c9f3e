/*
 * Renders one of five row kinds, picked once by the constructor's type. Type 1 has two fixed rows,
 * delivery time and order remark, read from tips. Type 2 lists cart orders with a count and a line
 * total, and type 3 lists products. Type 4 shows buyer details and any other type shows delivery
 * details, both from buyerInfo. Data arrives only through the setters, which do not refresh the
 * list, so the caller sets the data before attaching or calls notifyDataSetChanged afterwards.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevel.waimai.R;
import com.brivevel.waimai.model.Order;
import com.brivevel.waimai.model.ProductInfo;
import com.brivevel.waimai.utils.Utils;

import java.util.List;

public class CommonAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private int type;
	List<ProductInfo> products;
	List<Order> mShopCarList;
	List<String> buyerInfo;
	/**
	 * Read only by the type 4 payment row: 1 means online payment, and anything else means cash on
	 * delivery.
	 */
	int online;
	/**
	 * Used only by type 1: index 0 is the delivery time text and index 1 the remark, so it needs
	 * at least two entries.
	 */
	private String[] tips;

	public void setOnline(int online) {
		this.online = online;
	}

	/**
	 * 1送达时间和订单备注,2购物车,3商品列表,4买家信息,其它配送方式
	 *
	 * @param context
	 * @param type
	 */
	public CommonAdapter(Context context, int type) {
		this.context = context;
		this.type = type;
		mInflater = LayoutInflater.from(context);

	}

	public void setShopCarList(List<Order> shopCarList) {
		mShopCarList = shopCarList;

	}

	public void setTips(String[] tips) {
		this.tips = tips;
	}

	public void setProducts(List<ProductInfo> products) {
		this.products = products;
	}

	public void setBuyerInfo(List<String> buyerInfo) {
		this.buyerInfo = buyerInfo;
	}

	/**
	 * Type 1 always reports two rows, even before setTips. The other types count their own list
	 * and treat a null list as empty; for example, type 2 with no cart set gives 0.
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (type == 1) {
			count = 2;
		} else if (type == 2) {
			count = mShopCarList == null ? count : mShopCarList.size();
		} else if (type == 3) {
			count = products == null ? count : products.size();
		} else {
			count = buyerInfo == null ? count : buyerInfo.size();
		}
		return count;
	}

	/**
	 * Type 1 has no backing list, so its item is the position itself. The other branches index
	 * their list directly, for positions getCount reported.
	 */
	@Override
	public Object getItem(int position) {
		return (type == 1 ? Integer.valueOf(position)
				: type == 2 ? mShopCarList.get(position) : type == 3 ? products.get(position)
				: buyerInfo.get(position));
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
			convertView = mInflater.inflate(R.layout.adapter_common, null);
			holder.mTipsTv = (TextView) convertView.findViewById(R.id.common_tips);
			holder.mNumTv = (TextView) convertView.findViewById(R.id.common_number);
			holder.mArrow = (ImageView) convertView.findViewById(R.id.common_arrow);
			holder.mPriceTv = (TextView) convertView.findViewById(R.id.common_price);
			holder.mAllLl = (LinearLayout) convertView.findViewById(R.id.common_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (type == 1) {
			holder.mArrow.setVisibility(View.VISIBLE);
			holder.mNumTv.setVisibility(View.GONE);
			if (position == 0) {
				holder.mTipsTv.setText(R.string.送达时间);
				holder.mPriceTv.setText(tips[0]);
			} else {
				holder.mTipsTv.setText(R.string.订单备注);
				holder.mPriceTv.setText(tips[1]);
			}
		} else if (type == 2) {
			holder.mNumTv.setVisibility(View.VISIBLE);
			holder.mArrow.setVisibility(View.GONE);
			holder.mTipsTv.setText(mShopCarList.get(position).title);
			holder.mNumTv.setText("x" + mShopCarList.get(position).number);
			// The line total is count times unit price; for example, number 3 at price 2.5 shows
			// "x3" and "¥7.5".
			float total = (mShopCarList.get(position).number) * (mShopCarList.get(position).price);
			holder.mPriceTv.setText("¥" + total);
		} else if (type == 3) {
			Log.e("+++++type+++++", "" + type);
			holder.mArrow.setVisibility(View.GONE);
			holder.mTipsTv.setText(products.get(position).product_name);
			holder.mNumTv.setText("x" + products.get(position).product_number);
			holder.mPriceTv.setText("¥" + products.get(position).product_price);
		} else if (type == 4) {

			Log.e("+++++type+++++", "" + type);
			// Buyer rows are fixed by position: 0 contact, 1 phone, 2 service address, 3 order
			// time, 4 payment method, 5 a further time. Each text is a label plus the buyerInfo
			// entry, with count, arrow and price hidden.
			holder.mNumTv.setVisibility(View.GONE);
			holder.mArrow.setVisibility(View.GONE);
			holder.mPriceTv.setVisibility(View.GONE);
			holder.mTipsTv.setTextColor(context.getResources().getColor(R.color.third_txt_color));
			if (position == 0) {
				holder.mTipsTv.setText(context.getString(R.string.联系人) + buyerInfo.get(position));
			} else if (position == 1) {
				holder.mTipsTv.setText(context.getString(R.string.联系电话) + buyerInfo.get(position));
			} else if (position == 2) {
				holder.mTipsTv.setText(context.getString(R.string.服务地址) + buyerInfo.get(position));
			} else if (position == 3) {
				// Entry 3 goes through Utils.convertDate and is shown down to the minute, unlike
				// the raw entries above.
				holder.mTipsTv.setText(context.getString(R.string.下单时间) + Utils.convertDate(buyerInfo.get(position), "yyyy-MM-dd HH:mm"));
			} else if (position == 4) {
				// With online set to 1, "wxpay" and "alipay" pick their own labels and any other
				// value gets the balance label. Otherwise the row always reads cash on delivery,
				// whatever the entry says.
				if (online == 1) {
					if (buyerInfo.get(position).equals("wxpay")) {
						holder.mTipsTv.setText(R.string.微信在线支付);
					} else if (buyerInfo.get(position).equals("alipay")) {
						holder.mTipsTv.setText(R.string.支付宝在线支付);
					} else {
						holder.mTipsTv.setText(R.string.余额支付);
					}
				} else {
					holder.mTipsTv.setText(R.string.货到付款);
				}
			} else if (position == 5) {
				// The label is fetched by a numeric resource id rather than an R.string name, so
				// the number must match the current R class (res/values/public.xml keeps it). The
				// value is the time of the delivered log, formatted like the order time.
				holder.mTipsTv.setText(context.getString(2131100132) + Utils.convertDate(buyerInfo.get(position), "yyyy-MM-dd HH:mm"));
			}
		} else {
			// Delivery rows: entry 0 is a mode code, where "0" and "1" each have a label and any
			// other value falls to the courier label. Entry 1 is appended raw to a label fetched
			// by numeric id.
			holder.mNumTv.setVisibility(View.GONE);
			holder.mArrow.setVisibility(View.GONE);
			holder.mPriceTv.setVisibility(View.GONE);
			holder.mTipsTv.setTextColor(context.getResources().getColor(R.color.third_txt_color));
			if (position == 0) {
				if (buyerInfo.get(position).equals("0")) {
					holder.mTipsTv.setText(R.string.商家自己送);
				} else if (buyerInfo.get(position).equals("1")) {
					holder.mTipsTv.setText(R.string.第三方配送);
				} else {
					holder.mTipsTv.setText(R.string.配送员配送);
				}
			} else if (position == 1) {
				holder.mTipsTv.setText(context.getString(2131100063) + buyerInfo.get(position));
			}
		}
		return convertView;
	}

	private final class ViewHolder {
		private TextView mTipsTv, mNumTv, mPriceTv;
		private LinearLayout mAllLl;
		private ImageView mArrow;
	}
}
