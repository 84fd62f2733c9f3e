/*
 * Shows one order in two swipeable tabs, a progress fragment and a details fragment, both built
 * for the order_id from the launching intent. The two title texts and the pager stay in step: a
 * title tap moves the pager, and each page change recolours the titles and moves the underline.
 * Leaving by back or by the title arrow first opens MainActivity on its order page when a payType
 * extra was passed.
 */
package com.brivevel.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivevel.waimai.BaseFragmentActivity;
import com.brivevel.waimai.MainActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.PagerAdapter;
import com.brivevel.waimai.fragment.OrderDetailsFragment;
import com.brivevel.waimai.fragment.OrderScheduleFragment;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsActivity extends BaseFragmentActivity implements View.OnClickListener {
	private ImageView mBackIv;
	private TextView mTitleTv;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<String> titleList = new ArrayList<String>();
	ViewPager mViewPager;
	TextView allText, prePayText;
	ImageView all_text_bottom, prepay_text_bottom;
	String order_id, payType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		Intent i = getIntent();
		// Requires the launching intent to carry extras; order_id is read before initView builds
		// the fragments, which take it as a constructor argument.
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
		fragments.add(new OrderScheduleFragment(getApplicationContext(), order_id));

		fragments.add(new OrderDetailsFragment(getApplicationContext(), order_id));
		mTitleTv.setText(getString(R.string.订单详情));
		mBackIv.setOnClickListener(this);

		allText = (TextView) findViewById(R.id.text1);
		prePayText = (TextView) findViewById(R.id.text2);

		all_text_bottom = (ImageView) findViewById(R.id.all_text_bottom);
		prepay_text_bottom = (ImageView) findViewById(R.id.prepay_text_bottom);

		allText.setOnClickListener(new OnTitleClickListener(0));
		prePayText.setOnClickListener(new OnTitleClickListener(1));

		mViewPager.setAdapter(new PagerAdapter(getSupportFragmentManager(), fragments, titleList));
		// With only two pages this keeps both fragments alive, so switching tabs does not rebuild
		// them.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				show(position);
				setTabTitleColor(position);
			}

		});
		// NUM is read only here, so setNum changes the starting tab only if it is called before
		// initView runs. Colours and underline are also set directly, since the page listener is
		// not called when the pager is already on that page.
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
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		// Only forwards to super, so order_id and the fragments keep the values from the first
		// intent.
		super.onNewIntent(intent);
	}

	@Override
	public void onBackPressed() {
		onlinePayIntent();
		finish();
	}

	private void onlinePayIntent() {
		// The payType extra only needs to be non-empty; its value is not checked here.
		if (!TextUtils.isEmpty(payType)) {
			Intent i = new Intent(this, MainActivity.class);
			i.putExtra("page", "2");
			i.putExtra("type", "order");
			startActivity(i);
		}
	}

	private void setTabTitleColor(int selected) {
		// Index i must match the pager page: for example, selected 1 paints prePayText in
		// theme_color and allText in black.
		TextView[] t = { allText, prePayText };
		for (int i = 0; i < t.length; i++) {
			t[i].setTextColor(getResources()
					.getColor(selected == i ? R.color.theme_color : R.color.black));
		}
	}

	private void show(int position) {
		// INVISIBLE rather than GONE keeps each underline's space, so the tab row does not shift.
		all_text_bottom.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
		prepay_text_bottom.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
	}

	private int NUM = 0;

	public void setNum(int num) {
		this.NUM = num;
	}
}
