/*
 * Binds a list of order log entries as a vertical timeline, one row per entry, showing the log
 * text and its formatted time. The host hands the entries in through setLogs and the shop and
 * courier records through setStaff. Each row hides its connector line at the list ends and picks a
 * phone row and a status icon from the entry's from value. Tapping the phone icon opens a
 * confirmation dialog whose positive button places a call through DialPhone.
 */
package com.raldebex.waimai.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldebex.waimai.R;
import com.raldebex.waimai.dialog.ConfirmDialog;
import com.raldebex.waimai.model.Logs;
import com.raldebex.waimai.model.Shop;
import com.raldebex.waimai.model.Staff;
import com.raldebex.waimai.utils.Utils;

import java.util.List;

public class OrderScheduleAdapter extends BaseAdapter {

    /**
     * Read only inside the phone-icon click handlers, so setStaff must run before a user taps a
     * shop or staff row; a null record throws at tap time, not at bind time.
     */
    Staff staffs;
    Shop shop;
    int online;
    List<Logs> logs;
    private Context context;


    public OrderScheduleAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }
public void setOnline(int online) {
    this.online=online;
}
    public void setStaff(Staff staffs,Shop shop) {
        this.staffs = staffs;
        this.shop=shop;
    }

    /**
     * Only swaps the list reference and does not call notifyDataSetChanged, so the caller must
     * refresh the list itself.
     */
    public void setLogs(List<Logs> logs) {
        this.logs = logs;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the adapter can be attached before the logs arrive.
        return logs == null ? 0 : logs.size();
    }

    @Override
    public Object getItem(int position) {
        return logs.get(position);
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

            // Inflated once per new row; recycled rows reuse the views cached in the ViewHolder
            // stored as the tag.
            convertView = mInflater.inflate(R.layout.adapter_order_schedule,
                    null);
            holder.mTimeTv = (TextView) convertView.findViewById(R.id.schedule_time);
            holder.mStatusTv = (TextView) convertView.findViewById(R.id.schedule_status);
            holder.mPhoneLl = (LinearLayout) convertView.findViewById(R.id.schedule_phone_number_ll);
            holder.mPhoneNumTv = (TextView) convertView.findViewById(R.id.schedule_phone_number);
            holder.mPhoneIv = (ImageView) convertView.findViewById(R.id.schedule_phone);
            holder.mPhoneName = (TextView) convertView.findViewById(R.id.schedule_phone_name);
            holder.order_star = (ImageView) convertView.findViewById(R.id.order_star);
            holder.viewBt = convertView
                    .findViewById(R.id.viewBt);
            holder.viewTop = convertView
                    .findViewById(R.id.viewTop);
            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        holder.mStatusTv.setText(logs.get(position).log);
        // dateline goes through Utils.convertDate with a minute-precision pattern.
        holder.mTimeTv.setText(Utils.convertDate(logs.get(position).dateline,"yyyy-MM-dd HH:mm"));
        // Both branches set visibility because recycled rows keep their previous state. With three
        // logs, row 0 hides only the top connector, row 2 hides only the bottom one, and row 1
        // shows both; a single log hides both.
        if (position ==0) {
            holder.viewTop.setVisibility(View.INVISIBLE);
        }else {
            holder.viewTop.setVisibility(View.VISIBLE);
        }
        if (position == logs.size()-1) {
            holder.viewBt.setVisibility(View.INVISIBLE);
        }else {
            holder.viewBt.setVisibility(View.VISIBLE);
        }

        // The from value is compared with equals on the log's own field, so a null from throws
        // here. Only "shop" and "staff" show the phone row; the listener is replaced on each such
        // bind, and in the else branch the icon is GONE, so an older listener cannot be tapped.
        if (logs.get(position).from.equals("shop")) {
            holder.mPhoneLl.setVisibility(View.VISIBLE);
            holder.mPhoneIv.setVisibility(View.VISIBLE);
            holder.mPhoneName.setText(R.string.商家电话);
            // The number shown comes from the log entry, while the click dials shop.phone from the
            // record given to setStaff.
            holder.mPhoneNumTv.setText(logs.get(position).mobile);
            holder.mPhoneIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialPhone(context.getString(R.string.确定拨打商家电话),shop.phone);
                }
            });
        }else if (logs.get(position).from.equals("staff")) {
            holder.mPhoneLl.setVisibility(View.VISIBLE);
            holder.mPhoneIv.setVisibility(View.VISIBLE);
            holder.mPhoneName.setText(R.string.配送电话);
            holder.mPhoneNumTv.setText(logs.get(position).mobile);
            holder.mPhoneIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Here the dialed number is staffs.mobile, not the log's mobile shown in the
                    // row.
                    DialPhone(context.getString(R.string.确定拨打配送电话),staffs.mobile);
                }
            });
        }else {
            holder.mPhoneLl.setVisibility(View.GONE);
            holder.mPhoneIv.setVisibility(View.GONE);
        }

        // The icon is chosen independently of the phone row: "staff", "shop" and "payment" each
        // get their own icon, and every other value falls through to the last one.
        if (logs.get(position).from.equals("staff")) {
            holder.order_star.setImageResource(R.mipmap.icon_order_dispatch);
        }else if (logs.get(position).from.equals("shop")) {
            holder.order_star.setImageResource(R.mipmap.icon_order_get);
        }else if (logs.get(position).from.equals("payment")) {
            holder.order_star.setImageResource(R.mipmap.icon_order_nopay);
        }else {
            holder.order_star.setImageResource(R.mipmap.icon_order_cancle);
        }

        return convertView;
    }

    private final class ViewHolder {
        private TextView mTimeTv;
        private TextView mStatusTv;
        private LinearLayout mPhoneLl;
        private TextView mPhoneNumTv;
        private ImageView mPhoneIv;
        private TextView mPhoneName;
        private ImageView order_star;
        private View viewBt;
        private View viewTop;
    }

    /**
     * The caption is the title followed directly by the number and a question mark. The negative
     * button gets a null listener, so it only dismisses. ACTION_CALL dials at once rather than
     * opening the dialer, and Android requires the CALL_PHONE permission for it.
     */
    private void DialPhone(String title, final String mobile) {
        new ConfirmDialog(context)
                .setCaption(title+mobile + "?")
                .setNegativeButton(context.getString(R.string.取消空), null)
                .setPositiveButton(context.getString(R.string.确认空), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String number = mobile;
                        Intent dialIntent = new  Intent(Intent.ACTION_CALL,Uri.parse("tel:" + number));
                        context.startActivity(dialIntent);
                    }
                })
                .show();
    }
}
