/*
 * Binds red-packet items from the inherited datas list, showing title, amount, minimum spend and
 * expiry date. Each row gets one of three looks: used when order_id is not "0", expired when ltime
 * is earlier than the current time, and otherwise active with the blue background. setId chooses
 * which hongbao_id shows the selection marker and triggers a rebind, so the host can move the
 * marker without replacing the data.
 */
package com.raldebex.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldebex.waimai.BaseAdp;
import com.raldebex.waimai.R;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.utils.Utils;

import java.util.Date;

public class RedpaperAdapter extends BaseAdp {
    private Context context;

    public RedpaperAdapter(Context context) {
        super(context);

        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Defaults to 0 until setId is called, so before that any item whose hongbao_id is 0 shows the
     * selection marker.
     */
    private int id;

    public void setId(int id) {
        this.id = id;
        notifyDataSetChanged();
    }

    private final class ViewHolder {

        private TextView title;
        private TextView min_amount;
        private TextView amount;
        private TextView ltime;
        private LinearLayout background;
        private ImageView mSelected;
        private ImageView mTipPic,mdated;
    }

    private LayoutInflater mInflater;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // New rows are inflated here through the LayoutInflater system service; recycled rows
        // reuse the ViewHolder stored as the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_redpaper,
                    null);

            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.min_amount = (TextView) convertView
                    .findViewById(R.id.min_amount);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.ltime = (TextView) convertView.findViewById(R.id.ltime);
            holder.background = (LinearLayout) convertView
                    .findViewById(R.id.background);
            holder.mTipPic = (ImageView) convertView
                    .findViewById(R.id.used);
            holder.mSelected = (ImageView) convertView.findViewById(R.id.selected);
            holder.mdated = (ImageView) convertView.findViewById(R.id.dated);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        Data item = datas.get(position);

        holder.title.setText(item.title);
        holder.amount.setText(item.amount + "");
        // The minimum-spend label wraps item.min_amount between two string resources; the expiry
        // label uses day precision through Utils.convertDate.
        holder.min_amount.setText(context.getString(R.string.满)+ item.min_amount + context.getString(R.string.元可用));

        String time = Utils.convertDate(item.ltime, "yyyy.MM.dd");
        holder.ltime.setText(context.getString(R.string.有效期至) + time);
        // ltime is in seconds; a negative diff means the red packet has expired
        Date d1 = new Date(Long.valueOf(item.ltime) * 1000);
        Date d2 = new Date(System.currentTimeMillis());
        long diff = d1.getTime() - d2.getTime();

        // The used check comes first, so a used packet shows the used marker even if it has also
        // expired. Every branch sets both markers and the background because recycled rows keep
        // their previous state.
        if (!item.order_id.equals("0")) {
            holder.mdated.setVisibility(View.GONE);
            holder.mTipPic.setVisibility(View.VISIBLE);
            holder.background.setBackgroundResource(R.mipmap.raybagbg);
        }else {
            if (diff < 0) {
                holder.mTipPic.setVisibility(View.GONE);
                holder.mdated.setVisibility(View.VISIBLE);
                holder.background.setBackgroundResource(R.mipmap.raybagbg);
            } else {
                holder.mTipPic.setVisibility(View.GONE);
                holder.mdated.setVisibility(View.GONE);
                holder.background.setBackgroundResource(R.mipmap.bluebagbg);
            }
        }

        // Compared with == against the stored id; exactly the rows whose hongbao_id equals it show
        // the marker. For example, setId(5) marks every row with hongbao_id 5 and hides the marker
        // on all others.
        if (item.hongbao_id == id) {
            holder.mSelected.setVisibility(View.VISIBLE);
        }else {
            holder.mSelected.setVisibility(View.GONE);
        }
        return convertView;
    }

}
