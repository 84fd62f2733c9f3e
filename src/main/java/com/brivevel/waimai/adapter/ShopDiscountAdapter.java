package com.brivevel.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.R;
import com.brivevel.waimai.utils.Utils;

/**
 * 商家优惠信息。Row i pairs icon imags[i] with text infos[i]; a non-empty youhui adds one last row
 * with the shop's promotion text.
 */
public class ShopDiscountAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    String[] infos;
    int[] imags;
    String youhui;

    public ShopDiscountAdapter(Context context, String[] infos) {
        this.context = context;
        this.infos = infos;
        mInflater = LayoutInflater.from(context);
    }

    public void setImags(int[] imags) {
        this.imags = imags;
    }

    public void setYouhui(String youhui) {
        this.youhui = youhui;
    }

    /**
     * Number of rows taken by infos; null counts as none.
     */
    private int infoCount() {
        return infos == null ? 0 : infos.length;
    }

    @Override
    public int getCount() {
        return Utils.isEmpty(youhui) ? infoCount() : infoCount() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < infoCount() ? infos[position] : youhui;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_shop_discount, null);
            holder.mPic = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.mTitle = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (position < infoCount()) {
            holder.mPic.setVisibility(View.VISIBLE);
            holder.mPic.setImageResource(imags[position]);
            holder.mTitle.setText(infos[position]);
        } else {
            // The promotion row has no icon of its own; the space is kept so the texts line up.
            holder.mPic.setVisibility(View.INVISIBLE);
            holder.mTitle.setText(youhui);
        }
        return convertView;
    }

    private final class ViewHolder {
        private ImageView mPic;
        private TextView mTitle;
    }
}
