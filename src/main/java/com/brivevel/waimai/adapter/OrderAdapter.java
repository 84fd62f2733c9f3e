/*
 * Binds order-history rows from the BaseAdp parent's datas list: item count, amount, a status line
 * with the order date, the first shop's title and logo, and for finished orders a button. The
 * button state comes from order_status and comment_status. Status 8 not yet commented shows an
 * active button that opens EvaluationMerchantActivity for that order, status 8 commented shows an
 * inert label, and any other status hides the button. Each row reads item.shop.get(0), so every
 * order needs at least one shop entry.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.BaseAdp;
import com.brivevel.waimai.R;
import com.brivevel.waimai.activity.EvaluationMerchantActivity;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.Shop;
import com.brivevel.waimai.utils.Utils;

import java.util.List;

public class OrderAdapter extends BaseAdp {

    /**
     * 上下文对象
     */
    private Context context;

    /**
     * LayoutInflater
     */
    private LayoutInflater mInflater;

    /**
     * 构造函数，初始化上下文对象，布局填充器
     *
     * @param context 上下文对象
     */
    public OrderAdapter(Context context) {
        super(context);
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Layout inflation and view lookups happen only for a new row; recycled rows reuse the
            // holder in their tag.
            convertView = mInflater.inflate(R.layout.adapter_order, null);
            holder.item_title = (TextView) convertView.findViewById(R.id.item_title);
            holder.shop_title = (TextView) convertView.findViewById(R.id.shop_title);
            holder.product_number = (TextView) convertView.findViewById(R.id.product_number);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.mValuateBtn = (TextView) convertView.findViewById(R.id.button);
            holder.logo_image = (ImageView) convertView.findViewById(R.id.logo_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Final so the anonymous click listener can capture it; each bind installs a fresh
        // listener tied to the current item.
        final Data item = datas.get(position);
        String time = Utils.convertDate(item.dateline, "yyyy.MM.dd");
        // R.string.多少份 is a format string filled with product_number.
        holder.product_number.setText(context.getString(R.string.多少份, item.product_number));
        // The amount is prefixed with ￥ as plain text with no number formatting.
        holder.amount.setText("￥" + item.amount);
        // Default status line of the order_status_label and the date; both status 8 branches
        // overwrite it.
        holder.item_title.setText(item.order_status_label + " " + time);
        // Example: order_status 8 with comment_status 0 gets the evaluation button, status 8 with
        // comment_status 1 gets the already-rated label, and status 3 hides the button whatever
        // comment_status holds.
        if (item.order_status == 8 && item.comment_status == 0) {
            holder.mValuateBtn.setText(R.string.评价得积分);
            holder.mValuateBtn.setVisibility(View.VISIBLE);
            holder.item_title.setText(context.getString(R.string.订单已完成) + " " + time);
            holder.mValuateBtn.setBackground(context.getResources().getDrawable(R.drawable.bg_btn_themecolor));
            holder.mValuateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, EvaluationMerchantActivity.class);
                    // NEW_TASK is set because the activity is started through the adapter's
                    // Context, which need not be an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Passes the order id, jifen, and the first shop's id, logo and title to the
                    // evaluation screen.
                    intent.putExtra("order_id", item.order_id);
                    intent.putExtra("jifen", item.jifen);
                    intent.putExtra("shop_id", item.shop.get(0).shop_id);
                    intent.putExtra("logo", item.shop.get(0).logo);
                    intent.putExtra("title", item.shop.get(0).title);
                    context.startActivity(intent);
                }
            });
        } else if (item.order_status == 8 && item.comment_status == 1) {
            holder.mValuateBtn.setText(R.string.订单已评价);
            holder.mValuateBtn.setVisibility(View.VISIBLE);
            holder.item_title.setText(context.getString(R.string.订单已评价) + " " + time);
            holder.mValuateBtn.setBackground(context.getResources().getDrawable(R.drawable.bg_btn_themecolor));
            // Listener removed and clicks disabled because a recycled view may still carry the
            // listener from an uncommented order.
            holder.mValuateBtn.setOnClickListener(null);
            holder.mValuateBtn.setClickable(false);
        } else {
            // A GONE button cannot be tapped, so any listener left from an earlier bind has no
            // effect here.
            holder.mValuateBtn.setVisibility(View.GONE);
        }
        List<Shop> shop = item.shop;
        holder.shop_title.setText(shop.get(0).title);
        // Shop logo path is the logo field appended to a fixed attachment base path.
        Utils.displayImage("http://img.example/attachs/" + shop.get(0).logo, holder.logo_image);

        return convertView;
    }

    /**
     * ViewHolder 内部类
     */
    private final class ViewHolder {
        private TextView item_title, shop_title, product_number, amount;
        private ImageView logo_image;
        private TextView mValuateBtn;
    }
}
