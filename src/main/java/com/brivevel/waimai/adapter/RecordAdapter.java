/*
 * Lists exchange records from the Data list set through setItems. Each row shows the product
 * picture, its name and its points. Row views are reused through a ViewHolder tag. Pictures are
 * loaded in the background by Utils.displayImage.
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

/**
 * 兑换记录：每行显示兑换商品的图片、名称和积分
 */
public class RecordAdapter extends BaseAdapter {

    /**
     * Null until setItems is called; getCount then reports zero rows.
     */
    List<Data> items;
    /**
     * 上下文对象
     */
    private Context context;

    /**
     * LayoutInflater
     */
    private LayoutInflater mInflater;

    public RecordAdapter(Context context) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only replaces the reference; the caller has to refresh the list view afterwards.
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
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its three views are found once; reused rows take them back
        // from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_record, null);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.mGoodsName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mPoints = (TextView) convertView.findViewById(R.id.tv_points);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The photo field is a file name appended to a fixed image base path. displayImage
        // remembers only the newest url for each view, so a reused row never keeps an older row's
        // picture.
        Utils.displayImage("http://img.example/attachs/" + items.get(position).photo, holder.mIcon);
        holder.mGoodsName.setText(items.get(position).title);
        holder.mPoints.setText(items.get(position).jifen);
        return convertView;
    }

    /**
     * ViewHolder 内部类
     */
    private final class ViewHolder {
        private ImageView mIcon;
        private TextView mGoodsName, mPoints;
    }
}
