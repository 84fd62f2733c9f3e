/*
 * Draws the rows of a menu list from parallel arrays of labels and icon resources that the caller
 * sets. getCount follows the label array alone, so the icon array must be at least as long.
 * getView fills each row and gives two positions extra content: position 0 shows the text from
 * setTag when Global.token is non-empty, and position 5 shows a version line built from
 * setVersion. setTag and setVersion must be called before rows are drawn for those texts to
 * appear.
 */
package com.raldebex.waimai.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.waimai.R;
import com.raldebex.waimai.utils.Global;

public class MineListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private String[] infos;
    private int[] imags;
    private String tag;
    private String version;

    public MineListAdapter(Context context) {
        this.context = context;

        mInflater = LayoutInflater.from(context);
    }
    /**
     * Stores the text for row 0's extra field; this is an adapter field, not a view tag.
     */
    public void setTag(String tag){
        this.tag = tag;
    }
    public void setImags(int[] imags) {
        this.imags = imags;
    }

    public void setInfos(String[] infos) {
        this.infos = infos;
    }

    @Override
    public int getCount() {
        // The row count comes only from infos; imags is indexed with the same positions, so a
        // shorter icon array fails on the later rows.
        return infos == null ? 0 : infos.length;
    }

    @Override
    public Object getItem(int position) {
        return infos[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    public void setVersion(String version){
        this.version = version;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_mine_item, null);
            holder.mInfo = (TextView) convertView.findViewById(R.id.mine_txt);
            holder.mPic = (ImageView) convertView.findViewById(R.id.mine_pic);
            holder.mArrow = (ImageView) convertView.findViewById(R.id.mine_arrow);
            holder.morder = (TextView) convertView.findViewById(R.id.mine_order);
            holder.version = (TextView) convertView.findViewById(R.id.version_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Row 0 gets the extra field only while Global.token is non-empty. TextUtils.isEmpty
        // treats null as empty, so a null token falls through to the plain branch, which hides
        // both extra fields.
        if(position==0&&!TextUtils.isEmpty(Global.token)) {
            holder.version.setVisibility(View.GONE);
            holder.morder.setVisibility(View.VISIBLE);
            System.out.println(tag);
            holder.morder.setText(tag);
            holder.mInfo.setText(infos[position]);
            holder.mPic.setBackgroundResource(imags[position]);
        }else if(position==5) {
                holder.morder.setVisibility(View.GONE);
                holder.mInfo.setText(infos[position]);
                holder.mPic.setBackgroundResource(imags[position]);
                holder.version.setVisibility(View.VISIBLE);
                holder.version.setText("当前版本："+version);
        }else {
            // Every branch sets the visibility of both extra fields, because recycled views can
            // arrive from row 0 or row 5 with those fields still visible.
            holder.version.setVisibility(View.GONE);
            holder.morder.setVisibility(View.GONE);
            holder.mInfo.setText(infos[position]);
            holder.mPic.setBackgroundResource(imags[position]);
        }


        return convertView;
    }

    private final class ViewHolder {
        private TextView mInfo;
        ImageView mPic,mArrow;
        private TextView morder;
        private TextView version;
    }
}
