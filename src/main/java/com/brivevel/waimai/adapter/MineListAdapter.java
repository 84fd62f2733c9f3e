/*
 * Builds the rows of the profile menu from parallel arrays: infos supplies each row's text and
 * imags the icon at the same index, so imags needs at least as many entries as infos. The row
 * count follows infos alone. Row 0 also shows the tag text when Global.token is non-empty, and row
 * 5 also shows the version string; setTag and setVersion store those values for the next bind. The
 * row layout is inflated once per recycled view with its children cached in a ViewHolder.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.R;
import com.brivevel.waimai.utils.Global;

public class MineListAdapter extends BaseAdapter {
    /**
     * Shown after a fixed prefix on row 5; if setVersion was never called, concatenation renders
     * it as the text null.
     */
    private String version;
    private String[] infos;
    private int[] imags;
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
    public MineListAdapter(Context context) {
        super();
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Not a View tag: this adapter's setTag only stores the text for the badge on row 0.
     */
    private String tag;

    public void setTag(String tag) {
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
        // Null infos gives zero rows, so imags is not read before both arrays are set.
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

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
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
        // TextUtils.isEmpty covers both null and empty, so without a token row 0 falls through to
        // the last branch and shows no badge.
        if (position == 0 && !TextUtils.isEmpty(Global.token)) {
            holder.version.setVisibility(View.GONE);
            holder.morder.setVisibility(View.VISIBLE);
            System.out.println(tag);
            holder.morder.setText(tag);
            holder.mInfo.setText(infos[position]);
            holder.mPic.setBackgroundResource(imags[position]);
        } else if (position == 5) {
            holder.morder.setVisibility(View.GONE);
            holder.mInfo.setText(infos[position]);
            holder.mPic.setBackgroundResource(imags[position]);
            holder.version.setVisibility(View.VISIBLE);
            holder.version.setText("当前版本："+version);
        } else {
            // Both extra views are hidden here because a recycled view may come from row 0 or row
            // 5 with them still visible.
            holder.version.setVisibility(View.GONE);
            holder.morder.setVisibility(View.GONE);
            holder.mInfo.setText(infos[position]);
            holder.mPic.setBackgroundResource(imags[position]);
        }
        return convertView;
    }

    /**
     * ViewHolder 内部类
     */
    private final class ViewHolder {
        private TextView mInfo, morder, version;
        private ImageView mPic, mArrow;

    }
}
