/*
 * Runs two gestures on top of the ScrollView sv. dispatchTouchEvent records where each touch
 * starts and triggers load-more on an upward drag at the bottom. onInterceptTouchEvent takes over
 * a downward drag when sv is scrolled to its top, after which onTouchEvent grows the header and
 * decides what happens on release. While either state is not DONE, no new pull begins until
 * finishRefresh.
 */
package com.brivevel.waimai.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A vertical container for pull-down refresh and load-more around a ScrollView. The caller assigns
 * sv, mfooterView and mfooterViewText. A pull down with sv at its top sets mRefreshState to 4; a
 * pull up with sv at its bottom sets mfooterRefreshState to 4 and shows the footer. Either calls
 * onRefresh once, and finishRefresh resets both.
 */
public class TryRefreshableView extends LinearLayout {
    /**
     * States shared by the header and the footer; only the header passes through PULL_TO_REFRESH
     * and RELEASE_TO_REFRESH.
     */
    private static final int DONE = 1;
    private static final int PULL_TO_REFRESH = 2;
    private static final int RELEASE_TO_REFRESH = 3;
    private static final int REFRESHING = 4;

    public RelativeLayout mfooterView;
    public TryPullToRefreshScrollView sv;
    public TextView mfooterViewText;
    public int mRefreshState = DONE;
    public int mfooterRefreshState = DONE;

    private TextView mHeaderView;
    /**
     * Header height, 60 dp, that a pull must reach to refresh; the header also keeps this height
     * while refreshing.
     */
    private int mHeaderRefreshHeight;
    private int mTouchSlop;
    /**
     * Y of the touch start, set on each ACTION_DOWN and moved to the point where a pull was
     * intercepted, so the header height counts from there.
     */
    private float mDownY;
    private RefreshListener mRefreshListener;

    public TryRefreshableView(Context context) {
        super(context);
        init(context);
    }

    public TryRefreshableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderRefreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        // The header comes first; the children from the layout follow it.
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setTextColor(Color.GRAY);
        // A height of 0 keeps the header hidden until a pull sets it.
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setRefreshListener(RefreshListener refreshListener) {
        mRefreshListener = refreshListener;
    }

    public void finishRefresh() {
        mRefreshState = DONE;
        mfooterRefreshState = DONE;
        setHeaderHeight(0);
        if (mfooterView != null) {
            mfooterView.setVisibility(View.GONE);
        }
    }

    private boolean isBusy() {
        return mRefreshState != DONE || mfooterRefreshState != DONE;
    }

    private boolean isAtBottom() {
        View child = sv.getChildAt(0);
        // Example: a 400 px tall sv showing a 1000 px child is at the bottom once scrollY reaches
        // 600.
        return child != null && sv.getScrollY() + sv.getHeight() >= child.getHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Load-more is checked here, because the ScrollView keeps the events of its own drags.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && sv != null && !isBusy()
                && mDownY - ev.getY() > mTouchSlop && isAtBottom()) {
            mfooterRefreshState = REFRESHING;
            if (mfooterView != null) {
                mfooterView.setVisibility(View.VISIBLE);
            }
            if (mfooterViewText != null) {
                mfooterViewText.setText("正在加载...");
            }
            if (mRefreshListener != null) {
                mRefreshListener.onRefresh();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While a refresh or a load runs, touches go straight to sv.
        if (sv == null || isBusy()) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - mDownY > mTouchSlop
                && sv.getScrollY() == 0) {
            mRefreshState = PULL_TO_REFRESH;
            // Resetting the start here makes the header grow from 0 instead of jumping by the slop
            // distance.
            mDownY = ev.getY();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshState != PULL_TO_REFRESH && mRefreshState != RELEASE_TO_REFRESH) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger distance becomes the header height: with 60 dp at density 2,
                // which is 120 px, a 240 px pull reaches release-to-refresh.
                int height = Math.max(0, (int) ((ev.getY() - mDownY) / 2));
                setHeaderHeight(height);
                if (height >= mHeaderRefreshHeight) {
                    mRefreshState = RELEASE_TO_REFRESH;
                    mHeaderView.setText("松开刷新");
                } else {
                    mRefreshState = PULL_TO_REFRESH;
                    mHeaderView.setText("下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mRefreshState == RELEASE_TO_REFRESH) {
                    mRefreshState = REFRESHING;
                    // The header stays at the trigger height until finishRefresh collapses it.
                    setHeaderHeight(mHeaderRefreshHeight);
                    mHeaderView.setText("正在刷新...");
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefresh();
                    }
                } else {
                    // Released short of the trigger height: the pull is dropped without calling
                    // onRefresh.
                    mRefreshState = DONE;
                    setHeaderHeight(0);
                }
                break;
        }
        return true;
    }

    private void setHeaderHeight(int height) {
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.height = height;
        mHeaderView.setLayoutParams(lp);
    }

    public interface RefreshListener {
        void onRefresh();
    }
}
