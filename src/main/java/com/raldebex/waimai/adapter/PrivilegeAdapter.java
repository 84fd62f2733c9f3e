/*
 * Binds a single-choice list in which each row shows a title, a tip and an image taken from
 * parallel arrays by position. Titles come in through the constructor, which sets the row count;
 * tips and images come in through setters and must be set and at least as long before binding. A
 * radio click clears the states map, records the tapped row, writes its position to the static
 * UserInfos.code and rebinds every row, so the getView check repaints only the chosen row as
 * checked.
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
import com.raldebex.waimai.model.UserInfos;

import java.util.HashMap;

public class PrivilegeAdapter extends BaseAdapter {

    /**
     * Parallel arrays indexed by position. titles alone sets the row count, so a shorter tips or
     * imags array throws on bind.
     */
    String[] titles;
    String[] tips;
    int[] imags;
    /**
     * Selection flags keyed by String.valueOf(position); at most one entry is true after any
     * click.
     */
    HashMap<String, Boolean> states = new HashMap<>();
    private Context context;

    public PrivilegeAdapter(Context context, String[] lists) {
        this.context = context;
        this.titles = lists;
        mInflater = LayoutInflater.from(context);
    }
    public void setTips(String[] lists) {
        this.tips = lists;
    }

    public void setImags(int[] lists) {
        this.imags = lists;
    }

    @Override
    public int getCount() {
        // A null titles array yields zero rows.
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

    private LayoutInflater mInflater;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.adapter_privilege,
                    null);
            holder.mTitles = (TextView) convertView.findViewById(R.id.privilege_titles);
            holder.mTips = (TextView) convertView.findViewById(R.id.privilege_tips);
            holder.mPic = (ImageView) convertView.findViewById(R.id.privilege_pic);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        holder.mTitles.setText(titles[position]);
        holder.mTips.setText(tips[position]);
        // The int values are drawable resource ids, applied as the image's background rather than
        // its content.
        holder.mPic.setBackgroundResource(imags[position]);

        final RadioButton radio = (RadioButton) convertView
                .findViewById(R.id.recharge_radio_btn);
        holder.mRadioBtn = radio;
        holder.mRadioBtn.setTag(position);
        // Clicking a RadioButton leaves it checked, so the tapped row is stored as true after
        // every other stored key has been set to false.
        holder.mRadioBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer i = (Integer) v.getTag();
                for (String key : states.keySet()) {
                    states.put(key, false);
                }

                states.put(String.valueOf(i), radio.isChecked());
                // Uses the captured bind position rather than the tag; both hold the same value
                // because the tag is reset on every bind.
                UserInfos.code=position;
                radio.setBackgroundResource(R.mipmap.icon_radio_checked);

                notifyDataSetChanged();
            }
        });
        // Both branches are needed because recycled rows keep the previous row's background. After
        // tapping row 2, the rebind paints row 2 checked and every other row unchecked.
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

        private TextView mTitles,mTips;
        private ImageView mPic;
        private RadioButton mRadioBtn;
    }
}
