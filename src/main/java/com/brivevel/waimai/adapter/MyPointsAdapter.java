/*
 * Uses the balance list's row layout and binding for points records, which it receives through
 * setItems.
 */
package com.brivevel.waimai.adapter;

import android.content.Context;

import com.brivevel.waimai.model.Data;

import java.util.List;

/**
 * 我的积分：积分记录，每行与余额记录相同（说明、数量、日期）
 */
public class MyPointsAdapter extends BalanceAdapter {

    public MyPointsAdapter(Context context) {
        super(context);
    }

    /**
     * Only swaps the inherited list reference; nothing here redraws the list.
     */
    public void setItems(List<Data> items) {
        datas = items;
    }
}
