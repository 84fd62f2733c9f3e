/*
 * Feeds home-screen category cells from a list of Data entries, plus one trailing cell that always
 * shows the R.string.更多 text and the icon_more image. setInfos stores the category list, getCount
 * reports one more than its size, and getView uses position == size to pick the extra cell. Each
 * cell layout is inflated once per recycled view, and its image and title views are cached in a
 * ViewHolder in the view tag.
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

public class HomeTitleAdapter extends BaseAdapter {

    private String[] infos;
    private int[] imags;
    private List<Data> items;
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
    public HomeTitleAdapter(Context context, int[] imags) {
        super();
        this.context = context;
        this.imags = imags;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Null until setInfos runs; getCount treats null as no cells at all.
     */
    List<Data> shopCates;

    public void setInfos(List<Data> shopCates) {
        this.shopCates = shopCates;
    }

    @Override
    public int getCount() {
        // Example: three categories give four cells, positions 0 to 2 for data and 3 for the
        // trailing cell; with no list there are zero cells, not one.
        return shopCates == null ? 0 : shopCates.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as the item, not a Data entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_home_title, null);
            holder.mPic = (ImageView) convertView.findViewById(R.id.home_pic);
            holder.mTitle = (TextView) convertView.findViewById(R.id.home_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the index just past the last category reaches this branch, so shopCates.get only
        // receives indexes below the list size.
        if (position == shopCates.size()) {
            holder.mTitle.setText(R.string.更多);
            holder.mPic.setImageResource(R.mipmap.icon_more);
        } else {
            holder.mTitle.setText(shopCates.get(position).title);
            // Category images come from the icon field appended to a fixed attachment base path.
            Utils.displayImage("http://img.example/attachs/" + shopCates.get(position).icon, holder.mPic);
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
