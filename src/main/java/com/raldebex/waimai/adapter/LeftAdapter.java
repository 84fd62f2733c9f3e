/*
 * Renders a column of Cate rows in which the row at index curPosition is drawn highlighted.
 * getView compares each row's position with curPosition and sets the text color, the row
 * background and the left_view marker to match. The caller changes curPosition directly and must
 * then ask the list to redraw for the highlight to move, because the field sends no notification
 * of its own.
 */
package com.raldebex.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldebex.waimai.R;
import com.raldebex.waimai.model.Cate;

import java.util.List;

public class LeftAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    /** 当前所在第几项*/
    public int curPosition = 0;

    /**
     * Kept by reference from the constructor with no setter, so changes to this same list object
     * appear after a redraw.
     */
    List<Cate> cateList;

    public LeftAdapter(Context context, List<Cate> cateList) {
        this.context = context;
        this.cateList = cateList;

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return cateList == null ? 0 : cateList.size();
    }

    @Override
    public Object getItem(int position) {
        return cateList.get(position);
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

            convertView = mInflater.inflate(R.layout.adapter_left, null);

            holder.mView = (View) convertView.findViewById(R.id.left_view);
            holder.mDishesNameTv = (TextView) convertView
                    .findViewById(R.id.left_dish_type);
            holder.mBgLl = (LinearLayout) convertView.findViewById(R.id.left_ll);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mDishesNameTv.setText(cateList.get(position).title);

        // Both branches set all three properties, because a recycled view may come from the
        // highlighted row. For example, with curPosition 2, a view reused from row 2 for row 5 has
        // its text reset to black and its backgrounds reset to gray.
        if (position == curPosition) {
            holder.mDishesNameTv.setTextColor(context.getResources().getColor(R.color.theme_color));
            holder.mBgLl.setBackgroundResource(R.color.order_gray_light);
            holder.mView.setBackgroundResource(R.color.theme_color);
        }else{
            holder.mDishesNameTv.setTextColor(context.getResources().getColor(R.color.black));
            holder.mBgLl.setBackgroundResource(R.color.order_gray);
            // Resource 0 clears the marker's background, so only the highlighted row shows the
            // theme-colored marker.
            holder.mView.setBackgroundResource(0);
        }


        return convertView;
    }

    private final class ViewHolder {
        private TextView mDishesNameTv;
        private View mView;
        private LinearLayout mBgLl;
    }
}
