/*
 * Supplies list rows for a list of Data goods entries, each showing a remote image, the title and
 * the jifen value. setItems only swaps the list reference, so the rows change on the next
 * notifyDataSetChanged or layout pass. getView inflates find_goods only when no recycled row is
 * given and caches the child views in a ViewHolder stored in the row's tag.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.R;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.utils.Utils;

import java.util.List;

public class GoodsAdapter extends BaseAdapter {

    /**
     * Null until setItems runs; getCount reports zero rows for null, so the list asks for no views
     * before data arrives.
     */
    List<Data> items;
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
     * @param context
     */
    public GoodsAdapter(Context context) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list appear after
     * the next refresh.
     */
    public void setItems(List<Data> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as the id, so an id stays tied to an entry only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children are looked up once; a recycled row reuses the holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the layout root's own layout parameters are not
            // applied against the list.
            convertView = mInflater.inflate(R.layout.find_goods, null);
            holder.mIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.mGoodsName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mPoints = (TextView) convertView.findViewById(R.id.tv_points);
            holder.mButton = (TextView) convertView.findViewById(R.id.bt_find);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The image path is the item's photo field appended to a fixed attachment base path,
        // handed with the icon view to Utils.displayImage.
        Utils.displayImage("http://img.example/attachs/" + items.get(position).photo, holder.mIcon);
        holder.mGoodsName.setText(items.get(position).title);
        holder.mPoints.setText(items.get(position).jifen);
        return convertView;
    }

    /**
     * ViewHolder 内部类
     */
    private final class ViewHolder {
        private ImageView mIcon;
        private TextView mGoodsName, mPoints;
        private TextView mButton;
    }
}
