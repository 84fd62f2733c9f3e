/*
 * Serves several kinds of order-screen rows from one layout; the integer type fixed at
 * construction chooses both the row count and how each row is filled. Type 1 always shows two
 * arrowed rows filled from tips. Type 2 lists shop-car orders with quantity and line total, and
 * type 3 lists products with quantity and price. Type 4 shows labelled buyerInfo fields plus a
 * payment line, and any other type shows two buyerInfo rows. Callers must supply the data for
 * their type through the matching setter before the list draws, and type 4 also needs setOnline.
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
import android.widget.TextView;

import com.raldebex.waimai.R;
import com.raldebex.waimai.model.Order;
import com.raldebex.waimai.model.ProductInfo;
import com.raldebex.waimai.utils.Utils;

import java.util.List;

public class CommonAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * getCount, getItem and getView all branch on this. 1 to 4 select fixed row kinds, and any
     * other value falls through to the last buyerInfo branch.
     */
    private int type;
    private String[] tips;
    List<Order> mShopCarList;
    List<ProductInfo> products;
    List<String> buyerInfo;
    /**
     * Read only by type 4 at position 4. A value of 1 enables the per-method wording; any other
     * value shows one fixed string.
     */
    int online;
    public CommonAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
        mInflater = LayoutInflater.from(context);
    }
    public void setOnline(int online){
        this.online = online;
    }
    public void setShopCarList(List<Order> list) {
        this.mShopCarList = list;
    }

    public void setTips(String[] tips) {
        this.tips = tips;
    }
    public void setProducts(List<ProductInfo> products){
        this.products = products;
    }
    public void setBuyerInfo(List<String> list){
        buyerInfo = list;
    }

    @Override
    public int getCount() {

        int size = 0;
        // Type 1 always reports 2, so tips must hold at least two entries. The list-backed types
        // report 0 while their list is unset.
        if(type == 1) {
            size = 2;
        }else if(type == 2){
            size = mShopCarList != null?mShopCarList.size():0;
        }else if(type == 3){
            size = products != null?products.size():0;
        }else{
            size = buyerInfo != null?buyerInfo.size():0;
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Mirrors getCount's branching: type 1 returns the position itself, the others return the
        // list element. The list for the type must already be set.
        return type == 1?position:type == 2?mShopCarList.get(position):type==3?products.get(position):buyerInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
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
        } else
            holder = (ViewHolder) convertView.getTag();
        if(type == 1) {
            holder.mArrow.setVisibility(View.VISIBLE);
            holder.mNumTv.setVisibility(View.GONE);
            if (position == 0) {
                holder.mTipsTv.setText(R.string.送达时间);
                holder.mPriceTv.setText(tips[0]);
            } else {
                holder.mTipsTv.setText(R.string.订单备注);
                holder.mPriceTv.setText(tips[1]);
            }
        }else if(type == 2){
            holder.mNumTv.setVisibility(View.VISIBLE);
            holder.mArrow.setVisibility(View.GONE);
            holder.mTipsTv.setText(mShopCarList.get(position).title);
            holder.mNumTv.setText("x"+mShopCarList.get(position).number);
            // Line total is quantity times unit price as a float. For example, number 3 at price
            // 2.5 gives 7.5, shown as ¥7.5.
            float total = mShopCarList.get(position).number*mShopCarList.get(position).price;
            holder.mPriceTv.setText("¥"+total);
        }else if(type == 3){
            Log.e("+++++type+++++",""+type);
            holder.mArrow.setVisibility(View.GONE);
            holder.mTipsTv.setText(products.get(position).product_name);
            holder.mNumTv.setText("x"+products.get(position).product_number);
            // The price is shown as stored, not multiplied by product_number as in type 2.
            holder.mPriceTv.setText("¥"+products.get(position).product_price);

        }else if(type == 4){    //用户的相关信息
            Log.e("+++++type+++++",""+type);
            holder.mNumTv.setVisibility(View.GONE);
            holder.mArrow.setVisibility(View.GONE);
            holder.mPriceTv.setVisibility(View.GONE);
            holder.mTipsTv.setTextColor(context.getResources().getColor(R.color.third_txt_color));
            if (position == 0) {
                holder.mTipsTv.setText(context.getString(R.string.联系人) + buyerInfo.get(position));
            }else if(position == 1){
                holder.mTipsTv.setText(context.getString(R.string.联系电话)+buyerInfo.get(position));
            }else if(position == 2){
                holder.mTipsTv.setText(context.getString(R.string.服务地址)+buyerInfo.get(position));
            }else if(position == 3){
                // Index 3 goes through Utils.convertDate and is shown down to the minute.
                holder.mTipsTv.setText(context.getString(R.string.下单时间)+ Utils.convertDate(buyerInfo.get(position),"yyyy-MM-dd HH:mm"));
            }else if(position == 4){
                // With online 1, "wxpay" and "alipay" each get their own string and any other
                // value gets a third one. With any other online value, the stored method is not
                // read.
                if(online == 1){
                    if(buyerInfo.get(position).equals("wxpay")){
                        holder.mTipsTv.setText(R.string.微信在线支付);
                    }else if(buyerInfo.get(position).equals("alipay")){
                        holder.mTipsTv.setText(R.string.支付宝在线支付);
                    }else{
                        holder.mTipsTv.setText(R.string.余额支付);
                    }
                }else{
                    holder.mTipsTv.setText(R.string.货到付款);
                }

            }else if(position == 5){
                holder.mTipsTv.setText(context.getString(R.string.店铺电话)+buyerInfo.get(position));
            }

        }else{
            // Index 0 maps "0", "1" or any other value to three fixed strings. Index 1 appends the
            // stored value to a label.
            holder.mNumTv.setVisibility(View.GONE);
            holder.mArrow.setVisibility(View.GONE);
            holder.mPriceTv.setVisibility(View.GONE);
            holder.mTipsTv.setTextColor(context.getResources().getColor(R.color.third_txt_color));
            if (position == 0) {
                if(buyerInfo.get(position).equals("0")){
                    holder.mTipsTv.setText(R.string.商家自己送);
                }else if(buyerInfo.get(position).equals("1")){
                    holder.mTipsTv.setText(R.string.第三方配送);
                }else{
                    holder.mTipsTv.setText(R.string.配送员配送);
                }
            }else if(position == 1){
                holder.mTipsTv.setText(context.getString(R.string.商家服务电话)+buyerInfo.get(position));
            }
        }
        return convertView;
    }

    /**
     * Child views looked up once per inflated row and reused through the view tag.
     */
    private final class ViewHolder {
        private TextView mTipsTv;
        private TextView mNumTv;
        private TextView mPriceTv;
        private ImageView mArrow;
        private LinearLayout mAllLl;
    }
}
