/*
 * Shows one shop's details (logo, name, average rating, minimum order, delivery time and fee,
 * notice, address, opening hours), loaded once from "shop/detail" when the view is built. It also
 * shows an offer list derived from the online-payment and first-order fields. A button lets a
 * logged-in user follow or unfollow the shop through "member/collect/add" and
 * "member/collect/cancel". The button's text is the only record of the follow state, and it
 * decides which of the two requests is sent. Logged-out users are sent to the login screen, and
 * tapping the address row opens the shop map; shop_id is the only value saved across recreation.
 */
package com.brivevel.waimai.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.waimai.R;
import com.brivevel.waimai.activity.LoginActivity;
import com.brivevel.waimai.activity.ShopMapActivity;
import com.brivevel.waimai.adapter.ShopDiscountAdapter;
import com.brivevel.waimai.model.AccountInfo;
import com.brivevel.waimai.model.DetailInfo;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.widget.ListViewForScrollView;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShopMerchantFragment extends Fragment implements View.OnClickListener {

	ScrollView scrollView;

	ImageView mPicIv;

	TextView mNameTv;

	RatingBar mEvaluationRb;

	Button mAttentionBtn;

	TextView mSendPriceTv;

	TextView mDeliveryTv;

	TextView mDistributionTv;

	TextView mNoticeTv;

	ListViewForScrollView mListView;

	TextView mMsgTv;

	LinearLayout mLocationLv;

	TextView mOpenTimeTv;

	/**
	 * Parallel to imags: entry i of imags is the icon shown beside text i; both are rebuilt on
	 * each detail reply.
	 */
	String[] infos;

	int[] imags;

	ShopDiscountAdapter discountAdapter;

	/**
	 * Starts as an empty DetailInfo and is replaced by the server's object when a detail reply
	 * succeeds.
	 */
	DetailInfo detail = new DetailInfo();
	
	int shop_id;

	/**
	 * The platform recreates the fragment through this form; onCreate takes shop_id back from the
	 * saved state.
	 */
	public ShopMerchantFragment() {
	}

	public ShopMerchantFragment(int shop_id) {
		this.shop_id = shop_id;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			shop_id = savedInstanceState.getInt("shop_id");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("shop_id", shop_id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_merchant, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		scrollView = (ScrollView) view.findViewById(R.id.scrollView);
		mPicIv = (ImageView) view.findViewById(R.id.merchant_pic);
		mNameTv = (TextView) view.findViewById(R.id.merchant_name);
		mEvaluationRb = (RatingBar) view.findViewById(R.id.evaluation_rb);
		mAttentionBtn = (Button) view.findViewById(R.id.merchant_attention);
		mSendPriceTv = (TextView) view.findViewById(R.id.merchant_send_price);
		mDeliveryTv = (TextView) view.findViewById(R.id.merchant_delivery);
		mDistributionTv = (TextView) view.findViewById(R.id.merchant_distribution);
		mNoticeTv = (TextView) view.findViewById(R.id.merchant_notice);
		mListView = (ListViewForScrollView) view.findViewById(R.id.merchant_listview);
		mMsgTv = (TextView) view.findViewById(R.id.merchant_msg);
		mLocationLv = (LinearLayout) view.findViewById(R.id.merchant_location_ll);
		mOpenTimeTv = (TextView) view.findViewById(R.id.merchant_opentime);
		
		scrollView.scrollTo(0, 0);

		mAttentionBtn.setOnClickListener(this);
		mLocationLv.setOnClickListener(this);
		
		requestMerchant();
	}

	/**
	 * Sends shop_id as a JSON string; the views are filled only on error code "0", and a failed
	 * request leaves them as inflated.
	 */
	private void requestMerchant() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("shop_id", shop_id);
			String str = obj.toString();
			ApiModule.apiService().requestNeedData("shop/detail", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str, new Callback<JHRepo>() {
				@Override
				public void success(JHRepo jhRepo, Response response) {
					// A reply after the page has gone is dropped.
					if (jhRepo.error.equals("0") && getActivity() != null) {
						detail = jhRepo.data.detail;

						// The logo field holds a file name that is appended to a fixed image base
						// path.
						Utils.displayImage("http://images.example/attachs/" + detail.logo,mPicIv);
						
						mNameTv.setText(detail.title);
						if (detail.comments == 0) {// 评论数为0
							mEvaluationRb.setRating(0);
						} else {
							// The average rating is the total score divided by the comment count;
							// the zero check above keeps this from dividing by zero.
							mEvaluationRb.setRating(detail.score / detail.comments);
						}

						mSendPriceTv.setText("¥" + detail.min_amount);
						mDeliveryTv.setText(detail.pei_time + "分钟");
						mDistributionTv.setText("¥" + detail.freight);
						mNoticeTv.setText(detail.info);
						mMsgTv.setText(getString(R.string.商家地址) + detail.addr);
						mOpenTimeTv.setText(getString(R.string.营业时间) + detail.yy_stime + "-" + detail.yy_ltime);

						if (detail.collect.equals("1")) {// 已经收藏
							// onClick later compares the button text with the 添加关注 label to choose
							// between add and cancel, so these labels double as the follow state.
							mAttentionBtn.setText(R.string.已经关注);
						} else {
							mAttentionBtn.setText(getString(R.string.添加关注));
						}
						
						// Built as label, amount, unit; for example, an amount of 5 yields the
						// 首次下单 text, then "5", then the 元 text.
						String first_amount = getString(R.string.首次下单) + detail.first_amount + getString(R.string.元);

						// The four blocks cover online_pay "1" or "0" crossed with first_amount
						// zero or non-zero. For example, online_pay 1 with first_amount 5 gives
						// two rows, first-order then online payment. Any other online_pay value
						// leaves infos and imags holding whatever they held before.
						if (TextUtils.equals(String.valueOf(detail.online_pay), "1") && detail.first_amount != 0) {//支持在线支付，并且有首单优惠
							infos = new String[] {
									first_amount
									, getString(R.string.商家支持在线支付)
								};
							imags = new int[] {
									R.mipmap.icon_first_order
									, R.mipmap.icon_pay_order
								};
						}
						if (TextUtils.equals(String.valueOf(detail.online_pay), "1") && detail.first_amount == 0) {
							infos = new String[] {
									getString(R.string.商家支持在线支付)
								};
							imags = new int[] {
									R.mipmap.icon_pay_order
								};
						}
						if (TextUtils.equals(String.valueOf(detail.online_pay), "0") && detail.first_amount != 0) {
							infos = new String[]{
									first_amount
								};
							imags = new int[]{
									R.mipmap.icon_first_order
								};
						}
						if (TextUtils.equals(String.valueOf(detail.online_pay), "0") && detail.first_amount == 0) {
							infos = new String[]{
								};
							imags = new int[] {
								};
						}
						
						// The adapter receives the offer texts, their matching icons, and the
						// separate youhui_title value.
						discountAdapter = new ShopDiscountAdapter(getActivity(),infos);
						discountAdapter.setImags(imags);
						discountAdapter.setYouhui(detail.youhui_title);
						mListView.setAdapter(discountAdapter);
					}
				}

				@Override
				public void failure(RetrofitError error) {

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.merchant_attention:
			// When the user is not logged in, only the login screen opens; no follow request is
			// made.
			if (AccountInfo.getInstance().isLogin()) {
				// The current button label picks the request: the 添加关注 label means not yet
				// followed, so add; any other label means cancel.
				if (mAttentionBtn.getText().equals(getString(R.string.添加关注))) {
					requestAddCollect();
				} else {
					requestCancleCollect();
				}
			} else {
				Intent i = new Intent(getActivity(), LoginActivity.class);
				startActivity(i);
			}
			break;
		case R.id.merchant_location_ll:
			Intent intent = new Intent();
			intent.setClass(getActivity(),ShopMapActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * On error code "0" the button goes back to 添加关注 so the next tap adds; other codes only show a
	 * toast, and a transport failure changes nothing on screen.
	 */
	private void requestCancleCollect() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("shop_id", shop_id);
			String str = obj.toString();
			ApiModule.apiService().requestNeedData("member/collect/cancel", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str, new Callback<JHRepo>() {
				@Override
				public void success(JHRepo jhRepo, Response response) {
					if (jhRepo.error.equals("0")) {

						mAttentionBtn.setText(getString(R.string.添加关注));
						Toast.makeText(getActivity(), getString(R.string.取消关注成功), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), getString(R.string.取消关注失败), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void failure(RetrofitError error) {

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On error code "0" the button switches to 已经关注 so the next tap cancels; other codes only show
	 * a toast, and a transport failure changes nothing on screen.
	 */
	private void requestAddCollect() {
		try {
			JSONObject obj = new JSONObject();
			obj.put("shop_id", shop_id);
			String str = obj.toString();
			ApiModule.apiService().requestNeedData("member/collect/add", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str, new Callback<JHRepo>() {
				@Override
				public void success(JHRepo jhRepo, Response response) {
					if (jhRepo.error.equals("0")) {
						mAttentionBtn.setText(R.string.已经关注);
						Toast.makeText(getActivity(), getString(R.string.关注成功), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getActivity(), getString(R.string.关注失败), Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void failure(RetrofitError error) {

				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
