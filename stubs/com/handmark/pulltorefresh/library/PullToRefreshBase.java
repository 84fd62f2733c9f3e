/*
 * Working replacement for the pull-to-refresh library (com.handmark.pulltorefresh.library),
 * written from the app's callers. A vertical LinearLayout holding the refreshable view T between
 * a small header text (pull down) and a small footer text (pull up); nothing is added inside T,
 * so list positions are not shifted. A drag down while T is at its top, or up while T is at its
 * end, calls the listener on release when the mode allows that end.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows the pull state only as a gray text above or below T, which is made visible or gone, while
 * the library's version scrolls an animated loading layout into view as the finger moves; a touch
 * is taken over only after a vertical move past the touch slop at an end that the mode allows, and
 * refreshing blocks further touches until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * Only three modes exist here, while the library's Mode also has DISABLED and
         * MANUAL_REFRESH_ONLY, so neither turning pulling off nor a refresh that is started only
         * from code can be chosen.
         */
        BOTH, PULL_FROM_START, PULL_FROM_END;

        boolean permitsPullFromStart() {
            return this == BOTH || this == PULL_FROM_START;
        }

        boolean permitsPullFromEnd() {
            return this == BOTH || this == PULL_FROM_END;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The drag is divided by this, as the pulled text follows the finger slower. */
    private static final float FRICTION = 2f;
    /** Pull distance, after friction, that refreshes on release. */
    private static final int RELEASE_DISTANCE_DP = 40;

    private final T mRefreshableView;
    private final TextView mHeader;
    private final TextView mFooter;
    private final int mTouchSlop;
    private final int mReleaseDistance;

    /**
     * Starts as BOTH in this stub, whereas the library's default mode is PULL_FROM_START, so a
     * view that never calls setMode here also refreshes on a pull up from its end.
     */
    private Mode mMode = Mode.BOTH;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    private CharSequence mPullLabel;
    private CharSequence mRefreshingLabel;
    private CharSequence mReleaseLabel;
    private CharSequence mLastUpdatedLabel;

    private boolean mRefreshing;
    private boolean mBeingDragged;
    private boolean mPullFromStart;
    private float mInitialX;
    private float mInitialY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mReleaseDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                RELEASE_DISTANCE_DP, getResources().getDisplayMetrics());

        mHeader = createLabelView(context);
        mRefreshableView = createRefreshableView(context, attrs);
        mFooter = createLabelView(context);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Creates the view that is pulled; called once from the constructor. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    private TextView createLabelView(Context context) {
        TextView label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        label.setTextColor(Color.GRAY);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        label.setPadding(padding, padding, padding, padding);
        label.setVisibility(GONE);
        return label;
    }

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /** Ends the refresh that is running and hides its text; does nothing when none runs. */
    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeader.setVisibility(GONE);
            mFooter.setVisibility(GONE);
        }
    }

    public final ILoadingLayout getLoadingLayoutProxy() {
        return new ILoadingLayout() {
            @Override
            public void setLastUpdatedLabel(CharSequence label) {
                mLastUpdatedLabel = label;
                updateLabels();
            }
        };
    }

    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
        updateLabels();
    }

    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
        updateLabels();
    }

    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
        updateLabels();
    }

    private boolean isReadyForPull(boolean fromStart) {
        int direction = fromStart ? -1 : 1;
        if (mRefreshableView instanceof AbsListView) {
            return !((AbsListView) mRefreshableView).canScrollList(direction);
        }
        return !mRefreshableView.canScrollVertically(direction);
    }

    /** Starts a drag when the move is vertical, past the slop, towards an end that may be pulled. */
    private boolean startDragIfPulled(float x, float y) {
        float dy = y - mInitialY;
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(x - mInitialX)) {
            return false;
        }
        boolean fromStart = dy > 0;
        boolean permitted = fromStart ? mMode.permitsPullFromStart() : mMode.permitsPullFromEnd();
        if (permitted && isReadyForPull(fromStart)) {
            mBeingDragged = true;
            mPullFromStart = fromStart;
        }
        return mBeingDragged;
    }

    /** Pull distance after friction, positive towards the end being pulled. */
    private float pullDistance(float y) {
        float dy = (y - mInitialY) / FRICTION;
        return mPullFromStart ? dy : -dy;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialX = event.getX();
                mInitialY = event.getY();
                mBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged) {
                    startDragIfPulled(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || mRefreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch (e.g. an empty view)
                mInitialX = event.getX();
                mInitialY = event.getY();
                mBeingDragged = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mBeingDragged || startDragIfPulled(event.getX(), event.getY())) {
                    showPullLabel(pullDistance(event.getY()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mBeingDragged) {
                    mBeingDragged = false;
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && pullDistance(event.getY()) >= mReleaseDistance) {
                        startRefreshing();
                    } else {
                        mHeader.setVisibility(GONE);
                        mFooter.setVisibility(GONE);
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    private void showPullLabel(float distance) {
        TextView label = mPullFromStart ? mHeader : mFooter;
        if (distance <= 0) {
            label.setVisibility(GONE);
            return;
        }
        label.setText(distance >= mReleaseDistance ? releaseLabel() : pullLabel(mPullFromStart));
        label.setVisibility(VISIBLE);
    }

    private void startRefreshing() {
        mRefreshing = true;
        (mPullFromStart ? mHeader : mFooter).setVisibility(VISIBLE);
        updateLabels();
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mPullFromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /** Shows the current labels on the text of a running refresh. */
    private void updateLabels() {
        if (!mRefreshing) {
            return;
        }
        CharSequence text = mRefreshingLabel != null ? mRefreshingLabel : "正在载入...";
        if (mPullFromStart && mLastUpdatedLabel != null) {
            text = text + "\n" + mLastUpdatedLabel;
        }
        (mPullFromStart ? mHeader : mFooter).setText(text);
    }

    private CharSequence pullLabel(boolean fromStart) {
        if (mPullLabel != null) {
            return mPullLabel;
        }
        return fromStart ? "下拉刷新" : "上拉加载";
    }

    private CharSequence releaseLabel() {
        return mReleaseLabel != null ? mReleaseLabel : "放开刷新";
    }
}
