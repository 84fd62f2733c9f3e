/*
 * Lists options built from parallel arrays (titles, tips, imags), each row with a radio button. A
 * tap makes that row the only true entry in states, stores its position in the static
 * UserInfos.code, and redraws so every other row shows the unchecked image. The row count follows
 * titles, so setTips and setImags must be called before display with arrays at least as long, or
 * getView throws.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivevel.waimai.R;
import com.brivevel.waimai.model.UserInfos;

import java.util.HashMap;

public class PrivilegeAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;

    /**
     * Keyed by the position as a string. At most one value is true after a tap, since the handler
     * resets all keys first.
     */
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();

    String[] titles;
    String[] tips;
    int[] imags;


    public PrivilegeAdapter(Context context, String[] titles) {
        this.context = context;
        this.titles = titles;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setTips(String[] tips) {
        this.tips = tips;
    }

    public void setImags(int[] imags) {
        this.imags = imags;
    }

    @Override
    public int getCount() {
        // Null titles yield an empty list.
        return titles == null ? 0 : titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.adapter_privilege, null);
            viewHolder.mTitles = (TextView) convertView.findViewById(R.id.privilege_titles);
            viewHolder.mTips = (TextView) convertView.findViewById(R.id.privilege_tips);
            viewHolder.mPic = (ImageView) convertView.findViewById(R.id.privilege_pic);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.mTitles.setText(titles[position]);
        viewHolder.mTips.setText(tips[position]);
        // The imags entries are drawable resource ids applied as the row image's background.
        viewHolder.mPic.setBackgroundResource(imags[position]);

        // The radio is fetched on each bind and tagged with the row's position for the click
        // handler.
        final RadioButton radio = (RadioButton) convertView.findViewById(R.id.recharge_radio_btn);
        viewHolder.mRadioBtn = radio;
        viewHolder.mRadioBtn.setTag(position);

        viewHolder.mRadioBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing every key first makes the choice exclusive. A RadioButton click leaves
                // it checked, so isChecked() stores true for the tapped row.
                Integer i = (Integer) v.getTag();
                for (String key : states.keySet()) {
                    states.put(key, false);
                }
                states.put(String.valueOf(i), radio.isChecked());
                // The captured position equals the tag value i, so UserInfos.code gets the tapped
                // row index.
                UserInfos.code = position;
                radio.setBackgroundResource(R.mipmap.icon_radio_checked);
                PrivilegeAdapter.this.notifyDataSetChanged();
            }
        });

        // The image follows states, not the radio's own checked flag, so after
        // notifyDataSetChanged only the tapped row looks selected.
        if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
            states.put(String.valueOf(position), false);
            radio.setBackgroundResource(R.mipmap.icon_radio_unchecked);
        } else {
            radio.setBackgroundResource(R.mipmap.icon_radio_checked);
        }
        return convertView;
    }

    private final class ViewHolder {
        private TextView mTitles;
        private TextView mTips;
        private ImageView mPic;
        private RadioButton mRadioBtn;
    }


}
