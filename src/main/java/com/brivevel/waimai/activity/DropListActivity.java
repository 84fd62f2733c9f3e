/*
 * Shows one drop-down panel for a shop list in one of three modes picked by the "label" extra.
 * "type" loads shop categories from the server, and "sort" offers six fixed orderings. Any other
 * label shows the filter panel with delivery-mode buttons, two screen options, two discount
 * options and cancel and confirm buttons. The result set in onCreate is code 0 with the incoming
 * intent; the choice itself is written into Global.shop, which initView replaces with a fresh Shop
 * on every open. Global.shop.type records how the panel closed: "type", "sort", "screen", "" for
 * cancel, or "null" for back or a touch outside the views.
 */
package com.brivevel.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.adapter.DiscountAdapter;
import com.brivevel.waimai.adapter.DropListAdapter;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.model.Shop;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DropListActivity extends BaseActivity implements View.OnClickListener {
	ListView mDropListLv;
	LinearLayout mDistributionLl;
	TextView mUnlimitedTv,mPlatformTv,mBusinessSendTv;
	TextView mDiscountTv;
	ListView mDiscountListLv;
	Button mCancleBtn, mSureBtn;
	DropListAdapter mDropAdapter,mSortAdapter;
	DiscountAdapter discountAdapter;
	LinearLayout  mBottomLl;
	View mView;
	/**
	 * Filled only by requestShopCate. List positions index straight into it, so the "all" entry at
	 * index 0 shifts every server category down by one.
	 */
	List<Data> items = new ArrayList<Data>();
	/**
	 * Reused as the extra "all" entry that requestShopCate puts first in items, with cate_id 0.
	 */
	Data data = new Data();
	/**
	 * Order must match the switch in the sort click handler, where positions 0 to 5 map to "",
	 * "juli", "sales", "price", "time" and "score".
	 */
	String[] infos = new String[6];
	String[] screeninfos = new String[2];
	String[] discount = new String[2];
	String label;
	String intentTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drop_list);
		Intent i = getIntent();
		label = i.getExtras().getString("label");
		intentTitle = i.getExtras().getString("title");
		// The choice is not put in this result; it is carried in Global.shop instead.
		setResult(0, i);
		initView();
	}

	private void initView() {
		infos[0] = this.getString(R.string.Title_智能排序);
		infos[1] = this.getString(R.string.Title_距离最近);
		infos[2] = this.getString(R.string.Title_销量最高);
		infos[3] = this.getString(R.string.Title_起送价最低);
		infos[4] = this.getString(R.string.Title_送餐速度最快);
		infos[5] = this.getString(R.string.Title_评价最好);
		screeninfos[0] = this.getString(R.string.Title_在线支付);
		screeninfos[1] = this.getString(R.string.Title_新店开业);
		discount[0] = this.getString(R.string.Title_新用户优惠);
		discount[1] = this.getString(R.string.Title_下单立减);
		mView=findViewById(R.id.view);
		mDropListLv = (ListView) findViewById(R.id.drop_list);
		mDistributionLl=(LinearLayout)findViewById(R.id.drop_choose_distribution);
		mUnlimitedTv=(TextView)findViewById(R.id.choose_unlimited);
		mPlatformTv=(TextView)findViewById(R.id.choose_platform);
		mBusinessSendTv=(TextView)findViewById(R.id.choose_business_send);
		mDiscountListLv = (ListView) findViewById(R.id.drop_discount_list);
		mDiscountTv = (TextView) findViewById(R.id.drop_discount);
		mCancleBtn = (Button) findViewById(R.id.drop_list_cancle);
		mSureBtn = (Button) findViewById(R.id.drop_list_sure);
		mBottomLl = (LinearLayout) findViewById(R.id.drop_list_bottom);
		// The filter-only views start hidden and are shown again only in the filter branch below.
		mDistributionLl.setVisibility(View.GONE);
		mDiscountTv.setVisibility(View.GONE);
		mDiscountListLv.setVisibility(View.GONE);
		mBottomLl.setVisibility(View.GONE);
		// A fresh Shop on each open, so fields from an earlier panel do not carry over; each mode
		// then sets only the fields it uses.
		Global.shop = new Shop();
		// label must be non-null. "type" and "sort" pick their modes, and every other value falls
		// through to the filter panel.
		if (label.equals("type")) {
			mDropAdapter = new DropListAdapter(this);
			mView.setVisibility(View.GONE);
			// The list gets its adapter and click listener only after the categories arrive, so it
			// stays empty until then.
			requestShopCate("shop/cate");
		} else if (label.equals("sort")) {
			mView.setVisibility(View.GONE);
			mSortAdapter = new DropListAdapter(this);
			mSortAdapter.setInfos(infos);
			mDropListLv.setAdapter(mSortAdapter);
			mDropListLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Global.shop.type = "sort";
					Global.shop.title = infos[position];
					switch (position) {
					case 0:
						// Smart sort sends an empty order rather than a named key.
						Global.shop.order = "";
						break;
					case 1:
						Global.shop.order = "juli";
						break;
					case 2:
						Global.shop.order = "sales";
						break;
					case 3:
						Global.shop.order = "price";
						break;
					case 4:
						Global.shop.order = "time";
						break;
					case 5:
						Global.shop.order = "score";
						break;
					default:
						break;
					}
					finish();
					overridePendingTransition(R.anim.fade_out, 0);
				}
			});
		} else {
			mView.setVisibility(View.VISIBLE);
			mDistributionLl.setVisibility(View.VISIBLE);
			mDiscountTv.setVisibility(View.VISIBLE);
			mDiscountListLv.setVisibility(View.VISIBLE);
			mBottomLl.setVisibility(View.VISIBLE);
			// Global.pei_type holds which delivery button was last pressed (0 none, 1 unlimited, 2
			// platform, 3 business) and outlives this activity, so the panel reopens with the same
			// highlight.
			showStates(Global.pei_type);
			// Converts the button index to the request value that onClick also uses: 1 gives 2, 2
			// gives 1, 3 gives 0. With 0 nothing is set, so the fresh Shop keeps its default.
			if (Global.pei_type >= 1 && Global.pei_type <= 3) Global.shop.pei_type = 3 - Global.pei_type;
			mSortAdapter = new DropListAdapter(this);
			mSortAdapter.setInfos(screeninfos);
			mSortAdapter.setIsScreen(true);
			mDropListLv.setAdapter(mSortAdapter);
			discountAdapter = new DiscountAdapter(this, discount);
			// Discount check states come from Global flags, so they are restored each time the
			// panel reopens.
			discountAdapter.isSub=Global.subChecked;
			discountAdapter.isYuihui=Global.youhuiChecked;
			mDiscountListLv.setAdapter(discountAdapter);
		}
		// Set in every mode, although these views are hidden unless the filter panel is showing.
		mUnlimitedTv.setOnClickListener(this);
		mPlatformTv.setOnClickListener(this);
		mBusinessSendTv.setOnClickListener(this);
		mSureBtn.setOnClickListener(this);
		mCancleBtn.setOnClickListener(this);
	}
	/**
	 * Repaints the three delivery buttons for index i. Case 0 paints all three white with
	 * theme-colored text, and cases 1 to 3 paint that one button blue with white text. Any other
	 * value changes nothing; cases 1 to 3 match what onClick paints for each button.
	 */
	private void showStates(int i) {
		switch (i) {
		case 0:
			mUnlimitedTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_left));
			mPlatformTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_center));
			mBusinessSendTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_right));
			mUnlimitedTv.setTextColor(getResources().getColor(R.color.theme_color));
			mPlatformTv.setTextColor(getResources().getColor(R.color.theme_color));
			mBusinessSendTv.setTextColor(getResources().getColor(R.color.theme_color));
			break;
		case 1:
			mUnlimitedTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_left));
			mPlatformTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_center));
			mBusinessSendTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_right));
			mUnlimitedTv.setTextColor(getResources().getColor(R.color.white));
			mPlatformTv.setTextColor(getResources().getColor(R.color.theme_color));
			mBusinessSendTv.setTextColor(getResources().getColor(R.color.theme_color));
			break;
		case 2:
			mPlatformTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_center));
			mUnlimitedTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_left));
			mBusinessSendTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_right));
			mPlatformTv.setTextColor(getResources().getColor(R.color.white));
			mUnlimitedTv.setTextColor(getResources().getColor(R.color.theme_color));
			mBusinessSendTv.setTextColor(getResources().getColor(R.color.theme_color));
			break;
		case 3:
			mBusinessSendTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_right));
			mPlatformTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_center));
			mUnlimitedTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_left));
			mBusinessSendTv.setTextColor(getResources().getColor(R.color.white));
			mPlatformTv.setTextColor(getResources().getColor(R.color.theme_color));
			mUnlimitedTv.setTextColor(getResources().getColor(R.color.theme_color));
			break;

		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// super.onBackPressed starts finishing the activity; the Global.shop writes below still
		// run because they follow it in this same call.
		super.onBackPressed();
		// The string "null", not a null reference, marks a dismissal without a choice.
		Global.shop.type = "null";
		// The title is cleared when it is empty or null and also when it equals the title passed
		// in, so only a different title survives.
		if (TextUtils.isEmpty(Global.shop.title)){
			Global.shop.title = "";
		} else if (Global.shop.title.equals(intentTitle)) {
			Global.shop.title = "";
		}
		finish();
		overridePendingTransition(R.anim.fade_out, 0);
	}

	private void requestShopCate(String url) {
		ApiModule
				.apiService()
				.requestData(
						url,
						Global.CUSTOM,
						Global.ANDROID,
						"1.0", Global.token,Global.city_id,
						new Callback<JHRepo>() {

							@Override
							public void success(JHRepo jhRepo,
									Response response) {
								// Only an error code of "0" fills the list. Other codes and
								// network failures leave the list without an adapter and show no
								// message.
								if (jhRepo.error.equals("0")) {
									int j = jhRepo.data.items.size();
									// Always true here, since requestShopCate is called only in
									// type mode. For example, 5 server categories give 6 rows, and
									// row 3 is server item 2.
									if (label.equals("type")) {
										data.title = getString(R.string.全部);
										data.cate_id = 0;
										items.add(data);
									}
									for (int i = 0; i < j; i++) {
										items.add(jhRepo.data.items.get(i));
									}
									mDropAdapter.setItems(items);
									mDropListLv.setAdapter(mDropAdapter);
									mDropListLv
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {
												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view, int posiotn,
														long id) {
													// The position indexes items directly. With the
													// "all" row first, position 0 selects cate_id 0 and
													// position n selects server item n-1.
													Global.shop.type = "type";
													Global.shop.cate_id = items
															.get(posiotn).cate_id;
													Global.shop.title = items
															.get(posiotn).title;
													finish();
													overridePendingTransition(
															R.anim.fade_out, 0);
												}
											});
									}
							}

							@Override
							public void failure(RetrofitError error) {
							}
						});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Global.shop.type = "null";
		if (TextUtils.isEmpty(Global.shop.title)){
			Global.shop.title = "";
		} else if (Global.shop.title.equals(intentTitle)) {
			Global.shop.title = "";
		}
		finish();
		overridePendingTransition(R.anim.fade_out, 0);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.choose_unlimited:
			mUnlimitedTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_left));
			mPlatformTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_center));
			mBusinessSendTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_right));
			mUnlimitedTv.setTextColor(getResources().getColor(R.color.white));
			mPlatformTv.setTextColor(getResources().getColor(R.color.theme_color));
			mBusinessSendTv.setTextColor(getResources().getColor(R.color.theme_color));
			// Each delivery button stores two values. Global.pei_type is the button index 1 to 3
			// that showStates reads on the next open, and Global.shop.pei_type is 3 minus that
			// index, so unlimited gives 2, platform 1 and business 0.
			Global.shop.pei_type = 2;
			Global.pei_type = 1;
			break;	
		case R.id.choose_platform:
			mPlatformTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_center));
			mUnlimitedTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_left));
			mBusinessSendTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_right));
			mPlatformTv.setTextColor(getResources().getColor(R.color.white));
			mUnlimitedTv.setTextColor(getResources().getColor(R.color.theme_color));
			mBusinessSendTv.setTextColor(getResources().getColor(R.color.theme_color));
			Global.shop.pei_type = 1;
			Global.pei_type = 2;
			break;	
		case R.id.choose_business_send:
			mBusinessSendTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_right));
			mPlatformTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_center));
			mUnlimitedTv.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_white_left));
			mBusinessSendTv.setTextColor(getResources().getColor(R.color.white));
			mPlatformTv.setTextColor(getResources().getColor(R.color.theme_color));
			mUnlimitedTv.setTextColor(getResources().getColor(R.color.theme_color));
			Global.shop.pei_type = 0;
			Global.pei_type = 3;
			break;	
		case R.id.drop_list_cancle:
			// Cancel clears type and title and sets Global.drop_cancel to "ok"; the delivery
			// selection already written to Global is left as it is.
			Global.shop.type = "";
			Global.shop.title = "";
			Global.drop_cancel = "ok";
			finish();
			overridePendingTransition(R.anim.fade_out, 0);
			break;
		case R.id.drop_list_sure:
			// Confirm only marks the type as "screen" and clears the title; the delivery choice
			// was already written when its button was pressed.
			Global.shop.type = "screen";
			Global.shop.title = "";
			finish();
			overridePendingTransition(R.anim.fade_out, 0);
			break;
		}
	}

}
