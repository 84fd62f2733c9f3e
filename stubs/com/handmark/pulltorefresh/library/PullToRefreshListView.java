/*
 * Working replacement for the pull-to-refresh library (com.handmark.pulltorefresh.library),
 * written from the app's callers: a pull-to-refresh ListView. The inner ListView gets the XML
 * attributes (divider, selector, ...) but no header or footer row, so the positions given to
 * item clicks index the adapter directly.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // id, padding, background and visibility belong to the outer view
        listView.setId(NO_ID);
        listView.setPadding(0, 0, 0, 0);
        listView.setBackground(null);
        listView.setVisibility(VISIBLE);
        return listView;
    }
}
