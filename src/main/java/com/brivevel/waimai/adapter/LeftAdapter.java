/*
 * Renders a vertical list of Cate titles in which the row at curPosition is drawn as selected. The
 * category list is given at construction. curPosition is public, and the highlight only moves once
 * rows are rebound after it changes. The selected row gets the theme text colour, a light grey
 * background and a theme-coloured marker view; the other rows get black text, a darker grey
 * background and no marker background.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivevel.waimai.R;
import com.brivevel.waimai.model.Cate;

import java.util.List;

public class LeftAdapter extends BaseAdapter {

    /**
     * Set only in the constructor; a null list gives zero rows.
     */
    List<Cate> cateList;

    /**
     * 上下文对象
     */
    private Context context;

    /**
     * LayoutInflater
     */
    private LayoutInflater mInflater;

    /**
     * 构造函数，初始化上下文对象，布局填充器
     *
     * @param context 上下文对象
     */
    public LeftAdapter(Context context, List<Cate> cateList) {
        super();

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

    /**
     * Index of the highlighted row, starting at the first; a value outside 0 to count-1 leaves no
     * row highlighted.
     */
    public int curPosition = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_left, null);
            holder.mView = convertView.findViewById(R.id.left_view);
            holder.mDishesNameTv = (TextView) convertView.findViewById(R.id.left_dish_type);
            holder.mBgLl = (LinearLayout) convertView.findViewById(R.id.left_ll);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mDishesNameTv.setText(cateList.get(position).title);
        // Both branches set all three properties because a recycled view keeps the colours the
        // previous row left on it.
        if (position == curPosition) {
            holder.mDishesNameTv.setTextColor(context.getResources().getColor(R.color.theme_color));
            holder.mBgLl.setBackgroundResource(R.color.order_gray_light);
            holder.mView.setBackgroundResource(R.color.theme_color);
        } else {
            holder.mDishesNameTv.setTextColor(context.getResources().getColor(R.color.black));
            holder.mBgLl.setBackgroundResource(R.color.order_gray);
            // Resource 0 clears the marker's background instead of pointing at a colour.
            holder.mView.setBackgroundResource(0);
        }
        return convertView;
    }

    /**
     * ViewHolder 内部类
     */
    private final class ViewHolder {
        private TextView mDishesNameTv;
        private LinearLayout mBgLl;
        private View mView;
    }
}
