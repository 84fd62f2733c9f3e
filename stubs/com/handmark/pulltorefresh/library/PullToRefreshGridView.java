/*
 * Working replacement for the pull-to-refresh library (com.handmark.pulltorefresh.library),
 * written from the app's callers: a pull-to-refresh GridView. The inner GridView gets the XML
 * attributes (numColumns, spacings, ...).
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context, attrs);
        // id, padding, background and visibility belong to the outer view
        gridView.setId(NO_ID);
        gridView.setPadding(0, 0, 0, 0);
        gridView.setBackground(null);
        gridView.setVisibility(VISIBLE);
        return gridView;
    }
}
