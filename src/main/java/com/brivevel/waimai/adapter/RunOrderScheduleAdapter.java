/*
 * Shows order status log entries as a vertical timeline. Each row gets one entry's log text and
 * its formatted dateline. The connector above the first row and the one below the last row are
 * hidden. The caller hands over the list with setLogs and then calls notifyDataSetChanged. Views
 * are recycled through a ViewHolder kept in the row's tag.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevel.waimai.R;
import com.brivevel.waimai.model.Logs;
import com.brivevel.waimai.utils.Utils;

import java.util.List;

/**
 * 跑腿订单状态adapter
 */
public class RunOrderScheduleAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;

    /**
     * Null until setLogs is called, and getCount treats that as an empty list.
     */
    List<Logs> logs;

    public RunOrderScheduleAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return logs == null ? 0 : logs.size();
    }

    /**
     * Only swaps the reference. The caller must call notifyDataSetChanged for the list to redraw.
     */
    public void setLogs(List<Logs> logs) {
        this.logs = logs;
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount, this reads logs directly, so it needs setLogs to have been called with
        // a list that holds position.
        return logs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so the same id can point to a different entry after setLogs
        // swaps the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // With a null parent, the layout params set on the layout's root are dropped, and the
            // ListView gives the row default ones.
            convertView = mInflater.inflate(R.layout.adapter_order_schedule, null);
            holder.mTimeTv = (TextView) convertView.findViewById(R.id.schedule_time);
            holder.mStatusTv = (TextView) convertView.findViewById(R.id.schedule_status);
            holder.mPhoneLl = (LinearLayout) convertView.findViewById(R.id.schedule_phone_number_ll);
            holder.mPhoneNumTv = (TextView) convertView.findViewById(R.id.schedule_phone_number);
            holder.mPhoneIv = (ImageView) convertView.findViewById(R.id.schedule_phone);
            holder.mPhoneName = (TextView) convertView.findViewById(R.id.schedule_phone_name);

            holder.order_star = (ImageView) convertView.findViewById(R.id.order_star);
            holder.viewBt = (View) convertView.findViewById(R.id.viewBt);
            holder.viewTop = (View) convertView.findViewById(R.id.viewTop);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Phone views are hidden on every bind, so a recycled row never shows them.
        holder.mPhoneIv.setVisibility(View.GONE);
        holder.mPhoneLl.setVisibility(View.GONE);
        holder.mStatusTv.setText(logs.get(position).log);
        holder.mTimeTv.setText(Utils.convertDate(logs.get(position).dateline, "yyyy-MM-dd HH:mm"));
        //首项
        if (position == 0) {
            holder.viewTop.setVisibility(View.INVISIBLE);
        } else {
            holder.viewTop.setVisibility(View.VISIBLE);
        }
        //尾项
        if (position == (logs.size() - 1)) {
            holder.viewBt.setVisibility(View.INVISIBLE);
        } else {
            holder.viewBt.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private final class ViewHolder {
        private ImageView order_star;
        private View viewTop;
        private View viewBt;
        private TextView mStatusTv;
        private TextView mTimeTv;
        private TextView mPhoneNumTv;
        private ImageView mPhoneIv;
        private LinearLayout mPhoneLl;
        private TextView mPhoneName;
    }

}
