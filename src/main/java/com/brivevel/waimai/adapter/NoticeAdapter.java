/*
 * Binds notification rows from the Data list held by the BaseAdp parent in its datas field,
 * showing title, content, a formatted date and an icon picked by notice type and read state. This
 * class defines only getView; row count and item lookup are inherited from BaseAdp. The row layout
 * is inflated once per recycled view, and its children are cached in a ViewHolder in the view tag.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.BaseAdp;
import com.brivevel.waimai.R;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.utils.Utils;

public class NoticeAdapter extends BaseAdp {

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
    public NoticeAdapter(Context context) {
        super(context);
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the list does not apply the layout root's
            // parameters.
            convertView = mInflater.inflate(R.layout.adapter_notice, null);
            holder.item_title = (TextView) convertView.findViewById(R.id.title);
            holder.item_content = (TextView) convertView.findViewById(R.id.content);
            holder.item_time = (TextView) convertView.findViewById(R.id.time);
            holder.image = (ImageView) convertView.findViewById(R.id.logo_image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Read once per bind and reused for every field below.
        final Data item = datas.get(position);
        // dateline is formatted with a year.month.day pattern, so a notice shows only its day and
        // not its time.
        String time = Utils.convertDate(item.dateline, "yyyy.MM.dd");
        holder.item_title.setText(item.title);
        holder.item_content.setText(item.content);
        holder.item_time.setText(time);
        // Type "1" with is_read 0 or 1 picks the two redpaper icons and type "2" the two order
        // icons; any other combination leaves the image background as the view already had it.
        if(item.type.equals("1")&&item.is_read==0) {
            holder.image.setBackgroundResource(R.mipmap.redpapernotice);
        }else if(item.type.equals("1")&&item.is_read==1){
            holder.image.setBackgroundResource(R.mipmap.unredpapernotice);
        }else if(item.type.equals("2")&&item.is_read==0){
            holder.image.setBackgroundResource(R.mipmap.ordernotice);
        }else if(item.type.equals("2")&&item.is_read==1){
            holder.image.setBackgroundResource(R.mipmap.unordernotice);
        }
        return convertView;
    }
    /**
     * ViewHolder 内部类
     */
    private final class ViewHolder {
        private TextView item_title;
        private TextView item_content;
        private TextView item_time;
        private ImageView image;
    }
}
