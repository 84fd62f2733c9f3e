/*
 * Shows two fixed payment rows, each with a radio button: row 0 is online payment with an optional
 * red-packet text and first-order discount, and row 1 is cash on delivery. The chosen row is
 * shared through the static Global.position, which marks the matching radio as checked on bind.
 * The per-adapter states map and the isCheck toggle decide which radio image is drawn. Every tap
 * reports the tapped position to the OnOrderListener, then updates state and redraws with
 * notifyDataSetChanged. setRedbag must be called before the first bind, because row 0 calls equals
 * on redbag.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivevel.waimai.R;
import com.brivevel.waimai.utils.Global;

import java.util.HashMap;

public class PaywayAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    public OnOrderListener orderListener;
    private Context context;
    /**
     * Maps "0" and "1" to whether that row's radio shows the checked image. Keys are added with
     * false on first bind.
     */
    HashMap<String, Boolean> states = new HashMap<String, Boolean>();

    String redbag;
    /**
     * Alternates on repeated taps of the already-selected row: the first repeat tap clears the
     * row, the next restores it.
     */
    boolean isCheck = false;

    public PaywayAdapter(Context context, OnOrderListener orderListener) {

        this.context = context;
        this.orderListener = orderListener;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setRedbag(String redbag) {
        this.redbag = redbag;
    }

    @Override
    public int getCount() {
        // The row count is fixed at two regardless of any data.
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.adapter_payway, null);
            viewHolder.mSubTv = (TextView) convertView.findViewById(R.id.payway_sub);
            viewHolder.mPayWayTv = (TextView) convertView.findViewById(R.id.payway);
            viewHolder.mRedPagerTv = (TextView) convertView.findViewById(R.id.payway_redpager);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The radio is looked up on every bind rather than cached. Its tag carries the position so
        // the click handler knows which row was tapped.
        final RadioButton radio = (RadioButton) convertView.findViewById(R.id.payway_radio_btn);
        viewHolder.mPaywayRb = radio;
        viewHolder.mPaywayRb.setTag(position);

        if (position == 0) {
            viewHolder.mPayWayTv.setText(R.string.在线支付);
            // "0" means no red packet, so the label is hidden; any other string is shown as given.
            if (redbag.equals("0")) {
                viewHolder.mRedPagerTv.setVisibility(View.GONE);
            } else {
                viewHolder.mRedPagerTv.setText(redbag);
                viewHolder.mRedPagerTv.setVisibility(View.VISIBLE);
            }
            // A first_amount of zero hides the discount line. Otherwise the value is formatted
            // into the string resource.
            if (Global.first_amount == 0) {
                viewHolder.mSubTv.setVisibility(View.GONE);
            } else {
                viewHolder.mSubTv.setVisibility(View.VISIBLE);
                viewHolder.mSubTv.setText(context.getString(R.string.首单立减, Global.first_amount));
            }
        } else {

            viewHolder.mPayWayTv.setText(context.getString(R.string.货到付款));
            viewHolder.mSubTv.setVisibility(View.GONE);
            viewHolder.mRedPagerTv.setVisibility(View.GONE);

        }
        // Binding only ever checks the radio for Global.position. Unchecking happens in the click
        // paths and the background reset below.
        if (position == Global.position) {
            viewHolder.mPaywayRb.setChecked(true);
        }

        viewHolder.mPaywayRb.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every tap first clears all states, then tells the listener which position was
                // tapped before any selection logic runs.
                Integer i = (Integer) v.getTag();
                for (String key : states.keySet()) {
                    states.put(key, false);
                }

                orderListener.orderTips(i);
                // Tapping the selected row again toggles it. Example: Global.position 0 and
                // isCheck false, tap row 0 → unchecked, isCheck true; tap row 0 again → checked,
                // isCheck false.
                if (Global.position == (i)) {

                    if (!isCheck) {
                        radio.setChecked(false);
                        isCheck = true;
                        states.put(String.valueOf(i), true);
                        radio.setBackgroundResource(R.mipmap.icon_radio_unchecked);
                        PaywayAdapter.this.notifyDataSetChanged();
                    } else {
                        isCheck = false;
                        states.put(String.valueOf(i), true);
                        radio.setChecked(true);
                        radio.setBackgroundResource(R.mipmap.icon_radio_checked);
                        PaywayAdapter.this.notifyDataSetChanged();
                    }

                } else {
                    // Tapping the other row records its checked state, moves Global.position to it
                    // and shows the checked image.
                    states.put(String.valueOf(i), radio.isChecked());
                    Global.position = i;
                    radio.setBackgroundResource(R.mipmap.icon_radio_checked);
                    PaywayAdapter.this.notifyDataSetChanged();
                }

            }
        });

        // After binding, any row whose state is missing or false gets the unchecked image. A row
        // marked true keeps the image set by its click.
        if (states.get(String.valueOf(position)) == null || states.get(String.valueOf(position)) == false) {
            states.put(String.valueOf(position), false);
            Log.e("33333333", "3333333");
            radio.setBackgroundResource(R.mipmap.icon_radio_unchecked);
        }
        return convertView;
    }


    /**
     * Receives the position of the tapped radio, before the adapter changes its own state.
     */
    public interface OnOrderListener {
        public void orderTips(int position);
    }

    private final class ViewHolder {
        private TextView mPayWayTv;
        private TextView mSubTv;
        private TextView mRedPagerTv;
        private RadioButton mPaywayRb;
    }

}
