/*
 * Shows one errand order as two swipeable pages in a LazyViewPager: a schedule fragment first and
 * a details fragment second, both built from the "paotui_id" intent extra. Two title TextViews act
 * as tabs. Tapping a tab only moves the pager, and the pager's page-change callback then recolours
 * the tab texts and shows the underline image under the selected tab. NUM picks the starting page,
 * and it only takes effect if set before onCreate runs initView.
 */
package com.brivevel.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.BaseFragmentActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.PagerAdapter;
import com.brivevel.waimai.fragment.RunOrderDetailsFragment;
import com.brivevel.waimai.fragment.RunOrderScheduleFragment;
import com.brivevel.waimai.widget.LazyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 跑腿滴订单详情页面
 */
public class RunOrderDetailsActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private ImageView mBackIv;
	private TextView mTitleTv;
	TextView allText, prePayText;
	ImageView all_text_bottom, prepay_text_bottom;
	LazyViewPager mViewPager;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Replaced in onCreate by the "paotui_id" extra before any fragment is constructed.
	 */
	String run_id = "51";
	 private List<String> titleList = new ArrayList<String>();
	 /**
	  * Index of the page shown first: 0 is the schedule page, 1 the details page.
	  */
	 private int NUM=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_run_order_details);
		Intent intent = getIntent();
		// Read before initView because both fragments receive run_id in their constructors.
		run_id = intent.getExtras().getString("paotui_id");
		initView();
	}

	private void initView() {
		mBackIv = (ImageView) findViewById(R.id.title_back);
		mBackIv.setOnClickListener(this);
		mTitleTv = (TextView) findViewById(R.id.title_name);
		mViewPager=(LazyViewPager) findViewById(R.id.run_order_details_viewpager);
		mTitleTv.setText(getString(R.string.订单详情));
		
		 // titleList and fragments are filled in the same order, so the adapter pairs title i with
		 // page i.
		 titleList.add(getString(R.string.订单进度));
		 titleList.add(getString(R.string.订单详情));
		 
		 fragments.add(new RunOrderScheduleFragment(getApplicationContext(),run_id));
		 fragments.add(new RunOrderDetailsFragment(getApplicationContext(),run_id));
	
		
		allText = (TextView) findViewById(R.id.text1);
		prePayText = (TextView) findViewById(R.id.text2);
		
		all_text_bottom = (ImageView) findViewById(R.id.all_text_bottom);
		prepay_text_bottom = (ImageView) findViewById(R.id.prepay_text_bottom);
		
		// The tab index passed here is the pager page it opens, so it must match the fragment
		// order above.
		allText.setOnClickListener(new OnTitleClickListener(0));
		prePayText.setOnClickListener(new OnTitleClickListener(1));
		
	
		
		mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), fragments,
				titleList));
		// Runs for both swipes and tab taps, so colour and underline stay in step however the page
		// changes.
		mViewPager.setOnPageChangeListener(new LazyViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				show(position);
				setTabTitleColor(position);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int position) {
			}
		});
		// Colour and underline are also applied directly, so the starting tab is marked without
		// relying on the pager to report the first selection.
		mViewPager.setCurrentItem(NUM);
		setTabTitleColor(NUM);
		show(NUM);
	}

	private void setTabTitleColor(int position) {
		// The array order must match the page indexes. For example, position 1 turns allText black
		// and prePayText theme_color.
		TextView[] tvs = new TextView[] {allText, prePayText };
		for (int i = 0; i < tvs.length; i++) {
			tvs[i].setTextColor(getResources().getColor(
					position == i ? R.color.theme_color : R.color.black));
		}
	}

	private void show(int index) {
		// INVISIBLE rather than GONE keeps each underline's space, so the tabs do not shift when
		// the selection moves.
		all_text_bottom.setVisibility((index == 0 ?View.VISIBLE: View.INVISIBLE));
		prepay_text_bottom.setVisibility((index == 1 ?View.VISIBLE: View.INVISIBLE));
	}

	/**
	 * Only initView reads NUM, so calling this after onCreate does not move the pager.
	 */
	public void setNum(int num) {
		this.NUM = num;
	}

	public class OnTitleClickListener implements View.OnClickListener {
		private int index = 0;

		public OnTitleClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the back arrow is routed here; the tabs have their own OnTitleClickListener.
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
