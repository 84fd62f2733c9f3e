/*
 * Turns a list of Data entries into mall rows that show a product picture, a title and a jifen
 * value. The caller hands the list to setItemsData, and the list view then pulls counts and rows.
 * getView inflates adapter_mall_list only when no recycled view is offered, keeps the child
 * lookups in a ViewHolder tag, and rebinds all three visible fields from the entry at the given
 * position.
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

public class MallListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Null until setItemsData is called; while it is null, getCount reports zero.
     */
    List<Data> mData;

    public MallListAdapter(Context context) {
        this.context = context;

        mInflater = LayoutInflater.from(context);
    }

    /**
     * Stores the list by reference without notifying observers, so the caller must call
     * notifyDataSetChanged for visible rows to refresh.
     */
    public void setItemsData(List<Data> data) {
        mData = data;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the Data entry itself, so callers can cast it back to Data.
        return mData.get(position);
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
            convertView = mInflater.inflate(R.layout.adapter_mall_list, null);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.tv_mall_list_product);
            holder.mMallListName = (TextView) convertView.findViewById(R.id.tv_mall_list_name);
            holder.mMallListPoint = (TextView) convertView.findViewById(R.id.tv_mall_list_point);
            holder.mButton = (TextView) convertView.findViewById(R.id.bt_mall_list);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The entry's photo field is appended to a fixed attachment base path and loaded into the
        // product image by Utils.displayImage.
        Utils.displayImage("http://www.shop.example/attachs/" + mData.get(position).photo,holder.mIcon);
        holder.mMallListName.setText(mData.get(position).title);
        holder.mMallListPoint.setText(mData.get(position).jifen);

        return convertView;
    }

    private final class ViewHolder {
        private ImageView mIcon;
        private TextView mMallListName;
        private TextView mMallListPoint;
        private TextView mButton;

    }
}
