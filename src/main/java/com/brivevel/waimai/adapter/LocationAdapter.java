/*
 * Shows the saved delivery addresses from the Data list it is given, one row for each entry. Each
 * row has two lines: the contact and phone, then the address. The list view gets the row count
 * from getCount and asks getView for each row. Rows that scroll off are reused through a
 * ViewHolder kept in the row's tag.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivevel.waimai.R;
import com.brivevel.waimai.model.Data;

import java.util.List;

/**
 * 选择地址：用户保存的收货地址，与我的地址列表显示相同的字段
 */
public class LocationAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    List<Data> datas;

    public LocationAdapter(Context context, List<Data> datas) {
        this.context = context;
        this.datas = datas;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list view never calls getView.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and searched for its views. A reused row already carries its
        // ViewHolder as its tag, so those lookups are skipped.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_location, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.context = (TextView) convertView.findViewById(R.id.context);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Data item = datas.get(position);
        // Contact and mobile share the first line with a space between them, so contact "A" and
        // mobile "123" show as "A 123".
        holder.title.setText(item.contact + " " + item.mobile);
        holder.context.setText(item.addr);
        return convertView;
    }

    private final class ViewHolder {
        private TextView title, context;
    }
}
