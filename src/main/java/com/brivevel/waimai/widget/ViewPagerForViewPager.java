package com.brivevel.waimai.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager nested in another pager: it asks its parent not to intercept its touches.
 */
public class ViewPagerForViewPager extends ViewPager {

    public ViewPagerForViewPager(Context context) {
        super(context);
    }

    public ViewPagerForViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }
}
