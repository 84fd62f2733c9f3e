/*
 * Presents payment options as rows with a name, an icon and a radio button. The chosen row is kept
 * in the states map, keyed by position string, and mirrored to Global.position as the index plus
 * one. Before any click, every getView call marks option 0 as chosen. A click clears all entries,
 * records the clicked row and triggers a redraw, and the end of getView draws each radio's checked
 * or unchecked image from the map. infos and imags are parallel arrays, and setImags must be
 * called before rows are drawn.
 */
package com.raldebex.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raldebex.waimai.R;
import com.raldebex.waimai.utils.Global;

import java.util.HashMap;

public class OrderPayAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    Context context;
    String[] infos;
    int[] imags;
    /**
     * Maps a position string to whether that row is selected; rows never drawn have no entry.
     */
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();
    /**
     * True until the first radio click; while it is true, getView forces option 0 as the
     * selection.
     */
    boolean isFirstIn = true;
    public OrderPayAdapter(Context context,String[] infos) {
        this.context = context;
        this.infos = infos;
        mInflater = LayoutInflater.from(context);
    }

    public void setImags(int[] imags){
        this.imags = imags;
    }

    @Override
    public int getCount() {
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.adapter_orderpay, null);

            holder.mPicIv = (ImageView) convertView.findViewById(R.id.order_pay_pic);
            holder.mPayNameTv = (TextView) convertView.findViewById(R.id.order_pay_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.mPayNameTv.setText(infos[position]);
        holder.mPicIv.setImageResource(imags[position]);


        // Looked up on every call instead of being cached; the click listener below reads this
        // captured reference.
        final RadioButton radio = ((RadioButton) convertView.findViewById(R.id.order_pay_choose));
        holder.mBgLl = radio;
        holder.mBgLl.setTag(position);

        // Global.position 1 stands for row 0. states.put returns the previous value, so
        // notifyDataSetChanged runs only the first time entry "0" becomes true. Later calls see
        // true and skip it, which keeps each redraw from triggering another.
        if (isFirstIn) {
            Global.position = 1;
            Boolean wasChecked = states.put("0", true);
            // Applies to whichever row is being drawn; the image it shows is set from the states
            // lookup at the end.
            holder.mBgLl.setChecked(true);
            radio.setBackgroundResource(R.mipmap.icon_radio_checked);
            if (wasChecked == null || !wasChecked) {
                notifyDataSetChanged();
            }
        }

        holder.mBgLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 重置，确保只有一个被选中
                isFirstIn = false;

                // The tag set above holds the row position as an Integer.
                Integer i = (Integer) v.getTag();
                // Every known entry is reset to false so only one row stays selected. The clicked
                // row then stores the radio's current checked state; for example, clicking row 2
                // gives Global.position 3.
                for (String key : states.keySet()) {
                    states.put(key, false);
                }
                states.put(String.valueOf(i), radio.isChecked());

                Global.position = i+1;

                radio.setBackgroundResource(R.mipmap.icon_radio_checked);

                // Redraws all rows so each radio image is repainted from the updated map.
                notifyDataSetChanged();
            }
        });

        // Missing or false entries are recorded as false and drawn unchecked; a true entry is
        // drawn checked, also on a recycled view.
        if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
            states.put(String.valueOf(position), false);
            radio.setBackgroundResource(R.mipmap.icon_radio_unchecked);
        } else {
            radio.setBackgroundResource(R.mipmap.icon_radio_checked);
        }

        return convertView;
    }

    private final class ViewHolder {
        private TextView mPayNameTv;
        private ImageView mPicIv;
        private RadioButton mBgLl;


    }
}
