/*
 * Lists the strings of a fixed array, one per row. It uses the same time row layout as
 * TimeAdapter, and views are reused through a ViewHolder tag.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevel.waimai.R;

/**
 * 选择时长：每行一个 infos 文本
 */
public class PayTimeAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    String[] infos;

    public PayTimeAdapter(Context context, String[] infos) {
        this.context = context;
        this.infos = infos;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null array gives zero rows, so getView is never called.
        return infos == null ? 0 : infos.length;
    }

    @Override
    public Object getItem(int position) {
        return infos[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated. A reused row gets its TextView back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_time, null);
            holder.mTimeTv = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row text is the array entry at the row's position, so row 2 shows infos[2].
        holder.mTimeTv.setText(infos[position]);
        return convertView;
    }

    private final class ViewHolder {
        private TextView mTimeTv;
    }
}
