/*
 * Subclasses ViewPager so callers can pass a listener of the nested OnPageChangeListener type,
 * which extends ViewPager's own interface and redeclares its three callbacks;
 * setOnPageChangeListener hands it straight to the superclass, so paging behaves exactly as in
 * ViewPager.
 */
package com.brivevel.waimai.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager with its own page-change listener type.
 */
public class LazyViewPager extends ViewPager {

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener);
    }

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
