/*
 * Shows the entries of infos as toggle rows: position 0 is driven by isYuihui and every other
 * position by isSub. Each bind copies the matching flag into Global.shop (youhui_first for row 0,
 * youhui_order for the rest) and picks the checked or unchecked image. A click flips the matching
 * flag, mirrors it into Global.youhuiChecked or Global.subChecked, and redraws. Callers set
 * isYuihui and isSub before the list draws to give the initial state.
 */
package com.raldebex.waimai.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.waimai.R;
import com.raldebex.waimai.utils.Global;

import java.util.HashMap;

public class DiscountAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    String[] infos;
    public int current_pos = -1;
    /**
     * Public toggles for row 0 and for all later rows. Every bind rewrites Global.shop from them,
     * so they are the source of truth.
     */
    public boolean isYuihui, isSub;
    boolean isCheck = false;
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();

    public DiscountAdapter(Context context, String[] infos) {
        this.context = context;
        this.infos = infos;
        mInflater = LayoutInflater.from(context);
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
            convertView = mInflater.inflate(R.layout.adapter_discount, null);
            holder.mDiscountTv = (TextView) convertView.findViewById(R.id.discount_txt);
            holder.mRadioBtn = (ImageView) convertView
                    .findViewById(R.id.discount_radio_btn);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();
        // Lets the click listener know which row it serves even after the view is recycled.
        holder.mRadioBtn.setTag(position);
        holder.mDiscountTv.setText(infos[position]);
        // Binding writes Global.shop.youhui_first or youhui_order on every draw, so Global.shop
        // must exist before the list draws.
        if (position == 0) {
            if (isYuihui) {
                Log.e("Checked事件", "1111111");
                Global.shop.youhui_first = 1;
                holder.mRadioBtn.setBackgroundResource(R.mipmap.icon_radio_checked);
            } else {
                Log.e("Checked事件", "222222");
                Global.shop.youhui_first = 0;
                holder.mRadioBtn.setBackgroundResource(R.mipmap.icon_radio_unchecked);
            }
        } else {
            if (isSub) {
                Log.e("Checked事件", "1111111");
                Global.shop.youhui_order = 1;
                holder.mRadioBtn.setBackgroundResource(R.mipmap.icon_radio_checked);
            } else {
                Log.e("Checked事件", "222222");
                Global.shop.youhui_order = 0;
                holder.mRadioBtn.setBackgroundResource(R.mipmap.icon_radio_unchecked);
            }
        }
        // Final copy so the anonymous listener can capture the holder.
        final ViewHolder finalHolder = holder;
        holder.mRadioBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Integer i = (Integer) v.getTag();
                // Row 0 toggles isYuihui and any other row toggles isSub. With three infos, rows 1
                // and 2 share one flag and flip together.
                if (i == 0) {
                    if (isYuihui) {
                        Log.e("Click事件", "1111111");
                        finalHolder.mRadioBtn.setBackgroundResource(R.mipmap.icon_radio_unchecked);
                        isYuihui = false;
                        Global.shop.youhui_first = 0;
                        Global.youhuiChecked = isYuihui;
                        // The redraw makes each visible row re-read the flags, so the bind code
                        // reapplies the image set just above.
                        notifyDataSetChanged();
                    } else {
                        Log.e("Click事件", "222222");
                        finalHolder.mRadioBtn.setBackgroundResource(R.mipmap.icon_radio_checked);
                        isYuihui = true;
                        Global.youhuiChecked = isYuihui;
                        Global.shop.youhui_first = 1;
                        notifyDataSetChanged();
                    }
                } else {
                    if (isSub) {
                        Log.e("Click事件", "1111111");
                        finalHolder.mRadioBtn.setBackgroundResource(R.mipmap.icon_radio_unchecked);
                        isSub = false;
                        Global.subChecked = isSub;
                        Global.shop.youhui_order = 0;
                        notifyDataSetChanged();
                    } else {
                        Log.e("Click事件", "222222");
                        finalHolder.mRadioBtn.setBackgroundResource(R.mipmap.icon_radio_checked);
                        isSub = true;
                        Global.subChecked = isSub;
                        Global.shop.youhui_order = 1;
                        notifyDataSetChanged();
                    }
                }


            }
        });


        return convertView;
    }

    private final class ViewHolder {
        private TextView mDiscountTv;
        private ImageView mRadioBtn;
    }
}
