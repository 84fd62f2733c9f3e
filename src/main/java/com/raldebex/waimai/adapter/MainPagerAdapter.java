/*
 * Backs the five-page main pager, mapping positions 0 to 4 to new home, run, order, found and mine
 * fragments.
 */
package com.raldebex.waimai.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.raldebex.waimai.fragment.FoundFragment;
import com.raldebex.waimai.fragment.HomeFragment;
import com.raldebex.waimai.fragment.MineFragment;
import com.raldebex.waimai.fragment.OrderFragment;
import com.raldebex.waimai.fragment.RunFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
	private static int TCOUNT=5;

	public MainPagerAdapter(FragmentManager fragmentManager) {
		super(fragmentManager);
	}

	@Override
	public int getCount() {
		return TCOUNT;
	}

	@Override
	public Fragment getItem(int position) {
		// Builds a new fragment per call. FragmentPagerAdapter calls getItem only when no fragment
		// for that position is already attached. Any position outside 0 to 4 yields null.
		return position==0?new HomeFragment():position==1?new RunFragment():position==2?new OrderFragment():position==3?new FoundFragment():position==4?new MineFragment():null;
	}
}
