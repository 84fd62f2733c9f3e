/*
 * Renders red-packet rows from the datas list held by BaseAdp. Each row shows the title, amount,
 * minimum spend and expiry date, plus one of three states. A packet is used when order_id is not
 * "0", expired when ltime is past, and usable otherwise, which gets the blue background. setId
 * marks the packet whose hongbao_id equals the given id with a selected icon and redraws at once.
 * Until setId is called, id is 0.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevel.waimai.BaseAdp;
import com.brivevel.waimai.R;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.utils.Utils;

import java.util.Date;

public class RedpaperAdapter extends BaseAdp {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Compared with each item's hongbao_id to decide which row shows the selected icon.
     */
    private int id;

    public RedpaperAdapter(Context context) {
        super(context);
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }


    /**
     * Redraws immediately, so the selected icon moves as soon as the id changes.
     */
    public void setId(int id) {
        this.id = id;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            // A new row inflates adapter_redpaper and caches its children in a ViewHolder.
            // Recycled rows reuse them through the tag.
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.adapter_redpaper, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.title);
            viewHolder.min_amount = (TextView) convertView.findViewById(R.id.min_amount);
            viewHolder.amount = (TextView) convertView.findViewById(R.id.amount);
            viewHolder.ltime = (TextView) convertView.findViewById(R.id.ltime);
            viewHolder.background = (LinearLayout) convertView.findViewById(R.id.background);
            viewHolder.mTipPic = (ImageView) convertView.findViewById(R.id.used);
            viewHolder.mSelected = (ImageView) convertView.findViewById(R.id.selected);
            viewHolder.mdated = (ImageView) convertView.findViewById(R.id.dated);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // datas comes from BaseAdp, which supplies the row count.
        Data item = datas.get(position);
        viewHolder.title.setText(item.title);
        // Appending "" turns the amount into a String, so the text overload of setText is used,
        // not the resource-id one.
        viewHolder.amount.setText(item.amount + "");
        viewHolder.min_amount.setText(context.getString(R.string.满) + item.min_amount + context.getString(R.string.元可用));
        String time = Utils.convertDate(item.ltime, "yyyy.MM.dd");
        viewHolder.ltime.setText(context.getString(R.string.有效期至) + time);

        // ltime is read as seconds since the epoch and scaled to milliseconds. A negative
        // difference from now means the packet has expired.
        Date endDate = new Date(Long.valueOf(item.ltime) * 1000);
        Date startDate = new Date(System.currentTimeMillis());
        long timeLong = endDate.getTime() - startDate.getTime(); // 相差毫秒数

        // The used check comes first, so a used packet past its expiry still shows as used, not
        // expired.
        if (!item.order_id.equals("0")) {
            viewHolder.mdated.setVisibility(View.GONE);
            viewHolder.mTipPic.setVisibility(View.VISIBLE);
            viewHolder.background.setBackgroundResource(R.mipmap.raybagbg);
        } else {
            // A difference of exactly zero counts as still valid.
            if (timeLong < 0) {
                viewHolder.mTipPic.setVisibility(View.GONE);
                viewHolder.mdated.setVisibility(View.VISIBLE);
                viewHolder.background.setBackgroundResource(R.mipmap.raybagbg);
            } else {
                viewHolder.mTipPic.setVisibility(View.GONE);
                viewHolder.mdated.setVisibility(View.GONE);
                viewHolder.background.setBackgroundResource(R.mipmap.bluebagbg);
            }
        }

        // Both branches set visibility, so a recycled row never keeps a stale selected icon.
        if (item.hongbao_id==id) {
            viewHolder.mSelected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mSelected.setVisibility(View.GONE);
        }
        return convertView;
    }


    private final class ViewHolder {
        private TextView title;
        private TextView min_amount;
        private TextView amount;
        private TextView ltime;
        private LinearLayout background;
        private ImageView mTipPic;
        private ImageView mSelected;
        private ImageView mdated;
    }

}
