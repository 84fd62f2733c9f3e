package com.brivevel.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevel.waimai.R;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.utils.Utils;

import java.util.List;

/**
 * 我的积分：积分记录，每行与余额记录相同（说明、数量、日期）
 */
public class MyPointsAdapter extends BaseAdapter {

    List<Data> items;
    private LayoutInflater mInflater;
    private Context context;

    public MyPointsAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.adapter_balance, null);
            holder.mPlatform = (TextView) view.findViewById(R.id.balance_platform);
            holder.mRecord = (TextView) view.findViewById(R.id.balance_record);
            holder.mTime = (TextView) view.findViewById(R.id.balance_time);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Data item = items.get(i);
        holder.mPlatform.setText(item.intro);
        holder.mRecord.setText(item.number);
        String time = Utils.convertDate(item.dateline, "yyyy-MM-dd");
        holder.mTime.setText(time);
        return view;
    }

    private final class ViewHolder {
        private TextView mPlatform, mRecord, mTime;
    }
}
