/*
 * Shows a list of text labels as a scroll wheel whose middle row is the current choice. The
 * adapter turns list rows into labels through labelIndex(). With cycling the row count is
 * Integer.MAX_VALUE and rows wrap by modulo; without it, wheelSize/2 blank rows sit at each end so
 * the first and last labels can reach the middle. The view's height is fixed to wheelSize rows.
 * After scrolling stops the list snaps to a whole row, and every scroll calls refreshItems(),
 * which fades rows by their distance from the middle and reports a new selection. Setters that
 * change the rows call reset(), which reloads the adapter and reapplies the selection.
 */
package com.brivevel.waimai.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker built on ListView. It shows wheelSize rows, and the middle row is the selection.
 * With cycling on the labels repeat without end; without it blank rows pad both ends.
 */
public class CycleWheelView extends ListView {
    private List<String> mLabels = new ArrayList<>();
    /**
     * Odd and at least 3, so one row sits exactly in the middle.
     */
    private int mWheelSize = 5;
    private boolean mCycleEnable;
    /**
     * An index into mLabels, not a list row.
     */
    private int mCurrentPosition;
    private int mItemHeight;
    /**
     * Alpha factor per row away from the middle: two rows away gives 0.7 x 0.7 = 0.49.
     */
    private float mAlphaGradual = 0.7f;
    private int mLabelColor = Color.GRAY;
    private int mLabelSelectColor = Color.BLACK;
    private int mDividerColor = Color.BLACK;
    private int mDividerHeight;
    /**
     * Both fills default to 0, which is fully transparent.
     */
    private int mSolidColor;
    private int mSelectedSolidColor;
    private final Paint mPaint = new Paint();
    private WheelItemSelectedListener mItemSelectedListener;
    private WheelAdapter mAdapter;

    public CycleWheelView(Context context) {
        super(context);
        init();
    }

