/*
 * Order screen with two pages in a NoSlideViewPager backed by RunCommonTitleAdapter. Two title
 * buttons each switch to their own page and restyle both buttons so the selected one is blue with
 * white text. The pager starts on page NUM, which is 0, so the buttons keep their layout styling
 * until one of them is tapped.
 */
package com.raldebex.waimai.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.waimai.BaseFragmentActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.RunCommonTitleAdapter;
import com.raldebex.waimai.widget.NoSlideViewPager;

public class RunOrderActivity extends BaseFragmentActivity implements View.OnClickListener {

	ImageView mBackIv;
	private TextView mTitleTv;
	private Button mToCompleteBtn, mCompleteBtn;
	private NoSlideViewPager viewPager;
	/**
	 * Starting page index. Nothing in this class changes it from 0.
	 */
	private int NUM = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_run_order);

		initView();
	}

	private void initView() {
		mTitleTv = (TextView) findViewById(R.id.title_name);
		mTitleTv.setText(R.string.订单);
		mBackIv = (ImageView) findViewById(R.id.title_back);

		mToCompleteBtn = (Button) findViewById(R.id.order_to_complete);
		mCompleteBtn = (Button) findViewById(R.id.order_complete);
		viewPager = (NoSlideViewPager) findViewById(R.id.order_viewpager);

		// Each title button gets its own listener holding a fixed page index: 0 for the
		// to-complete page, 1 for the completed page.
		mToCompleteBtn.setOnClickListener(new OnTitleClickListener(0));
		mCompleteBtn.setOnClickListener(new OnTitleClickListener(1));

		mBackIv.setOnClickListener(this);
		// The adapter gets the support FragmentManager and the value 0.
		viewPager.setAdapter(new RunCommonTitleAdapter(
				getSupportFragmentManager(), 0));

		viewPager.setCurrentItem(NUM);
	}

	public class OnTitleClickListener implements View.OnClickListener {

		private int index = 0;

		public OnTitleClickListener(int position) {
			index = position;
		}

		public void onClick(View v) {
			viewPager.setCurrentItem(index);
			// Page 0 makes the left button blue with white text and the right one white with
			// theme-colored text; page 1 reverses these styles.
			if (index == 0) {
				mToCompleteBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_btn_blue_left));
				mCompleteBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_btn_white_right));
				mToCompleteBtn.setTextColor(getResources().getColor(
						R.color.white));
				mCompleteBtn.setTextColor(getResources().getColor(
						R.color.theme_color));
				// setBackgroundDrawable can replace a view's padding with the drawable's own
				// padding, so 40/20 px padding is set again after each background swap.
				mCompleteBtn.setPadding(40, 20, 40, 20);
				mToCompleteBtn.setPadding(40, 20, 40, 20);
			} else {
				mToCompleteBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_btn_white_left));
				mCompleteBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.bg_btn_blue_right));
				mToCompleteBtn.setTextColor(getResources().getColor(
						R.color.theme_color));
				mCompleteBtn.setTextColor(getResources().getColor(
						R.color.white));
				mCompleteBtn.setPadding(40,20,40,20);
				mToCompleteBtn.setPadding(40,20,40,20);
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Only the back control is handled here; the title buttons use their own
		// OnTitleClickListener.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
