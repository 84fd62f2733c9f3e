/*
 * Shows a row of images in a ViewPager with one dot per page, and turns to the next page every
 * four seconds. One main-thread Handler runs mScrollTask, which re-posts itself only while more
 * than one image is shown. Touches, attaching, detaching and setting new images each remove the
 * task before any re-post, so at most one copy is pending. setImagesRes() and setImagesUrl() both
 * build image views and pass them to setImageViews(), which rebuilds the dots and the adapter.
 * Taps use the links given to setOnViewClickListener(), matched by page index.
 */
package com.brivevel.waimai.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brivevel.waimai.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner carousel: a pager of images with dots below, turning pages by itself. A tap on page i
 * opens links[i].
 */
public class Kanner extends FrameLayout {
    /**
     * Delay between page turns, in milliseconds.
     */
    private static final long INTERVAL = 4000;
    private ViewPager mViewPager;
    private LinearLayout mDotsLl;
    private List<ImageView> mImageViews = new ArrayList<>();
    private String[] mLinks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            if (mImageViews.size() > 1) {
                // Wraps from the last page to the first: with 3 images, page 2 goes to 0.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageViews.size());
                mHandler.postDelayed(this, INTERVAL);
            }
        }
    };

    public Kanner(Context context) {
        super(context);
        init(context);
    }

    public Kanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mDotsLl = new LinearLayout(context);
        mDotsLl.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(mDotsLl, lp);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }
        });
    }

    public void setImagesRes(int[] imagesRes) {
        List<ImageView> views = new ArrayList<>();
        for (int i = 0; i < imagesRes.length; i++) {
            ImageView iv = newImageView(i);
            iv.setImageResource(imagesRes[i]);
            views.add(iv);
        }
        setImageViews(views);
    }

    public void setImagesUrl(String[] imagesUrl) {
        List<ImageView> views = new ArrayList<>();
        for (int i = 0; i < imagesUrl.length; i++) {
            ImageView iv = newImageView(i);
            Utils.displayImage(imagesUrl[i], iv);
            views.add(iv);
        }
        setImageViews(views);
    }

    public void setOnViewClickListener(String[] links) {
        mLinks = links;
    }

    private ImageView newImageView(final int index) {
        ImageView iv = new ImageView(getContext());
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when there is no link for that page or the link is empty.
                if (mLinks != null && index < mLinks.length && !TextUtils.isEmpty(mLinks[index])) {
                    try {
                        getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mLinks[index])));
                    } catch (ActivityNotFoundException e) {
                        // No installed app can open this link.
                    }
                }
            }
        });
        return iv;
    }

    private void setImageViews(List<ImageView> views) {
        // The old task is removed first, so a pending turn cannot run against the new list.
        mHandler.removeCallbacks(mScrollTask);
        mImageViews = views;
        mDotsLl.removeAllViews();
        // A single image gets no dots; with one image or none, mScrollTask also stops re-posting.
        if (views.size() > 1) {
            for (int i = 0; i < views.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
                lp.leftMargin = dp(3);
                lp.rightMargin = dp(3);
                mDotsLl.addView(dot, lp);
            }
        }
        mViewPager.setAdapter(new BannerAdapter());
        // Marks the first dot as the current one.
        updateDots(0);
        // A window token exists only while the view is attached; before that, onAttachedToWindow()
        // starts the timer.
        if (getWindowToken() != null) {
            mHandler.postDelayed(mScrollTask, INTERVAL);
        }
    }

    private void updateDots(int position) {
        for (int i = 0; i < mDotsLl.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The current dot is opaque white, and the others are half-transparent white.
            dot.setColor(i == position ? 0xFFFFFFFF : 0x80FFFFFF);
            mDotsLl.getChildAt(i).setBackground(dot);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The pages do not turn by themselves while a finger is down.
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mHandler.removeCallbacks(mScrollTask);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Removing before posting keeps a single pending task, and the four-second wait
            // restarts from the lift.
            mHandler.removeCallbacks(mScrollTask);
            mHandler.postDelayed(mScrollTask, INTERVAL);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandler.removeCallbacks(mScrollTask);
        mHandler.postDelayed(mScrollTask, INTERVAL);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 6dp at density 2.75 gives 16.5 + 0.5, truncated to 17.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class BannerAdapter extends PagerAdapter {
        /**
         * Holds the list as it was when this adapter was made; setImageViews() builds a new
         * adapter for each new list.
         */
        private final List<ImageView> views = mImageViews;

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            // The view itself is the page key, so isViewFromObject compares by identity.
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
