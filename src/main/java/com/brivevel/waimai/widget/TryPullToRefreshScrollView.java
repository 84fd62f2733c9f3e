/*
 * Forwards the vertical scroll offset from each onScrollChanged to the single listener set through
 * setOnScrollListener; with no listener set, it scrolls like a plain ScrollView.
 */
package com.brivevel.waimai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView inside TryRefreshableView; it reports each scroll position to its listener.
 */
public class TryPullToRefreshScrollView extends ScrollView {
    private OnScrollListener mOnScrollListener;

    public TryPullToRefreshScrollView(Context context) {
        super(context);
    }

    public TryPullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            // t is the new scroll Y in pixels; 0 means the content is at its top.
            mOnScrollListener.onScroll(t);
        }
    }

    public interface OnScrollListener {
        void onScroll(int scrollY);
    }
}
