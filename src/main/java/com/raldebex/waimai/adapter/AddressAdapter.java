/*
 * Renders each address in the inherited datas list as a row showing contact, mobile and addr. For
 * any type other than "mine", the row also gets a radio image that marks one row as the default.
 * The selection lives in states, keyed by the position as a string. A click clears every key,
 * marks the tapped row, sets is_default to 1 on that item and 0 on all others, and redraws;
 * getView then reads states to choose the checked or unchecked image. Setting current_pos before
 * drawing preselects a row, and tapping a row's delete area starts ModifyActivity with that row's
 * fields.
 */
package com.raldebex.waimai.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raldebex.waimai.BaseAdp;
import com.raldebex.waimai.R;
import com.raldebex.waimai.activity.ModifyActivity;
import com.raldebex.waimai.model.Data;

import java.util.HashMap;

public class AddressAdapter extends BaseAdp {
    /**
     * Row to preselect; -1 matches no row. getView applies it whenever that position is not marked
     * true in states, clearing the other marks first.
     */
    public int current_pos = -1;
    /**
     * Checked flag per row, keyed by String.valueOf(position). A missing key counts as unchecked,
     * and getView writes false for each row it draws unchecked.
     */
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Must not be null, since getView calls equals on it. "mine" hides the radio; any other value
     * shows the selection UI.
     */
    private String type;

    public AddressAdapter(Context context, String type) {
        super(context);
        this.context = context;
        this.type = type;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflates only when no recycled row is passed in. The holder stored as the tag lets
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.adapter_address, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.context = (TextView) convertView.findViewById(R.id.context);
            holder.delete = (LinearLayout) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        final Data item = datas.get(position);

        holder.title.setText(item.contact + " " + item.mobile);
        holder.context.setText(item.addr);
        // In "mine" mode the radio is looked up only to hide it; no listener or state is touched.
        if (type.equals("mine")) {
            holder.mRadioBtn = (RadioButton) convertView.findViewById(R.id.recharge_radio_btn);
            holder.mRadioBtn.setVisibility(View.GONE);
        } else {
            final RadioButton radio = (RadioButton) convertView
                    .findViewById(R.id.recharge_radio_btn);
            holder.mRadioBtn = radio;
            // The tag is rewritten on each bind, so the listener reads the position this view
            // currently shows.
            holder.mRadioBtn.setTag(position);

            // Preselection path, e.g. with current_pos 2 and no "2" key: row 2 clears all keys to
            // false, stores "2" as true and requests a redraw. On that redraw this branch no
            // longer fires for row 2.
            if (current_pos == position
                    && !Boolean.TRUE.equals(states.get(String.valueOf(position)))) {
                Log.e("11111111111", "current_pos=" + current_pos);
                for (String key : states.keySet()) {
                    states.put(key, false);
                }
                states.put(String.valueOf(current_pos), true);
                radio.setBackgroundResource(R.mipmap.icon_radio_checked);
                notifyDataSetChanged();
            }

            holder.mRadioBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Integer i = (Integer) v.getTag();
                    Log.e("222222222", "22222222222");
                    for (String key : states.keySet()) {
                        states.put(key, false);
                    }
                    // A RadioButton reports checked after being clicked, so this marks the tapped
                    // row true.
                    states.put(String.valueOf(i), radio.isChecked());
                    // Keeps the model in step with the single mark, so exactly one item ends with
                    // is_default 1.
                    for (int j = 0; j < datas.size(); j++) {
                        datas.get(j).is_default = 0;
                    }
                    item.is_default = 1;
                    radio.setBackgroundResource(R.mipmap.icon_radio_checked);
                    notifyDataSetChanged();

                }
            });

            Log.e("+++++++++", String.valueOf(position));
            // An unmarked row gets an explicit false so the next click's clear-all loop also
            // reaches it.
            if (states.get(String.valueOf(position)) == null
                    || states.get(String.valueOf(position)) == false) {
                Log.e("333333333", "33333333");
                states.put(String.valueOf(position), false);
                radio.setBackgroundResource(R.mipmap.icon_radio_unchecked);
            } else {
                Log.e("44444444", "4444444");
                radio.setBackgroundResource(R.mipmap.icon_radio_checked);
            }
        }
        // Attached in both modes. item is the row captured at bind time, so the extras describe
        // the row this view last showed.
        holder.delete.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

                Intent intent = new Intent();
                intent.setClass(context, ModifyActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtra("addr_id", item.addr_id);
                intent.putExtra("name", item.contact);
                intent.putExtra("mobile", item.mobile);
                intent.putExtra("addr", item.addr);
                intent.putExtra("house", item.house);
                bundle.putInt("is_default", item.is_default);
                // putExtras copies the bundle, so it is added once filled
                intent.putExtras(bundle);
                intent.putExtra("lat", item.lat);
                intent.putExtra("lng", item.lng);
                System.out.println("---+++" + item.lat + "+++---" + item.lng);
                // Lets startActivity work when context is not an Activity, which Android otherwise
                // rejects.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    private final class ViewHolder {
        private TextView title;
        private TextView context;
        private RadioButton mRadioBtn;
        private LinearLayout delete;
    }

    private int requestAddreessCode = 120;
}
