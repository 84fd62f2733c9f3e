/*
 * Supplies list rows that show a picture, a title and a jifen value for each Data entry passed in
 * through setItems. The caller sets the list, and the list view then pulls counts and rows.
 * getView inflates find_goods only when no recycled view is offered. It caches the child lookups
 * in a ViewHolder stored as the view's tag, and on every call refills the fields from the entry at
 * that position.
 */
package com.raldebex.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.waimai.R;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.utils.Utils;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Held by reference from setItems; while it is null, getCount reports zero rows.
     */
    List<Data> items;

    public GoodsAdapter(Context context) {
        this.context = context;

        mInflater = LayoutInflater.from(context);
    }

    /**
     * Stores the list without notifying observers, so a list view already showing rows refreshes
     * only after notifyDataSetChanged is called.
     */
    public void setItems(List<Data> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Data entry itself, so click handlers can cast it back to Data.
        return items.get(position);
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
            convertView = mInflater.inflate(R.layout.find_goods, null);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.mGoodsName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mPoints = (TextView) convertView.findViewById(R.id.tv_points);
            holder.mButton = (TextView) convertView.findViewById(R.id.bt_find);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Builds the image address by appending the entry's photo field to a fixed attachment base
        // path, and hands it with the icon view to Utils.displayImage.
        Utils.displayImage("http://www.shop.example/attachs/"+items.get(position).photo,holder.mIcon);
        holder.mGoodsName.setText(items.get(position).title);
        holder.mPoints.setText(items.get(position).jifen);

        return convertView;
    }

    private final class ViewHolder {
        private ImageView mIcon;
        private TextView mGoodsName;
        private TextView mPoints;
        private TextView mButton;
    }
}
