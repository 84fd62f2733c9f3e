/*
 * Binds recharge offers from a list of Data items as single-choice radio rows, each showing text
 * built from the item's chong and song values. setItems replaces the list without refreshing. A
 * radio click clears the states map, stores the tapped row as true, writes its position index to
 * the static UserInfos.amount and rebinds, so getView repaints the chosen row checked and the
 * others unchecked.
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
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.model.UserInfos;

import java.util.HashMap;
import java.util.List;

public class RechargeAdapter extends BaseAdapter {

    List<Data> items;
    /**
     * Selection flags keyed by String.valueOf(position); every click first sets every stored key
     * to false.
     */
    HashMap<String, Boolean> states = new HashMap<>();
    private Context context;

    public RechargeAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Only replaces the reference; the caller must call notifyDataSetChanged.
     */
    public void setItems(List<Data> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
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

    private LayoutInflater mInflater;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.adapter_recharge,
                    null);
            holder.mInfo = (TextView) convertView.findViewById(R.id.recharge_txt);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        // The text is concatenated directly from the item's chong and song fields around fixed
        // literal text.
        holder.mInfo.setText("充" + items.get(position).chong + "送" + items.get(position).song + "元红包一个");

        final RadioButton radio = (RadioButton) convertView
                .findViewById(R.id.recharge_radio_btn);
        holder.mRadioBtn = radio;
        holder.mRadioBtn.setTag(position);
        holder.mRadioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer i = (Integer) v.getTag();
                for (String key : states.keySet()) {
                    states.put(key, false);
                }

                states.put(String.valueOf(i), radio.isChecked());
                // Stores the row index, not the chong or song value; code that reads
                // UserInfos.amount must look the item up again in the same list.
                UserInfos.amount=position;
                radio.setBackgroundResource(R.mipmap.icon_radio_checked);

                notifyDataSetChanged();
            }
        });
        // A null or false state paints the unchecked background, and any other state paints the
        // checked one. Both branches matter because recycled rows carry the previous background.
        // Storing false ensures the next click's clearing loop reaches this key.
        if (states.get(String.valueOf(position)) == null
                || states.get(String.valueOf(position)) == false) {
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
