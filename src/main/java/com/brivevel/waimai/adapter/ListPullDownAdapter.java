/*
 * Shows the categories of a JHRepo reply as a pull-down list, with an extra leading row meaning
 * all categories. getItem and getView shift positions by one, so a caller mapping a tapped
 * position back to a category must subtract one. For row 0, getItem returns null.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevel.waimai.R;
import com.brivevel.waimai.model.JHRepo;

/**
 * 商品分类下拉列表。Row 0 is a fixed "全部"; row i (i > 0) is category i - 1.
 */
public class ListPullDownAdapter extends BaseAdapter {

    /**
     * Null until setItems, which gives zero rows; once set, data.items must not be null.
     */
    JHRepo jhRepo;
    /**
     * 上下文对象
     */
    private Context context;

    /**
     * LayoutInflater
     */
    private LayoutInflater mInflater;

    public ListPullDownAdapter(Context context) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setItems(JHRepo jhRepo) {
        this.jhRepo = jhRepo;
    }

    @Override
    public int getCount() {
        // One more row than there are categories, for the leading "全部".
        return jhRepo == null ? 0 : jhRepo.data.items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Row 0 has no Data and returns null; for example, with categories A and B, position 2
        // returns B.
        return position == 0 ? null : jhRepo.data.items.get(position - 1);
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
            convertView = mInflater.inflate(R.layout.adapter_pull_down, null);
            holder.mTitle = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Uses the same offset as getItem: position 1 shows category 0.
        if (position == 0) {
            holder.mTitle.setText(R.string.全部);
        } else {
            holder.mTitle.setText(jhRepo.data.items.get(position - 1).title);
        }
        return convertView;
    }

    /**
     * ViewHolder 内部类
     */
    private final class ViewHolder {
        private TextView mTitle;
    }
}
