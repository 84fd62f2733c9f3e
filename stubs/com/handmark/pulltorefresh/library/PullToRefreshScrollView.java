/*
 * Working replacement for the pull-to-refresh library (com.handmark.pulltorefresh.library),
 * written from the app's callers: a pull-to-refresh ScrollView. The child declared inside it in
 * XML is moved into the inner ScrollView once inflated (a ScrollView holds one direct child).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context) {
        super(context);
    }

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The header, the ScrollView and the footer come first; the XML children follow them
        ScrollView scrollView = getRefreshableView();
        int first = indexOfChild(scrollView) + 2;
        while (getChildCount() > first) {
            View child = getChildAt(first);
            removeViewAt(first);
            scrollView.addView(child, child.getLayoutParams());
        }
    }
}
