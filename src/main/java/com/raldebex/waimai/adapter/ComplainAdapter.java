/*
 * Lists the complaint reasons given to setComPlainRson, each with a radio image, and keeps a
 * single selection. The states map, keyed by position string, records which row is checked. A
 * click clears every key, marks the tapped row, writes its position into UserInfos.complain_count
 * and redraws. getView then picks the checked or unchecked image from states.
 */
package com.raldebex.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raldebex.waimai.R;
import com.raldebex.waimai.model.UserInfos;

import java.util.HashMap;

public class ComplainAdapter extends BaseAdapter {
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();
    private Context mContext;
    private LayoutInflater mInflater;
    private String[] mComplianReson;

    public ComplainAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // Empty until setComPlainRson is called with a non-null array.
        return mComplianReson == null ? 0 : mComplianReson.length;
    }

    @Override
    public String getItem(int position) {
        return mComplianReson[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_complain, null);
            holder.mInfo = (TextView) convertView.findViewById(R.id.tv_complain);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.mInfo.setText(mComplianReson[position]);
        final RadioButton radio = (RadioButton) convertView
                .findViewById(R.id.complain_radio_btn);
        holder.mRadioBtn = radio;
        // Rewritten on each bind so the click listener reads the row this view currently shows.
        holder.mRadioBtn.setTag(position);
        holder.mRadioBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Integer i = (Integer) v.getTag();
                for (String key : states.keySet()) {
                    states.put(key, false);
                }
                // A RadioButton reports checked after a click, so the tapped row is marked true
                // while every other key was just set false.
                states.put(String.valueOf(i), radio.isChecked());
                // Stores the chosen index, e.g. tapping the third reason stores 2.
                UserInfos.complain_count = position;
                radio.setBackgroundResource(R.mipmap.icon_radio_checked);
                notifyDataSetChanged();

            }
        });

        // Unmarked rows get an explicit false so the clear-all loop reaches them on the next
        // click.
        if (states.get(String.valueOf(position)) == null
                || states.get(String.valueOf(position)) == false) {
            states.put(String.valueOf(position), false);
            radio.setBackgroundResource(R.mipmap.icon_radio_unchecked);
        } else {
            radio.setBackgroundResource(R.mipmap.icon_radio_checked);
        }

        return convertView;
    }

    public void setComPlainRson(String[] complainReson) {
        mComplianReson = complainReson;
    }

    private final class ViewHolder {
        private TextView mInfo;

        private RadioButton mRadioBtn;
    }
}
