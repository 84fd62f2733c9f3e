/*
 * Lists recharge offers from a List<Data>, one text line and one radio button per row. A tap makes
 * that row the only true entry in the states map and stores its index in the static
 * UserInfos.amount. It then redraws so all other rows show the unchecked image. setItems does not
 * refresh the list, so the caller must notify the adapter afterwards.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivevel.waimai.R;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.UserInfos;

import java.util.HashMap;
import java.util.List;

public class RechargeAdapter extends BaseAdapter {

    List<Data> items;
    private LayoutInflater mInflater;
    private Context context;

    /**
     * Keyed by the position as a string; true marks the single selected offer.
     */
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();


    public RechargeAdapter(Context context) {

        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setItems(List<Data> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list before setItems yields zero rows.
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
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.adapter_recharge, null);
            viewHolder.mInfo = (TextView) convertView.findViewById(R.id.recharge_txt);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The label joins the offer's chong and song with literal text. For example, chong 100 and
        // song 20 give "充100送20元红包一个".
        viewHolder.mInfo.setText("充" + items.get(position).chong + "送" + items.get(position).song + "元红包一个");

        // The radio is fetched on each bind and tagged with its position so the click handler can
        // tell rows apart.
        final RadioButton radio = (RadioButton) convertView.findViewById(R.id.recharge_radio_btn);
        viewHolder.mRadioBtn = radio;
        viewHolder.mRadioBtn.setTag(position);

        viewHolder.mRadioBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every other key is reset first, making the choice exclusive. The tapped row then
                // stores the radio's checked state, which is true after a click.
                Integer i = (Integer) v.getTag();
                for (String key : states.keySet()) {
                    states.put(key, false);
                }
                states.put(String.valueOf(i), radio.isChecked());
                // UserInfos.amount receives the row index, not a money value. Readers must look
                // the offer up in items.
                UserInfos.amount = position;
                radio.setBackgroundResource(R.mipmap.icon_radio_checked);
                RechargeAdapter.this.notifyDataSetChanged();
            }
        });

        // The image follows states, so rows never tapped or cleared by another tap show as
        // unchecked.
        if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
            states.put(String.valueOf(position), false);
            radio.setBackgroundResource(R.mipmap.icon_radio_unchecked);
        } else {
            radio.setBackgroundResource(R.mipmap.icon_radio_checked);
        }
        return convertView;
    }

    private final class ViewHolder {
        private TextView mInfo;
        private RadioButton mRadioBtn;
    }


}
