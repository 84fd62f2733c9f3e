/*
 * Shows a swipeable series of full-screen intro images with a row of indicator dots and a sliding
 * highlight dot. initViews builds one ImageView and one grey dot per image id, and measures the
 * spacing between dots after the first layout. GuidePageListener uses that spacing to move the
 * highlight while the user scrolls. On the last page the dots are hidden and a start button opens
 * MainActivity and finishes this activity.
 */
package com.brivevel.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.MainActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.GuideAdapter;

import java.util.ArrayList;

/**
 * 引导页
 */
public class GuideActivity extends BaseActivity {
    private ViewPager vpGuide;
    private LinearLayout llPointGroup;
    private View viewRedPoint;
    private GuideAdapter guideAdapter;
    private Button btnStart;
    private ArrayList<ImageView> mImageViewList;
    /**
     * Screen density used to convert the dot sizes from dp to pixels.
     */
    private float density;

    private static final int[] mImageIds = new int[]{
            R.mipmap.welcome_page_one,
            R.mipmap.welcome_page_two,
            R.mipmap.welcome_page_three,
            R.mipmap.welcome_page_four};

    private int mPointWidth;// 圆点之间的距离

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        initView();
    }

    private void initView() {

        density = getResources().getDisplayMetrics().density;
        vpGuide = (ViewPager) this.findViewById(R.id.vp_guide);
        llPointGroup = (LinearLayout) this.findViewById(R.id.ll_point_group);
        viewRedPoint = this.findViewById(R.id.view_switch);
        btnStart = (Button) this.findViewById(R.id.btn_start);
        btnStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finishing after starting MainActivity removes the guide from the back stack, so
                // Back does not return to it.
                Intent i = new Intent(GuideActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });

        initViews();

        guideAdapter = new GuideAdapter(mImageViewList);
        vpGuide.setAdapter(guideAdapter);
        vpGuide.setOnPageChangeListener(new GuidePageListener());
    }

    /**
     * 初始化各个界面
     */
    private void initViews() {
        mImageViewList = new ArrayList<ImageView>();
        // mImageIds.length sets both the page count and the dot count, so the two always match.
        for (int i = 0; i < mImageIds.length; i++) {
            ImageView image = new ImageView(this);
            image.setBackgroundResource(mImageIds[i]);
            mImageViewList.add(image);
        }

        // 添加点
        for (int i = 0; i < mImageIds.length; i++) {
            View point = new View(this);
            point.setBackgroundResource(R.mipmap.switch_default);
            // Converts dp to rounded pixels: at density 2.0 the dot is (int) 70.5 = 70 by (int)
            // 34.5 = 34 pixels.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (35 * density + 0.5), (int) (17 * density + 0.5));
            if (i > 0) {
                // Only dots after the first get a left gap, so the pitch measured later is one dot
                // width plus this margin.
                params.leftMargin = (int) (10 * density + 0.5);
            }
            point.setLayoutParams(params);
            // A listener is registered once per dot, and each one removes itself after its first
            // layout and computes the same value. The code reads children 0 and 1, so it needs at
            // least two images.
            llPointGroup.addView(point);

            // 绘制结束后会回调
            llPointGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // 移除重复监听，避免刷新
                    llPointGroup.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                    // 计算原点间距： 第1个圆点距离左边距 - 第0个圆点距离左边距
                    mPointWidth = llPointGroup.getChildAt(1).getLeft()
                            - llPointGroup.getChildAt(0).getLeft();
                    // Logs the measured pitch to standard output.
                    System.out.println(getString(R.string.腰原点距离) + mPointWidth);

                }
            });
        }
    }

    class GuidePageListener implements ViewPager.OnPageChangeListener {

        /**
         * 页面滚动时调用
         */
        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            // Highlight offset = pitch × (page + scroll fraction). With a 90 px pitch, position 1
            // and offset 0.5, len = 45 + 90 = 135. Until the first layout fills mPointWidth it is
            // 0 and the dot stays put.
            int len = (int) (mPointWidth * positionOffset) + position
                    * mPointWidth;

            // The cast requires the highlight view's parent to be a RelativeLayout; another parent
            // type would throw ClassCastException on the first scroll.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewRedPoint
                    .getLayoutParams();// 获取当前红点布局参数
            params.leftMargin = len;// 设置左边距
            viewRedPoint.setLayoutParams(params);// 重新给小红点设置布局参数
        }

        /**
         * 某个页面被选中
         */
        @Override
        public void onPageSelected(int position) {
            // Only the last page (index 3 with four images) shows the start button. Going back to
            // an earlier page hides it again and restores both dot views.
            if (position == mImageIds.length - 1) {
                btnStart.setVisibility(View.VISIBLE);
                viewRedPoint.setVisibility(View.GONE);
                llPointGroup.setVisibility(View.GONE);


            } else {
                btnStart.setVisibility(View.INVISIBLE);
                viewRedPoint.setVisibility(View.VISIBLE);
                llPointGroup.setVisibility(View.VISIBLE);
            }
        }

        /**
         * 页面滚动状态发生变化时调用
         */
        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }
}
