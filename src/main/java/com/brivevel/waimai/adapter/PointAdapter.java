/*
 * Shows AMap place search results, with each PoiItem's title on the first line and its snippet on
 * the second. The list starts out null and is replaced as a whole through setItem. Nothing here
 * tells the list view to redraw, so that is left to the caller.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.brivevel.waimai.R;

import java.util.List;

/**
 * 地址搜索结果：每行显示地点名称和地址
 */
public class PointAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    List<PoiItem> items;

    public PointAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list as it is; the list is not copied and the view is not notified.
     */
    public void setItem(List<PoiItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // Before the first setItem, or after setting null, no rows show.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated only when the list view has none to reuse; reused rows give back their
        // holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_point, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.context = (TextView) convertView.findViewById(R.id.context);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both texts are read from the same PoiItem at this position.
        holder.title.setText(items.get(position).getTitle());
        holder.context.setText(items.get(position).getSnippet());
        return convertView;
    }

    private final class ViewHolder {
        private TextView title, context;
    }
}
