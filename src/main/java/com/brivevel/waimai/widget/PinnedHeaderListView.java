/*
 * Draws a floating copy of the current section header over a ListView fed by a
 * SectionedBaseAdapter. The list registers itself as its own scroll listener. Each onScroll looks
 * up the section of the first visible row, fetches and measures that section's header view, and
 * works out how far the next header pushes it up. dispatchDraw then paints the header after the
 * rows, shifted by that offset.
 */
package com.brivevel.waimai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView of a SectionedBaseAdapter that keeps the header of the top section pinned above its
 * rows; the next header pushes it up. Item clicks report the flat position, headers included.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * Null when the adapter is not a SectionedBaseAdapter, which turns the pinned header off.
     */
    private SectionedBaseAdapter mAdapter;
    private View mCurrentHeader;
    /**
     * Zero or negative: the number of pixels the pinned header moves up while the next section's
     * header slides under it.
     */
    private int mHeaderOffset;

    public PinnedHeaderListView(Context context) {
        super(context);
        super.setOnScrollListener(this);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        mCurrentHeader = null;
        super.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mAdapter == null || visibleItemCount == 0 || firstVisibleItem >= totalItemCount) {
            mCurrentHeader = null;
            return;
        }
        int section = mAdapter.getSectionForPosition(firstVisibleItem);
        mCurrentHeader = mAdapter.getSectionHeaderView(section, mCurrentHeader, this);
        measureHeader(mCurrentHeader);
        mHeaderOffset = 0;
        int headerHeight = mCurrentHeader.getMeasuredHeight();
        if (firstVisibleItem + 1 < totalItemCount && mAdapter.isSectionHeader(firstVisibleItem + 1)
                && getChildCount() > 1) {
            // Example: a header height of 40 and the next header's top at 25 below the padding
            // give an offset of 25 - 40 = -15, so the pinned header is drawn 15 pixels higher and
            // the two edges meet.
            int nextTop = getChildAt(1).getTop() - getPaddingTop();
            if (nextTop < headerHeight) {
                mHeaderOffset = nextTop - headerHeight;
            }
        }
        invalidate();
    }

    private void measureHeader(View header) {
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(),
                MeasureSpec.EXACTLY);
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        // Laying the header out at the origin gives it the width and height that dispatchDraw
        // clips to; it is never added as a child, so the list's own layout pass never reaches it.
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mCurrentHeader != null) {
            int saveCount = canvas.save();
            canvas.translate(getPaddingLeft(), getPaddingTop() + mHeaderOffset);
            canvas.clipRect(0, 0, mCurrentHeader.getWidth(), mCurrentHeader.getHeight());
            mCurrentHeader.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }
}
