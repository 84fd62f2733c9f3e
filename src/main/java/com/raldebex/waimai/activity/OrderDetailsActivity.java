/*
 * Shows one order in two swipeable tabs, order progress first and order details second, both built
 * for the order_id in the starting intent. The tab labels, their underline images and the
 * ViewPager are kept in step: tapping a label moves the pager, and each page change recolors the
 * labels and moves the underline. Leaving by the back arrow or the back key first opens
 * MainActivity's order page when the intent carried a payType.
 */
package com.raldebex.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldebex.waimai.BaseFragmentActivity;
import com.raldebex.waimai.MainActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.PagerAdapter;
import com.raldebex.waimai.fragment.OrderDetailsFragment;
import com.raldebex.waimai.fragment.OrderScheduleFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {
	private TextView mTitleTv;
	private ImageView mBackIv;
	ViewPager mViewPager;
	TextView allText, prePayText;
	ImageView all_text_bottom, prepay_text_bottom;
	/**
	 * fragments and titleList are parallel: index 0 is the progress tab and index 1 the details
	 * tab, matching labels text1 and text2.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<String> titleList = new ArrayList<String>();
	/**
	 * Starting tab index, read only in initView, so setNum has effect only before onCreate runs; 0
	 * opens the progress tab.
	 */
	private int NUM = 0;
	String order_id ,payType;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_order_details);
		Intent i = this.getIntent();
		// The intent must carry extras, since getExtras() is used without a check; payType may be
		// absent and only affects back navigation.
		order_id = i.getExtras().getString("order_id");
		payType = i.getStringExtra("payType");
		initView();
	}

	private void initView() {
		mBackIv = (ImageView) findViewById(R.id.title_back);
		mTitleTv = (TextView) findViewById(R.id.title_name);
		mViewPager = (ViewPager) findViewById(R.id.order_details_viewpager);
		
		titleList.add(getString(R.string.订单进度));
		titleList.add(getString(R.string.订单详情));
		fragments.add(new OrderScheduleFragment(getApplicationContext(),order_id));
		fragments.add(new OrderDetailsFragment(getApplicationContext(),order_id));
		
		mTitleTv.setText(getString(R.string.订单详情));
		mBackIv.setOnClickListener(this);

		allText = (TextView) findViewById(R.id.text1);
		prePayText = (TextView) findViewById(R.id.text2);

		all_text_bottom = (ImageView) findViewById(R.id.all_text_bottom);
		prepay_text_bottom = (ImageView) findViewById(R.id.prepay_text_bottom);

		allText.setOnClickListener(new OnTitleClickListener(0));
		prePayText.setOnClickListener(new OnTitleClickListener(1));

		mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(),
				fragments, titleList));
		// The limit exceeds the two pages, so neither fragment is destroyed when swiping between
		// them.
		mViewPager.setOffscreenPageLimit(4);

		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				show(arg0);
				setTabTitleColor(arg0);
			}
		});

		// The styling calls follow because with NUM 0 the pager is already on that page and
		// reports no page change to onPageSelected.
		mViewPager.setCurrentItem(NUM);
		setTabTitleColor(NUM);
		show(NUM);
	}

	public class OnTitleClickListener implements View.OnClickListener {
		private int index = 0;

		public OnTitleClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View arg0) {
			mViewPager.setCurrentItem(index);
		}
	}


	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.title_back:
			onlinePayIntent();
			finish();
			break;
	
		default:
			break;
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		onlinePayIntent();
		finish();
	}

	/**
	 * OrderPayActivity sends payType "1" when it hands back here; any non-empty value opens
	 * MainActivity with page "2" and type "order" before this screen finishes.
	 */
	private void onlinePayIntent(){
		if (!TextUtils.isEmpty(payType)){
			Intent i = new Intent(this, MainActivity.class);
			i.putExtra("page", "2");
			i.putExtra("type", "order");
			startActivity(i);
		}
	}
	/**
	 * Colors label k with the theme color and the other black; only k of 0 or 1 highlights a
	 * label.
	 */
	private void setTabTitleColor(int k) {
		TextView[] t = { allText, prePayText };
		for (int i = 0; i < t.length; i++) {
			t[i].setTextColor(getResources().getColor(
					(k == i) ? R.color.theme_color : R.color.black));
		}
	}

	private void show(int position) {
		all_text_bottom.setVisibility(position == 0 ? View.VISIBLE
				: View.INVISIBLE);
		prepay_text_bottom.setVisibility(position == 1 ? View.VISIBLE
				: View.INVISIBLE);
	}

	/**
	 * Sets the tab index selected when the view is built.
	 */
	public void setNum(int num) {
		this.NUM = num;
	}
}
