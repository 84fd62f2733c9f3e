package com.brivevel.waimai;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.brivevel.waimai.model.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the paged list adapters: subclasses only bind rows in getView. Page 1 goes to setDatas,
 * later pages to appendDatas.
 */
public abstract class BaseAdp extends BaseAdapter {
	private Context context;
	protected List<Data> datas = new ArrayList<Data>();

	public BaseAdp(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the list passed in, so later appends go into it.
	 */
	public void setDatas(List<Data> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	/**
	 * An empty page only shows the no-more-data toast.
	 */
	public void appendDatas(List<Data> datas) {
		if (datas.size() == 0) {
			Toast.makeText(context, R.string.没有更多数据了, Toast.LENGTH_SHORT).show();
		} else {
			this.datas.addAll(datas);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
