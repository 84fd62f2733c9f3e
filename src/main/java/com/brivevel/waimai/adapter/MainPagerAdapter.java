/*
 * Supplies the five top-level pages of the main screen to a ViewPager through a
 * FragmentPagerAdapter, mapping positions 0 to 4 to the home, run, order, found and mine
 * fragments.
 */
package com.brivevel.waimai.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brivevel.waimai.fragment.FoundFragment;
import com.brivevel.waimai.fragment.HomeFragment;
import com.brivevel.waimai.fragment.MineFragment;
import com.brivevel.waimai.fragment.OrderFragment;
import com.brivevel.waimai.fragment.RunFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private static int TCOUNT = 5;

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return TCOUNT;
    }

    @Override
    public Fragment getItem(int position) {

        // Builds a new fragment on each call; positions outside 0 to 4 yield null, and the fixed
        // count of 5 keeps them from being requested.
        Fragment fg = (position == 0) ? new HomeFragment() : (position == 1) ? new RunFragment() : (position == 2) ? new OrderFragment() : (position == 3) ? new FoundFragment() : (position == 4) ? new MineFragment() : null;
        return fg;
    }
}
