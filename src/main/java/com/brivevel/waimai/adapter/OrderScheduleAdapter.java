/*
 * Feeds a list with an order's progress log, one row per Logs entry, showing its text, its
 * formatted time, connector lines above and below, and an icon chosen by the entry's from value.
 * Entries from "shop" or "staff" also get a phone row, and its icon opens a confirmation dialog
 * that places a call. Call setLogs before the list is drawn, and setStaff before any phone icon
 * can be tapped. The click handlers read shop.phone and staffs.mobile when the icon is tapped, not
 * when the row is bound.
 */
package com.brivevel.waimai.adapter;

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

import com.brivevel.waimai.R;
import com.brivevel.waimai.dialog.ConfirmDialog;
import com.brivevel.waimai.model.Logs;
import com.brivevel.waimai.model.Shop;
import com.brivevel.waimai.model.Staff;
import com.brivevel.waimai.utils.Utils;

import java.util.List;

public class OrderScheduleAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * shop and staffs supply the numbers that are dialed, while the number shown in each row comes
     * from that log entry's mobile.
     */
    Shop shop;
    List<Logs> logs;
    Staff staffs;
    int online;
    private Context context;

    /**
     * The context is used both to inflate rows and to start the call activity in DialPhone. A
     * context that is not an Activity would need FLAG_ACTIVITY_NEW_TASK for that call.
     */
    public OrderScheduleAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(this.context);

    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setStaff(Staff staffs, Shop shop) {
        this.staffs = staffs;
        this.shop = shop;
    }


    public void setLogs(List<Logs> logs) {
        this.logs = logs;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never reached before setLogs supplies data.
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


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are looked up once per inflated row and cached in the tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.adapter_order_schedule, null);

            viewHolder.mTimeTv = (TextView) convertView.findViewById(R.id.schedule_time);
            viewHolder.mStatusTv = (TextView) convertView.findViewById(R.id.schedule_status);
            viewHolder.mPhoneLl = (LinearLayout) convertView.findViewById(R.id.schedule_phone_number_ll);
            viewHolder.mPhoneNumTv = (TextView) convertView.findViewById(R.id.schedule_phone_number);
            viewHolder.mPhoneIv = (ImageView) convertView.findViewById(R.id.schedule_phone);
            viewHolder.mPhoneName = (TextView) convertView.findViewById(R.id.schedule_phone_name);
            viewHolder.order_star = (ImageView) convertView.findViewById(R.id.order_star);
            viewHolder.viewBt = (View) convertView.findViewById(R.id.viewBt);
            viewHolder.viewTop = (View) convertView.findViewById(R.id.viewTop);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.mStatusTv.setText(logs.get(position).log);
        viewHolder.mTimeTv.setText(Utils.convertDate(logs.get(position).dateline, "yyyy-MM-dd HH:mm"));

        // The top connector is hidden on the first row and the bottom one on the last, so the
        // timeline starts and ends at an entry; with a single entry both are hidden. Each branch
        // sets visibility explicitly because a recycled row keeps whatever state it had before.
        if (position == 0) {
            viewHolder.viewTop.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.viewTop.setVisibility(View.VISIBLE);
        }
        if (position == (logs.size() - 1)) {
            viewHolder.viewBt.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.viewBt.setVisibility(View.VISIBLE);
        }
        // from is compared with equals, so it must be non-null for every entry.
        if (logs.get(position).from.equals("shop")) {
            viewHolder.mPhoneLl.setVisibility(View.VISIBLE);
            viewHolder.mPhoneIv.setVisibility(View.VISIBLE);
            viewHolder.mPhoneName.setText(R.string.商家电话);
            viewHolder.mPhoneNumTv.setText(logs.get(position).mobile);
            // The listener is replaced on every bind so a recycled row cannot keep a previous
            // row's handler.
            viewHolder.mPhoneIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialPhone(context.getString(R.string.确定拨打商家电话), shop.phone);
                }
            });
        } else if (logs.get(position).from.equals("staff")) {
            viewHolder.mPhoneLl.setVisibility(View.VISIBLE);
            viewHolder.mPhoneIv.setVisibility(View.VISIBLE);
            viewHolder.mPhoneName.setText(R.string.配送电话);
            viewHolder.mPhoneNumTv.setText(logs.get(position).mobile);
            viewHolder.mPhoneIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DialPhone(context.getString(R.string.确定拨打配送电话), staffs.mobile);
                }
            });
        } else {
            // Other sources hide the phone row entirely. The old listener stays attached, but the
            // icon is GONE and cannot be tapped.
            viewHolder.mPhoneLl.setVisibility(View.GONE);
            viewHolder.mPhoneIv.setVisibility(View.GONE);

        }
        // Icon mapping: "staff" gets the dispatch icon, "shop" the get icon, "payment" the nopay
        // icon, and any other value falls through to the cancle icon.
        if (logs.get(position).from.equals("staff")) {
            viewHolder.order_star.setImageResource(R.mipmap.icon_order_dispatch);
        } else if (logs.get(position).from.equals("shop")) {
            viewHolder.order_star.setImageResource(R.mipmap.icon_order_get);
        } else if (logs.get(position).from.equals("payment")) {
            viewHolder.order_star.setImageResource(R.mipmap.icon_order_nopay);
        } else {
            viewHolder.order_star.setImageResource(R.mipmap.icon_order_cancle);
        }
        return convertView;
    }

    /**
     * The caption is title, number and "?" joined together. The negative button has no listener.
     * Only the positive button starts ACTION_CALL with a tel: URI, which Android allows only when
     * the app holds the CALL_PHONE permission.
     */
    private void DialPhone(String title, final String mobile) {
        ConfirmDialog mConfirmDialog = new ConfirmDialog(context);
        mConfirmDialog.setCaption(title + mobile + "?").setNegativeButton(context.getString(R.string.取消空), null).setPositiveButton(context.getString(R.string.确认空), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String number = mobile;
                Intent it = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                context.startActivity(it);
            }
        }).show();

    }

    /**
     * Holds the row's child views so they are found once per inflated row.
     */
    private final class ViewHolder {
        private TextView mTimeTv;
        private TextView mStatusTv;
        private LinearLayout mPhoneLl;
        private ImageView order_star;
        private TextView mPhoneNumTv;
        private ImageView mPhoneIv;
        private TextView mPhoneName;
        private View viewBt;
        private View viewTop;
    }


}
