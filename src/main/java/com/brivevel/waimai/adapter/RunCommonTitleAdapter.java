/*
 * Holds the two pages of the errand order list: page 0 shows errands in progress and page 1 shows
 * completed ones.
 */
package com.brivevel.waimai.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivevel.waimai.fragment.RunCompleteFragment;
import com.brivevel.waimai.fragment.RunToCompleteFragment;

/**
 * 跑腿订单：第0页进行中，第1页已完成
 */
public class RunCommonTitleAdapter extends FragmentPagerAdapter {

    private static int TCOUNT = 2;
    private int type;

    public RunCommonTitleAdapter(FragmentManager fm, int type) {
        super(fm);
        this.type = type;
    }

    @Override
    public int getCount() {
        return TCOUNT;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 gets the completed page. A new fragment is made on each call.
        Fragment fg = (position == 0) ? new RunToCompleteFragment() : new RunCompleteFragment();
        return fg;
    }
}
