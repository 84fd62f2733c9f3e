/*
 * Lists cart rows and lets each row's minus and plus buttons change its item quantity inside the
 * shared Global.list data while keeping running totals in step. The row count comes from
 * Global.mShopCarList, but each row's item is found as
 * Global.list[mSectionList[pos]].orderList[mPosList[pos]], so both index lists must be set and
 * cover every row before the list draws. Each tap updates the adapter's number and totalprice,
 * Global.number, Global.totalprice and Global.packageprice, redraws, then reports the new count
 * and total through OnOrderListener.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.waimai.R;
import com.brivevel.waimai.utils.Global;

import java.util.List;

/**
 * 购物车adapter
 */
public class ShopCarAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Parallel lists: entry i gives the section index, and the item index inside that section, for
     * cart row i.
     */
    List<Integer> mSectionList;
    List<Integer> mPosList;

    public OnOrderListener orderListener;
    private Context context;
    /**
     * The running count and total start at zero; setNumber and setTotalprice must seed them with
     * the current cart values before any tap changes them.
     */
    int number;
    float totalprice;

    public void setTotalprice(float totalprice) {
        this.totalprice = totalprice;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setSectionList(List<Integer> mSectionList) {
        this.mSectionList = mSectionList;
    }

    public void setPosList(List<Integer> mPosList) {
        this.mPosList = mPosList;
    }

    public ShopCarAdapter(Context context, OnOrderListener orderListener) {
        this.context = context;
        this.orderListener = orderListener;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return Global.mShopCarList == null ? 0 : Global.mShopCarList.size();
    }

    @Override
    public Object getItem(int position) {
        return Global.mShopCarList.get(position);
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
            convertView = mInflater.inflate(R.layout.adapter_shop_car, null);
            holder.mDishesNameTv = (TextView) convertView.findViewById(R.id.shop_dishes);
            holder.mDishesPrice = (TextView) convertView.findViewById(R.id.shop_dishes_price);
            holder.mDishesNum = (TextView) convertView.findViewById(R.id.shop_dishes_number);
            holder.mDishesSub = (ImageView) convertView.findViewById(R.id.shop_dishes_sub);
            holder.mDishesAdd = (ImageView) convertView.findViewById(R.id.shop_dishes_add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Name, price and quantity are all read from the same section and item pair that the two
        // index lists give for this row.
        holder.mDishesNameTv.setText(Global.list.get(mSectionList.get(position))
                .orderList
                .get(mPosList
                        .get(position)).title);
        holder.mDishesPrice.setText("¥" + Global.list.get(mSectionList.get(position))
                .orderList.get(
                        mPosList.get(position
                        )).price);
        holder.mDishesNum.setText("" + Global.list.get(mSectionList.get(position))
                .orderList
                .get(mPosList.get(position))
                .number);
        holder.mDishesSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero is the floor: at zero the tap only shows a toast and no counter changes.
                if (Global.list.get(mSectionList.get(position)).orderList.get(mPosList.get(position)).number == 0)
                    Toast.makeText(context, context.getString(R.string.不能再少啦), Toast.LENGTH_SHORT).show();
                else {
                    number--;
                    Global.number--;
                    Global.list.get(mSectionList.get(position))
                            .orderList
                            .get(mPosList.get(position))
                            .number--;
                    // The item's totalprice field is reset to its unit price rounded to two
                    // decimals, and that one unit is what leaves the running total. The cast
                    // applies to the rounded int, so the division is in float. Example: price
                    // 3.456 gives 345.6, rounded 346, then 3.46.
                    Global.list.get(mSectionList.get(position)).orderList.get(mPosList.get(position)).totalprice = Global.list.get(mSectionList.get(position)).orderList.get(mPosList.get(position)).price;
                    Global.list.get(mSectionList.get(position)).orderList.get(mPosList.get(position)).totalprice = (float) Math.round(Global.list.get(mSectionList.get(position)).orderList.get(mPosList.get(position)).totalprice * 100) / 100;
                    totalprice -= Global.list.get(mSectionList.get(position)).orderList.get(mPosList.get(position)).totalprice;
                    // The running total is rounded again after each step to keep float drift out
                    // of the shown sum. Example: 30.10 minus 3.46 gives 26.64.
                    totalprice = (float) Math.round(totalprice * 100) / 100;
                    // The package fee moves by one unit's package_price and is not rounded.
                    Global.packageprice -= Global.list.get(mSectionList.get(position)).orderList.get(mPosList.get(position)).package_price;

                    Global.totalprice = totalprice;
                    notifyDataSetChanged();
                    // When this step brings the count to zero, the same toast is shown at once.
                    if (Global.list.get(mSectionList.get(position)).orderList.get(mPosList.get(position)).number == 0) {
                        Log.e("+++++++++++++", "position===" + position);
                        Toast.makeText(context, context.getString(R.string.不能再少啦), Toast.LENGTH_SHORT).show();
                    }
                    // The listener is called without a null check, so the constructor must be
                    // given a non-null one.
                    orderListener.orderTips(number, totalprice);
                }
            }
        });
        holder.mDishesAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 99 is the ceiling for a single item; at 99 the tap only shows a toast.
                if (Global.list.get(mSectionList.get(position)).orderList.get(mPosList.get(position)).number == 99) {
                    Toast.makeText(context, context.getString(R.string.不能再加啦), Toast.LENGTH_SHORT).show();
                } else {
                    number++;
                    Global.number++;
                    Global.list.get(mSectionList.get(position)).orderList.get(mPosList.get(position)).number++;
                    Global.list.get(mSectionList.get(position)).orderList.get(mPosList.get(position)).totalprice = Global.list.get(mSectionList.get(position)).orderList.get(mPosList.get(position)).price;
                    Global.list.get(mSectionList.get(position)).orderList.get(mPosList.get(position)).totalprice = (float) Math.round( Global.list.get(mSectionList.get(position)).orderList.get(mPosList.get(position)).totalprice * 100) / 100;
                    totalprice += Global.list.get(mSectionList.get(position)).orderList.get(mPosList.get(position)).totalprice;
                    totalprice = (float) Math.round(totalprice * 100) / 100;
                    // Adding mirrors removing: one rounded unit price joins the total and one
                    // package_price joins Global.packageprice.
                    Global.packageprice += Global.list.get(mSectionList.get(position)).orderList.get(mPosList.get(position)).package_price;

                    Global.totalprice = totalprice;
                    notifyDataSetChanged();
                    orderListener.orderTips(number, totalprice);

                }
            }
        });
        return convertView;
    }

    private final class ViewHolder {
        private TextView mDishesNameTv;
        private TextView mDishesPrice;
        private TextView mDishesNum;
        private ImageView mDishesSub;
        private ImageView mDishesAdd;
    }

    /**
     * Receives the adapter's running count and its total rounded to two decimals after every
     * change.
     */
    public interface OnOrderListener {
        void orderTips(int number, float totalprice);
    }
}
