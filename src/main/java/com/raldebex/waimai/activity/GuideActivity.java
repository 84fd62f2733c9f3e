/*
 * Shows the first-run guide: four full-page images in a ViewPager, a row of grey dots and a red
 * dot that slides along them as the user swipes. initViews builds the image views and the dots,
 * then, once the dot row has been laid out, measures the step between two neighbouring dots into
 * mPointWidth. GuidePageListener uses that step to place the red dot on every scroll. Reaching the
 * last page swaps the dots for a start button that opens MainActivity and closes the guide.
 */
package com.raldebex.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.MainActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.GuideAdapter;

import java.util.ArrayList;

/**
 * 新手引导页面
 */
public class GuideActivity extends BaseActivity  {

	private static final int[] mImageIds = new int[] { R.mipmap.welcome_page_one,
			R.mipmap.welcome_page_two, R.mipmap.welcome_page_three, R.mipmap.welcome_page_four };
	private ViewPager vpGuide;
	private GuideAdapter guideAdapter;
	private LinearLayout llPointGroup;
	private ArrayList<ImageView> mImageViewList;
	private View viewRedPoint;
	private int mPointWidth; // 移动间距
	private Button btnStart;
	private float density;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		initView();
	}

	private void initView() {
		density = getResources().getDisplayMetrics().density;
		vpGuide = (ViewPager) findViewById(R.id.vp_guide);
		llPointGroup = (LinearLayout) findViewById(R.id.ll_point_group);
		viewRedPoint = findViewById(R.id.view_switch);
		btnStart = (Button) findViewById(R.id.btn_start);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opening MainActivity and finishing here keeps the back button from returning to
				// the guide.
				Intent intent = new Intent(GuideActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		// Must run before the adapter is created, because it builds mImageViewList.
		initViews();
		guideAdapter = new GuideAdapter(mImageViewList);
		vpGuide.setAdapter(guideAdapter);
		vpGuide.setOnPageChangeListener(new GuidePageListener());
	}

	private void initViews() {
		mImageViewList = new ArrayList<ImageView>();
		ImageView imageView;

		// 初始化引导页的页面
		for (int i = 0; i < mImageIds.length; i++) {
			imageView = new ImageView(this);
			// 通过setBackgroundResource来设置背景资源，可以适应各种分辨率
			imageView.setBackgroundResource(mImageIds[i]);
			mImageViewList.add(imageView);
		}

		// 初始化引导页的小圆点
		for (int i = 0; i < mImageIds.length; i++) {
			// 初始化一个灰色圆点
			View point = new View(this);
			point.setBackgroundResource(R.mipmap.switch_default);
			// dp sizes are turned into pixels with rounding: at density 2 a dot is 70 by 34 px and
			// the gap before it 20 px.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (35 * density+.5), (int) (17 * density+.5));
			if (i > 0) {
				// 从第二个点开始设置左边距
				params.leftMargin = (int) (10 * density+.5);
			}
			point.setLayoutParams(params);
			// 添加到线性布局中
			llPointGroup.addView(point);
			// viewTreeObserver: 通过它可以注册一些视图树的事件及状态发生改变的监听.
			llPointGroup.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// 视图树完成排版后,就可以获取到两个相邻圆点之间的距离了
					// 移除监听,否则此方法会重复执行
					llPointGroup.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					// Equals the first dot's width plus the second dot's left margin, 70 + 20 = 90
					// px at density 2.
					mPointWidth = llPointGroup.getChildAt(1).getLeft() - llPointGroup.getChildAt(0).getLeft();
					System.out.println(getString(R.string.腰原点距离) + mPointWidth);
				}
			});
		}
	}

	// ViewPager.OnPageChangeListener监听类
	class GuidePageListener implements ViewPager.OnPageChangeListener {
		// 页面滚动时
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// position：当前滑动页面的位置
			// positionOffset：当前页面的偏移百分比 0 -> 1
			// positionOffsetPixels:页面偏移的像素值
			// 当前红点滑动距离为：
			int len = (int) (mPointWidth * positionOffset) + position * mPointWidth;
			// 给红点A（移动的小红点）添加左边距， 红点A的父控件是相对布局
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewRedPoint.getLayoutParams();
			// With mPointWidth 90, halfway from page 1 to page 2 gives 45 + 90 = 135 px; until
			// layout has measured mPointWidth it is 0 and the red dot stays at the left edge.
			params.leftMargin = len; // 给红点A的左边距，赋值为刚刚算好的距离
			viewRedPoint.setLayoutParams(params); // 重新添加params
		}

		// 页面被选中时
		@Override
		public void onPageSelected(int position) {
			// positon 为当前被选中页面的位置
			// 如果到了最后一个界面则显示进入应用按钮
			if (position == mImageIds.length - 1) {
				// 设置进入应用按钮显示出来
				btnStart.setVisibility(View.VISIBLE);
				// On the last page the start button replaces both the red dot and the grey dot
				// row.
				viewRedPoint.setVisibility(View.GONE);
				llPointGroup.setVisibility(View.GONE);
			} else {
				// 设置进入应用按钮隐藏
				btnStart.setVisibility(View.INVISIBLE);
				// Swiping back from the last page hides the button again and restores both dot
				// views.
				viewRedPoint.setVisibility(View.VISIBLE);
				llPointGroup.setVisibility(View.VISIBLE);
			}
		}

		// 滑动状态发生变化时
		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}
}