    public CycleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        setDivider(null);
        setDividerHeight(0);
        setSelector(new ColorDrawable(Color.TRANSPARENT));
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        mAdapter = new WheelAdapter();
        setAdapter(mAdapter);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Snap so that a row sits exactly in the middle.
                    View first = getChildAt(0);
                    if (first != null && first.getTop() != 0) {
                        int top = first.getTop();
                        // The first child's top lies between -mItemHeight and 0. If less than half
                        // of the row is hidden, the list scrolls back by top; otherwise it scrolls
                        // forward to the next row. Example: with height 120, top -40 scrolls by
                        // -40 and top -80 scrolls by 40.
                        if (-top < mItemHeight / 2) {
                            smoothScrollBy(top, 50);
                        } else {
                            smoothScrollBy(mItemHeight + top, 50);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                refreshItems();
            }
        });
    }

    public void setLabels(List<String> labels) {
        mLabels = labels;
        reset();
    }

    public void setWheelSize(int wheelSize) throws CycleWheelViewException {
        // Example: 5 passes, while 1, 4 and 6 throw.
        if (wheelSize < 3 || wheelSize % 2 != 1) {
            throw new CycleWheelViewException("Wheel Size Error , Must Be 3,5,7,9...");
        }
        mWheelSize = wheelSize;
        // The height depends on the wheel size, so layout is redone.
        requestLayout();
        reset();
    }

    public void setCycleEnable(boolean enable) {
        mCycleEnable = enable;
        reset();
    }

    @Override
    public void setSelection(int position) {
        mCurrentPosition = position;
        int count = mLabels.size();
        if (mCycleEnable && count > 0) {
            // Start in the middle of the endless list, on a row that shows label 0 first.
            int base = Integer.MAX_VALUE / 2 / count * count;
            // base is a multiple of the label count, so row base + position shows label position,
            // and stepping back wheelSize/2 rows puts it in the middle slot. Example: with 7
            // labels, size 5 and position 3, the top row is base + 1 and the middle row base + 3
            // shows label 3.
            super.setSelection(base + position - mWheelSize / 2);
        } else {
            // Without cycling the middle row is position + wheelSize/2, which labelIndex() maps
            // back to position.
            super.setSelection(position);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // ListView keeps a pending selection differently in and out of touch mode, and the mode
        // may differ once attached, so the selection is applied again.
        setSelection(mCurrentPosition);
    }

    public void setAlphaGradual(float alphaGradual) {
        mAlphaGradual = alphaGradual;
        refreshItems();
    }

    public void setDivider(int dividerColor, int dividerHeight) {
        mDividerColor = dividerColor;
        mDividerHeight = dividerHeight;
        invalidate();
    }

    public void setSolid(int unselectedSolidColor, int selectedSolidColor) {
        mSolidColor = unselectedSolidColor;
        mSelectedSolidColor = selectedSolidColor;
        invalidate();
    }

    public void setLabelColor(int labelColor) {
        mLabelColor = labelColor;
        refreshItems();
    }

    public void setLabelSelectColor(int labelSelectColor) {
        mLabelSelectColor = labelSelectColor;
        refreshItems();
    }

    public void setOnWheelItemSelectedListener(WheelItemSelectedListener listener) {
        mItemSelectedListener = listener;
    }

    public String getSelectLabel() {
        if (mCurrentPosition < 0 || mCurrentPosition >= mLabels.size()) {
            return null;
        }
        return mLabels.get(mCurrentPosition);
    }

    private void reset() {
        mAdapter.notifyDataSetChanged();
        // A position past the end of the new labels falls back to 0.
        setSelection(mCurrentPosition < mLabels.size() ? mCurrentPosition : 0);
    }

    /** The label shown by a row of the list, or -1 for a blank row. */
    private int labelIndex(int row) {
        int count = mLabels.size();
        if (count == 0) {
            return -1;
        }
        if (mCycleEnable) {
            return row % count;
        }
        // Example: with size 5, rows 0 and 1 are blank and row 2 shows label 0.
        int index = row - mWheelSize / 2;
        return index >= 0 && index < count ? index : -1;
    }

    private void refreshItems() {
        int childCount = getChildCount();
        if (childCount == 0 || mLabels.isEmpty()) {
            return;
        }
        int center = mWheelSize / 2;
        // When the first row is more than half scrolled out, the row nearest the middle slot is
        // the next one.
        if (getChildAt(0).getTop() < -mItemHeight / 2) {
            center++;
        }
        for (int i = 0; i < childCount; i++) {
            TextView label = (TextView) getChildAt(i);
            int distance = Math.abs(i - center);
            label.setTextColor(distance == 0 ? mLabelSelectColor : mLabelColor);
            // The middle row keeps alpha 1; each step away multiplies by mAlphaGradual.
            label.setAlpha((float) Math.pow(mAlphaGradual, distance));
        }
        int position = labelIndex(getFirstVisiblePosition() + center);
        // Blank rows give -1 and are never reported, so the listener hears only a change to a real
        // label.
        if (position >= 0 && position != mCurrentPosition) {
            mCurrentPosition = position;
            if (mItemSelectedListener != null) {
                mItemSelectedListener.onItemSelected(position, mLabels.get(position));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(mItemHeight * mWheelSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        // Top of the middle band, wheelSize/2 rows down: two rows for size 5.
        int top = mItemHeight * (mWheelSize / 2);
        int bottom = top + mItemHeight;
        // The fills are painted before the rows, so they sit under the labels; the divider lines
        // are painted after, so they sit on top.
        mPaint.setColor(mSolidColor);
        canvas.drawRect(0, 0, width, getHeight(), mPaint);
        mPaint.setColor(mSelectedSolidColor);
        canvas.drawRect(0, top, width, bottom, mPaint);
        super.dispatchDraw(canvas);
        mPaint.setColor(mDividerColor);
        canvas.drawRect(0, top, width, top + mDividerHeight, mPaint);
        canvas.drawRect(0, bottom - mDividerHeight, width, bottom, mPaint);
    }

    private class WheelAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (mLabels.isEmpty()) {
                return 0;
            }
            // Example: 3 labels and size 5 give 7 rows: 2 blank, 3 labels, 2 blank.
            return mCycleEnable ? Integer.MAX_VALUE : mLabels.size() + mWheelSize - 1;
        }

        @Override
        public Object getItem(int position) {
            int index = labelIndex(position);
            return index < 0 ? "" : mLabels.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView label = (TextView) convertView;
            if (label == null) {
                label = new TextView(parent.getContext());
                label.setGravity(Gravity.CENTER);
                label.setTextSize(16);
                // The row height matches the mItemHeight that onMeasure() uses, so wheelSize rows
                // fill the view exactly.
                label.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
            }
            label.setText((String) getItem(position));
            return label;
        }
    }

    public interface WheelItemSelectedListener {
        void onItemSelected(int position, String label);
    }

    public static class CycleWheelViewException extends Exception {
        public CycleWheelViewException(String detailMessage) {
            super(detailMessage);
        }
    }
}
