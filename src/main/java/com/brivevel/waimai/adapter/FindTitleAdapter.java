/*
 * Binds a list of Data items, given through setItems, to adapter_home_title cells. Each cell shows
 * the item's title and either its icon loaded by Utils.displayImage or a bundled icon. The list is
 * held by reference, and nothing here calls notifyDataSetChanged, so the caller has to notify
 * after setItems.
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
 * 积分商城分类。One cell per item; the caller appends the "全部" item itself, so no extra cell is
 * added here.
 */
public class FindTitleAdapter extends BaseAdapter {

    /**
     * Null until setItems is called; getCount treats null as zero rows, but getItem and getView
     * assume the list is set.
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

    /**
     * 构造函数，初始化上下文对象，布局填充器
     *
     * @param context
     */
    public FindTitleAdapter(Context context) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Stores the caller's list as is; the grid shows changes to it only after the caller notifies.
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
        // Inflates a cell only when no recycled view is offered, and keeps its holder in the
        // view's tag so later binds skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_home_title, null);
            holder.mPic = (ImageView) convertView.findViewById(R.id.home_pic);
            holder.mTitle = (TextView) convertView.findViewById(R.id.home_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTitle.setText(items.get(position).title);
        // The appended "全部" item has no icon, so it gets the same icon as the home grid's last cell.
        if (Utils.isEmpty(items.get(position).icon)) {
            holder.mPic.setImageResource(R.mipmap.icon_more);
        } else {
            // icon is a path relative to the image host.
            Utils.displayImage("http://img.example/attachs/" + items.get(position).icon, holder.mPic);
        }
        return convertView;
    }

    /**
     * ViewHolder 内部类
     */
    private final class ViewHolder {
        private ImageView mPic;
        private TextView mTitle;
    }
}
