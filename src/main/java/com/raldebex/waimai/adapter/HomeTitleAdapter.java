/*
 * Feeds an adapter view with category cells built from a list of Data entries, plus one trailing
 * extra cell. setInfos stores the category list, and getCount reports its size plus one. getView
 * fills category cells with the entry's title and remote icon, while the final position gets a
 * fixed string and the icon_more drawable. Cells come from adapter_home_title and are recycled
 * through a ViewHolder kept in the view's tag.
 */
package com.raldebex.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.waimai.R;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.utils.Utils;

import java.util.List;

public class HomeTitleAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    private String[] infos;
    private int[] imags;
    private List<Data> items;
    List<Data> shopCates;

    public HomeTitleAdapter(Context context, int[] imags) {
        this.context = context;

        this.imags = imags;

        mInflater = LayoutInflater.from(context);
    }

    public void setInfos(List<Data> shopCates) {
        this.shopCates = shopCates;
    }

    @Override
    public int getCount() {
        // Adds one position for the trailing cell: three categories give a count of four, with
        // positions 0 to 2 showing categories and position 3 the extra cell. A null list gives
        // zero, not one.
        return shopCates == null ? 0 : shopCates.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer rather than the Data entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_home_title, null);
            holder.mPic = (ImageView) convertView.findViewById(R.id.home_pic);
            holder.mTitle = (TextView) convertView.findViewById(R.id.home_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The last cell is the "more" entry
        if(position==shopCates.size()){
            holder.mTitle.setText(R.string.更多);
            holder.mPic.setImageResource(R.mipmap.icon_more);
        } else{
            // Each category position reads its title and icon from the same index in shopCates.
            holder.mTitle.setText(shopCates.get(position).title);
            // The icon field is appended to the fixed attachment base path and loaded into the
            // picture view by Utils.displayImage.
            Utils.displayImage("http://www.shop.example/attachs/"+shopCates.get(position).icon,holder.mPic);
        }

        return convertView;
    }

    private final class ViewHolder {
        private TextView mTitle;
        private ImageView mPic;
    }
}
