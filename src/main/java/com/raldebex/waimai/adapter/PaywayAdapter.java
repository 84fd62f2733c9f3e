/*
 * Shows a fixed two-row payment choice: row 0 is online payment, with optional red-packet and
 * first-order-discount labels, and row 1 is cash on delivery. The selection lives in three places:
 * the states map for row backgrounds, the static Global.position shared with other code, and the
 * isFirstIn and isCheck flags. Every radio click first reports the tapped row to orderListener,
 * then updates that state and calls notifyDataSetChanged so both rows are rebound and repainted.
 * setRedbag must be called before the first bind.
 */
package com.raldebex.waimai.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.raldebex.waimai.R;
import com.raldebex.waimai.utils.Global;

import java.util.HashMap;

public class PaywayAdapter extends BaseAdapter {

    /**
     * A value of "0" hides the red-packet label on row 0. Any other value is shown as text; a null
     * value throws when row 0 is bound.
     */
    String redbag;
    /**
     * Keyed by String.valueOf(position). A null or false entry makes getView paint the unchecked
     * background; a true entry leaves whatever background the click handler set.
     */
    HashMap<String, Boolean> states = new HashMap<>();
    public OnOrderListener orderListener;
    /**
     * Flips on each click of the already-selected row, so repeated taps alternate between
     * unchecked and checked.
     */
    boolean isCheck = false;
    /**
     * Stays true until the first click. Until then every bind of row 0 forces Global.position to 0
     * and marks row 0 checked.
     */
    boolean isFirstIn = true;
    private Context context;


    public interface OnOrderListener {
        void orderTips(int position);
    }


    public PaywayAdapter(Context context, OnOrderListener orderListener) {
        this.context = context;
        this.orderListener = orderListener;
        mInflater = LayoutInflater.from(context);
    }

    public void setRedbag(String redbag) {
        this.redbag=redbag;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        // The item is just its position, because the two rows carry no data object.
        return position;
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

            convertView = mInflater.inflate(R.layout.adapter_payway,
                    null);
            holder.mSubTv = (TextView) convertView.findViewById(R.id.payway_sub);
            holder.mPayWayTv = (TextView) convertView.findViewById(R.id.payway);
            holder.mRedPagerTv = (TextView) convertView.findViewById(R.id.payway_redpager);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        // The radio is fetched and retagged with the current position on every bind, so a recycled
        // view's click handler reports the row it now shows.
        final RadioButton radio = (RadioButton) convertView
                .findViewById(R.id.payway_radio_btn);
        holder.mPaywayRb = radio;
        holder.mPaywayRb.setTag(position);


        if (position == 0) {
            holder.mPayWayTv.setText(R.string.在线支付);
            if (isFirstIn) {
                Global.position=0;
                states.put("0", true);
                radio.setChecked(true);
                radio.setBackgroundResource(R.mipmap.icon_radio_checked);
            }
            if (redbag.equals("0")) {

                holder.mRedPagerTv.setVisibility(View.GONE);
            }else {

                holder.mRedPagerTv.setText(redbag);

                holder.mRedPagerTv.setVisibility(View.VISIBLE);
            }
            // A Global.first_youhui of "0" hides the subtitle; any other value is formatted into
            // the discount string.
            if (Global.first_youhui.equals("0")) {
                holder.mSubTv.setVisibility(View.GONE);
            }else {
                holder.mSubTv.setVisibility(View.VISIBLE);
                holder.mSubTv.setText(context.getString(R.string.首单立减,Global.first_youhui));
            }
        } else {
            holder.mPayWayTv.setText(context.getString(R.string.货到付款));
            holder.mSubTv.setVisibility(View.GONE);
            holder.mRedPagerTv.setVisibility(View.GONE);
        }
        // This only checks the matching row; a row that is not selected is not unchecked here.
        if (position == Global.position) {
            holder.mPaywayRb.setChecked(true);

        }
        // Example with Global.position 0: tapping row 1 clears every state, calls orderTips(1),
        // stores 1 as true, sets Global.position to 1, and the rebind paints row 0 unchecked.
        // Tapping row 0 again instead toggles through isCheck, and the state for that row stays
        // true in both branches.
        holder.mPaywayRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFirstIn=false;
                Integer i = (Integer) v.getTag();
                for (String key : states.keySet()) {
                    states.put(key, false);
                }

                // The listener runs before any selection state changes, so at that moment it still
                // sees the previous Global.position.
                orderListener.orderTips(i);
                if (Global.position==i) {
                    if (!isCheck) {

                        radio.setChecked(false);
                        isCheck=true;
                        Log.d("123123","String "+i);
                        states.put(String.valueOf(i), true);
                        radio.setBackgroundResource(R.mipmap.icon_radio_unchecked);
                        notifyDataSetChanged();
                    }else {

                        isCheck=false;
                        states.put(String.valueOf(i), true);
                        radio.setChecked(true);
                        radio.setBackgroundResource(R.mipmap.icon_radio_checked);
                        notifyDataSetChanged();
                    }
                }else {
                    states.put(String.valueOf(i), radio.isChecked());
                    Global.position=i;
                    radio.setBackgroundResource(R.mipmap.icon_radio_checked);

                    notifyDataSetChanged();

                }



            }
        });
        // Storing an explicit false ensures the key exists, so the clearing loop in the next click
        // reaches this row.
        if (states.get(String.valueOf(position)) == null
                || states.get(String.valueOf(position)) == false) {
            states.put(String.valueOf(position), false);
            radio.setBackgroundResource(R.mipmap.icon_radio_unchecked);

        }

        return convertView;
    }

    private final class ViewHolder {

        private TextView mPayWayTv;
        private TextView mRedPagerTv;
        private TextView mSubTv;
        private RadioButton mPaywayRb;
    }
}
