/*
 * Shows each entry of the inherited datas list as a row of intro, number and date. The date comes
 * from dateline through Utils.convertDate with the pattern yyyy-MM-dd, and rows are recycled
 * through a ViewHolder kept in the view tag.
 */
package com.raldebex.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldebex.waimai.BaseAdp;
import com.raldebex.waimai.R;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.utils.Utils;

public class BalanceAdapter extends BaseAdp {

    private Context context;
    private LayoutInflater mInflater;
    public BalanceAdapter(Context context) {
        super(context);
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates and looks up the three text views only for a new row; a recycled row reuses its
        // tagged holder.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.adapter_balance, null);
            holder.mPlatform = (TextView) convertView.findViewById(R.id.balance_platform);
            holder.mRecord = (TextView) convertView.findViewById(R.id.balance_record);
            holder.mTime = (TextView) convertView.findViewById(R.id.balance_time);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        Data item = datas.get(position);
        holder.mPlatform.setText(item.intro);
        holder.mRecord.setText(item.number);
        // The pattern keeps only the day, so any time of day in dateline is not shown.
        String time = Utils.convertDate(item.dateline, "yyyy-MM-dd");
        holder.mTime.setText(time);
        return convertView;
    }

    private final class ViewHolder {
        private TextView mPlatform;
        private TextView mRecord;
        private TextView mTime;
    }
}
