/*
 * Measures a grid RecyclerView to the summed height of every row rather than only the visible
 * part. With auto-measure off, onMeasure() here decides the size. It gives each item an exact
 * column width, measures it at free height, and adds up the tallest item of each row.
 */
package com.brivevel.waimai.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A GridLayoutManager that measures all of its rows, so that the RecyclerView wraps its whole
 * content inside a ScrollView. (Auto-measure would stop at the height hint a ScrollView passes.)
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int width = View.MeasureSpec.getSize(widthSpec);
        int spanCount = getSpanCount();
        int itemWidthSpec = View.MeasureSpec.makeMeasureSpec(
                (width - getPaddingLeft() - getPaddingRight()) / spanCount, View.MeasureSpec.EXACTLY);
        int height = getPaddingTop() + getPaddingBottom();
        int itemCount = state.getItemCount();
        for (int row = 0; row < itemCount; row += spanCount) {
            int rowHeight = 0;
            // Example: 10 items with 3 spans give rows starting at 0, 3, 6 and 9, and the last row
            // holds one item.
            for (int i = row; i < row + spanCount && i < itemCount; i++) {
                View view = recycler.getViewForPosition(i);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
                view.measure(ViewGroup.getChildMeasureSpec(itemWidthSpec, lp.leftMargin + lp.rightMargin, lp.width),
                        ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                0, lp.height));
                rowHeight = Math.max(rowHeight, view.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                // Each view is handed back to the recycler as soon as it is measured.
                recycler.recycleView(view);
            }
            height += rowHeight;
        }
        // resolveSize keeps the full height unless the spec caps it or fixes it.
        setMeasuredDimension(width, View.resolveSize(height, heightSpec));
    }
}
