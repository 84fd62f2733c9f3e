/*
 * Lists delivery time slots, one string per row, from the list passed to the constructor. Rows use
 * the same time layout as PayTimeAdapter, and views are reused through a ViewHolder tag.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevel.waimai.R;

import java.util.List;

/**
 * 送达时间：每行一个时间段文本
 */
public class TimeAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    List<String> mTimeList;

    public TimeAdapter(Context context, List<String> mTimeList) {
        this.context = context;
        this.mTimeList = mTimeList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never reached.
        return mTimeList == null ? 0 : mTimeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTimeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and has its TextView looked up. A reused row gives back its
        // holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_time, null);
            holder.mTimeTv = (TextView) convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The row shows the list entry at the same index, so position 0 shows the first slot.
        holder.mTimeTv.setText(mTimeList.get(position));
        return convertView;
    }

    private final class ViewHolder {
        private TextView mTimeTv;
    }
}
