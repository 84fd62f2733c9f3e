/*
 * Lists payment methods as rows of name, icon and radio button, with at most one row marked as
 * chosen. Choice state lives in states, keyed by the row position as a string. A tap clears every
 * stored flag, stores the tapped row's flag, writes the one-based index into Global.position and
 * calls notifyDataSetChanged, so getView redraws each radio's checked or unchecked background from
 * states. infos sets the row count; imags must match it index for index and be set through
 * setImags before rows are drawn.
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
import com.brivevel.waimai.utils.Global;

import java.util.HashMap;

public class OrderPayAdapter extends BaseAdapter {

    /**
     * Selection flags keyed by String.valueOf(position); an entry is first created as false in
     * getView when its row is bound.
     */
    HashMap<String, Boolean> states = new HashMap<>();
    int[] imags;
    String[] infos;
    /**
     * 上下文对象
     */
    Context context;
    /**
     * LayoutInflater
     */
    private LayoutInflater mInflater;

    /**
     * 构造函数，初始化上下文对象，布局填充器
     *
     * @param context 上下文对象
     */
    public OrderPayAdapter(Context context, String[] infos) {
        super();
        this.context = context;
        // Fixed at construction; its length is the row count.
        this.infos = infos;

        mInflater = LayoutInflater.from(context);
    }


    public void setImags(int[] imags) {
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
        ViewHolder holder;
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
        // The radio is looked up on every bind instead of being cached at inflation, and is tagged
        // with the current position so the shared click logic knows which row was tapped.
        final RadioButton radio = (RadioButton) convertView.findViewById(R.id.order_pay_choose);
        holder.mBgLl = radio;
        holder.mBgLl.setTag(position);
        holder.mBgLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重置，确保最多只有一项被选中
                Integer i = (Integer) v.getTag();
                // Every key already recorded is reset before the tapped row is written, so no two
                // rows stay true together.
                for (String key : states.keySet()) {
                    states.put(key, false);
                }

                // The tapped row's flag takes the radio's own checked state after the click.
                states.put(String.valueOf(i), radio.isChecked());

                // Stored one-based: tapping the first row sets Global.position to 1.
                Global.position = i + 1;
                radio.setBackgroundResource(R.mipmap.icon_radio_checked);
                // Rebinding every row is what repaints the previously chosen radio with the
                // unchecked icon.
                OrderPayAdapter.this.notifyDataSetChanged();
            }
        });

        // A row with no flag yet is recorded as unselected and given the unchecked icon. A
        // selected row gets the checked icon, also on a recycled view.
        if (states.get(String.valueOf(position)) == null
                || states.get(String.valueOf(position)) == false) {
            states.put(String.valueOf(position), false);
            radio.setBackgroundResource(R.mipmap.icon_radio_unchecked);
        } else {
            radio.setBackgroundResource(R.mipmap.icon_radio_checked);
        }
        return convertView;
    }

    /**
     * ViewHolder 内部类
     */
    private final class ViewHolder {
        private TextView mPayNameTv;
        private RadioButton mBgLl;
        private ImageView mPicIv;

    }
}
