/*
 * Supplies mall list rows from a list of Data entries, each with a remote product image, the title
 * and the jifen value. setItemsData only replaces the list reference, so the rows change on the
 * next notifyDataSetChanged or layout pass. getView inflates adapter_mall_list only when no
 * recycled row is given and keeps the child views in a ViewHolder stored in the row's tag.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.R;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.utils.Utils;

import java.util.List;

public class MallListAdapter extends BaseAdapter {

    /**
     * Null until setItemsData runs; getCount turns null into zero rows, so no rows are requested
     * before data arrives.
     */
    List<Data> mData;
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
    public MallListAdapter(Context context) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show after the
     * next refresh.
     */
    public void setItemsData(List<Data> mallText) {
        mData = mallText;
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index is the id, so ids only match entries while the order stays the same.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and looks up child views only for a new row; recycled rows take the cached
        // holder from their tag.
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
        // The product image path is the photo field appended to a fixed attachment base path and
        // given to Utils.displayImage with the icon view.
        Utils.displayImage("http://img.example/attachs/" + mData.get(position).photo, holder.mIcon);
        holder.mMallListName.setText(mData.get(position).title);
        holder.mMallListPoint.setText(mData.get(position).jifen);
        return convertView;
    }

    /**
     * ViewHolder 内部类
     */
    private final class ViewHolder {
        private ImageView mIcon;
        private TextView mMallListName, mMallListPoint;
        private TextView mButton;
    }
}
