/*
 * Runs the order confirmation screen. It reads the cart total, package fee and shop id from the
 * launching intent and turns the global cart into a product string. It then asks the server for
 * pre-order data (address, freight, first-order discount, red packet, spend-and-save tiers) and
 * works out the amount to pay. onResume picks up choices made on other screens through Global
 * flags, recomputes and clears each flag. onClick submits through createOrder, which on success
 * clears the global cart, drops the shop's cached entry and opens either the payment or the
 * order-details screen. The price fields and mYouHui are shared between the network callbacks and
 * onResume.
 */
package com.raldebex.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.CommonAdapter;
import com.raldebex.waimai.adapter.PaywayAdapter;
import com.raldebex.waimai.dialog.TimeDialog;
import com.raldebex.waimai.model.AddressDetail;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.model.DataInfos;
import com.raldebex.waimai.model.Discount;
import com.raldebex.waimai.model.HongBao;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.model.Order;
import com.raldebex.waimai.model.Storage;
import com.raldebex.waimai.model.StorageInfo;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;
import com.raldebex.waimai.widget.ListViewForScrollView;
import com.raldebex.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 立即付款订单详情
 */
public class ConfirmOrderActivity extends BaseActivity implements
		View.OnClickListener {

	private Button mFirmOrder;
	LinearLayout mFrightLl;
	TextView fresh;
	RelativeLayout no_network;
	LinearLayout mHongBaoLl;
	LinearLayout mAddressLl, mYouhuiLl, mFristLl, mPackagePriceLl;
	ListViewForScrollView mTipsLv, mPayWayLv, mOrderListLv;
	TextView mTotalPrice, mPayPrice, mHongBaoNum, mFirstTv, mTitleTv,
			mFrithTv, mPackagePriceTv;
	/**
	 * 返回button
	 */
	private ImageView mBackIv;
	TextView mShopNameTv;
	private String addr_id;

	PaywayAdapter paywayAdapter;
	CommonAdapter mListAdapter;
	CommonAdapter mTipAdapter;
	Storage storage;
	/**
	 * Index 0 holds the delivery-time label and index 1 the note label, both shown by mTipAdapter;
	 * onClick sends pei_time "0" only while tips[0] still equals the 尽快送达 string.
	 */
	String[] tips = new String[2];
	TextView mAddressTv;
	Double lat, lng, myRange;
	/**
	 * price starts as the cart total from the intent and has the first-order discount subtracted
	 * in requestPreinfo, so later readers see the net value.
	 */
	float packagePrice, price, hongbaoPrice, discountPrice = 0;
	/** 红包 **/
	List<Data> items = new ArrayList<Data>();
	/**
	 * hongbao_id stays 0 until a red packet is picked and is sent as is in createOrder; number
	 * counts the red packets whose min_amount price reaches in requestHongbao.
	 */
	int hongbao_id, shop_id, number = 0;
	LinearLayout mTopLl, mBottomLl;

	/******************** 优惠 *******************/
	/** 优惠额度 **/
	float youHui, frightPrice, payPrice, mFill = 0;
	String haobaoNUm;
	TextView mYouhuiTv, mDicoutDescTv;
	public int storage_pos;
	DataInfos data;
	private String note;
	private List<Order> shopCarList;
	private int mShopID;
	private String mProducts;
	/**
	 * Replaced by the order_youhui list from requestPreinfo and scanned again in onResume when a
	 * red packet changes.
	 */
	List<Discount> mYouHui = new ArrayList<Discount>();
	public boolean isExist;
	/**
	 * Starts empty and is appended to by obtainOrderInfo, so that method builds a correct string
	 * only on its first call.
	 */
	private String products = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		tips[0] = getString(R.string.Title_尽快送达);
		tips[1] = getString(R.string.Title_添加备注);
		setContentView(R.layout.activity_confirm_order);

		mBackIv = (ImageView) findViewById(R.id.title_back);
		mShopNameTv = (TextView) findViewById(R.id.title_shop_name);
		mTipsLv = (ListViewForScrollView) findViewById(R.id.order_tip);
		mPayWayLv = (ListViewForScrollView) findViewById(R.id.order_pay_way);
		mOrderListLv = (ListViewForScrollView) findViewById(R.id.order_orderlist);
		mHongBaoNum = (TextView) findViewById(R.id.common_number);
		mPayPrice = (TextView) findViewById(R.id.order_pay_price);
		mHongBaoLl = (LinearLayout) findViewById(R.id.order_hongbao);
		mTitleTv = (TextView) findViewById(R.id.title);
		mAddressTv = (TextView) findViewById(R.id.address);
		mAddressLl = (LinearLayout) findViewById(R.id.confirm_order_address);
		mFrightLl = (LinearLayout) findViewById(R.id.ll_fright);
		mPackagePriceLl = (LinearLayout) findViewById(R.id.ll_packageprice);
		mFristLl = (LinearLayout) findViewById(R.id.ll_first);
		mYouhuiLl = (LinearLayout) findViewById(R.id.ll_youhui);
		mDicoutDescTv = (TextView) findViewById(R.id.tv_discount_desc);
		mYouhuiTv = (TextView) findViewById(R.id.tv_youhui);
		mFirstTv = (TextView) findViewById(R.id.tv_first);
		mFrithTv = (TextView) findViewById(R.id.tv_fright);
		mPackagePriceTv = (TextView) findViewById(R.id.tv_packageprice);
		mFirmOrder = (Button) findViewById(R.id.btn_firm_order);
		no_network = (RelativeLayout) findViewById(R.id.no_network);
		mBottomLl = (LinearLayout) findViewById(R.id.bottom);
		mTopLl = (LinearLayout) findViewById(R.id.top);
		fresh = (TextView) findViewById(R.id.fresh);
		fresh.setOnClickListener(this);
		no_network.setVisibility(View.GONE);
		
		// onClick treats -1 as no payment way chosen and shows a toast instead of submitting.
		Global.position = -1;

		mBackIv.setOnClickListener(this);
		mShopNameTv.setText(Global.shopName);
		// 获取总价格
		Intent i = getIntent();

		// getExtras() must not be null here, or onCreate throws; a missing key yields 0.
		price = i.getExtras().getFloat("totalprice");
		// 获取打包费
		packagePrice = i.getExtras().getFloat("package_price");
		Log.e("+++price+++", price+"");
		shop_id = i.getExtras().getInt("shop_id");
		// 获取经纬度
		lat = Global.mylat;
		lng = Global.mylng;
		// 送达时间与备注
		mTipAdapter = new CommonAdapter(this, 1);
		mTipAdapter.setTips(tips);
		mTipsLv.setAdapter(mTipAdapter);

		
		// Must run before the list adapter is set up; it reads Global.mShopCarList and throws if
		// that list is empty.
		mProducts = obtainOrderInfo();
		mListAdapter = new CommonAdapter(this, 2);
		mListAdapter.setShopCarList(Global.mShopCarList);
		mOrderListLv.setAdapter(mListAdapter);

		// 提交订单
		mFirmOrder.setOnClickListener(this);
		// 红包点击
		mHongBaoLl.setOnClickListener(this);
		// 重新选择地址点击
		mAddressLl.setOnClickListener(this);

		if (packagePrice > 0) {
			mPackagePriceLl.setVisibility(View.VISIBLE);
			mPackagePriceTv.setText("¥" + packagePrice);
		} else {
			mPackagePriceLl.setVisibility(View.GONE);
		}
		// payPrice is still 0 at this point, so the value is price plus Global.fright minus
		// Global.first_amount.
		requstPrice = price + payPrice + Global.fright -Global.first_amount;
		requestPreinfo(requstPrice);

		// Without a network the content is hidden and the retry view is shown; its fresh button
		// reloads in onClick.
		if (!Utils.isHasNet(this)) {
			no_network.setVisibility(View.VISIBLE);
			mTopLl.setVisibility(View.GONE);
			mBottomLl.setVisibility(View.GONE);
		}

		mTipsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 edits the delivery time in a dialog; any other row opens NoteActivity,
				// whose note comes back through Global.isBack and Global.note in onResume.
				if (position == 0) {
					TimeDialog timeDialog = new TimeDialog(
							ConfirmOrderActivity.this,
							R.style.DialogTheme,
							new TimeDialog.OnSelecteTimeDialogListener() {

								@Override
								public void selecteTimes(String time) {
									tips[0] = time;
									mTipAdapter.setTips(tips);
									mTipAdapter.notifyDataSetChanged();
								}
							});
					timeDialog.show();
				} else {
			        Intent intent = new Intent(ConfirmOrderActivity.this, NoteActivity.class);
			        startActivity(intent);
				}

			}
		});
		
	}
	float requstPrice;

	private void requestPreinfo(final float total) {

		JSONObject obj = new JSONObject();
		try {
			obj.put("shop_id", shop_id);
			// The amount sent is the price field, not the total argument.
			obj.put("amount", price);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = obj.toString();
		ApiModule.apiService().requestNeedData("order/preinfo",
				Global.CUSTOM, Global.ANDROID, "1.0",
				Global.token, Global.city_id, str, new Callback<JHRepo>() {
					@Override
					public void success(JHRepo jhRepo, Response response) {
						// The cookie string is captured only from the first response that arrives
						// while cookieStore is still null.
						if (WaiMaiApplication.cookieStore == null) {
							WaiMaiApplication.cookieStore = Utils
									.getCookieString(response);
						}
						ProgressHUD.dismiss();
						// A non-"0" error shows the server message and stops, leaving every price
						// row untouched.
						if (!jhRepo.error.equals("0")) {
							ProgressHUD.showErrorMessage(ConfirmOrderActivity.this,
									jhRepo.message);
							return;
						}
						AddressDetail addressDetail = new AddressDetail();
						addressDetail = jhRepo.data.addr_detail;
						HongBao hongbao = new HongBao();
						hongbao = jhRepo.data.hongbao;
						mYouHui = jhRepo.data.order_youhui;
						haobaoNUm = jhRepo.data.hongbao_count;
						
						if (!Utils.isEmpty(addressDetail.addr)) {
							mAddressTv.setVisibility(View.VISIBLE);
							mAddressTv.setVisibility(View.VISIBLE);
							mTitleTv.setText(addressDetail.contact + " "
									+ addressDetail.mobile);
							addr_id = addressDetail.addr_id;
							mAddressTv.setText(addressDetail.addr);
						} else {
							mTitleTv.setText(R.string.没有选择收货地址);
							mAddressTv.setVisibility(View.GONE);
						}
						if (jhRepo.error.equals("0")) {
							// 判断显示运费
							if (jhRepo.data.freight > 0) {
								mFrightLl.setVisibility(View.VISIBLE);
								frightPrice = jhRepo.data.freight;
								mFrithTv.setText("¥" + frightPrice);
							} else {
								mFrightLl.setVisibility(View.GONE);
							}
						}
						
						// A non-zero first-order discount is subtracted from price here, and
						// RedpaperActivity and js_price later receive that reduced value.
						if (jhRepo.data.first_youhui.equals("0")) {
							Global.first_youhui = "0";
							mFristLl.setVisibility(View.GONE);
						} else {
							mFristLl.setVisibility(View.VISIBLE);
							mFirstTv.setText("-¥" + jhRepo.data.first_youhui);
							Global.first_youhui = jhRepo.data.first_youhui;
							price -= Float.parseFloat(jhRepo.data.first_youhui);
							
						}
							paywayAdapter = new PaywayAdapter(ConfirmOrderActivity.this,
									new PaywayAdapter.OnOrderListener() {
										@Override
										public void orderTips(int position) {
											if (position == 0) {
												// Payment row 0 shows the red packet row only when
												// the server count is not "0"; any other row hides
												// it.
												if (!haobaoNUm.equals("0")) {
													mHongBaoLl.setVisibility(View.VISIBLE);
												}
											} else {
												mHongBaoLl.setVisibility(View.GONE);
											}
										}
									});
							// With red packets available, amount and hongbao_id are parsed from
							// the server strings; non-numeric text throws NumberFormatException.
							if (jhRepo.data.hongbao_count.equals("0")) {
								paywayAdapter.setRedbag(""
										+ jhRepo.data.hongbao_count);
								mHongBaoLl.setVisibility(View.GONE);
							} else {
								mHongBaoLl.setVisibility(View.VISIBLE);
								paywayAdapter.setRedbag(getString(R.string.Title_红包可用, haobaoNUm));
								hongbaoPrice = Float.parseFloat(hongbao.amount);
								hongbao_id = Integer.parseInt(hongbao.hongbao_id);
								mHongBaoNum.setText("-¥" + hongbaoPrice);
								
							}
							mPayWayLv.setAdapter(paywayAdapter);
						// Example: price 30 after the first discount, package 2, freight 5 and red
						// packet 3 give 30 + 2 + 5 - 3 = 34.
						discountPrice = price + packagePrice + frightPrice - hongbaoPrice;
						// Each tier whose order_amount is strictly below discountPrice overwrites
						// the match, so the last qualifying tier in list order wins. With tiers
						// (20,3) and (30,5) and a total of 34, both qualify, (30,5) ends up chosen
						// and 34 - 5 = 29 is paid. A total of exactly 30 would take only (20,3).
						if (mYouHui.size() > 0) {
							for (int i = 0; i < mYouHui.size(); i++) {
								// 比较每个满减和当前实际支付金额大小：后一个大于前面则继续比较
								if (discountPrice > mYouHui.get(i).order_amount) {
									mFill = mYouHui.get(i).order_amount;
									youHui = mYouHui.get(i).youhui_amount;
								}
							}
						}
						if (youHui > 0) {
							mYouhuiLl.setVisibility(View.VISIBLE);
							mDicoutDescTv.setText(getString(R.string.满) + mFill);
							mYouhuiTv.setText("-¥" + youHui);
						} else {
							mYouhuiLl.setVisibility(View.GONE);
						}
						payPrice = discountPrice - youHui;
						mPayPrice.setText("¥" + payPrice);
						
					}

					@Override
					public void failure(RetrofitError error) {
						Toast.makeText(getContext(), error + getString(R.string.失败),
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	// 地址
	private void requestAddress() {
		// Loads the saved addresses and shows the one closest to Global.mylat and Global.mylng.
		ApiModule.apiService().requestData("member/addr", Global.CUSTOM,
				Global.ANDROID, "1.0", Global.token,
				Global.city_id, new Callback<JHRepo>() {
					@Override
					public void success(JHRepo jhRepo, Response response) {
						if (WaiMaiApplication.cookieStore == null) {
							WaiMaiApplication.cookieStore = Utils
									.getCookieString(response);
						}
						ProgressHUD.dismiss();
						if (jhRepo.error.equals("0")) {
							items = jhRepo.data.items;
							Data ds = null;
							if (items.size() > 0) {
								List<Double> mylist = new ArrayList<Double>();
								for (int i = 0; i < items.size(); i++) {
									Data data = items.get(i);
									// Double.parseDouble throws if an address has a missing or
									// non-numeric lat or lng.
									myRange = Utils.getDistance(
											Double.parseDouble(data.lat),
											Double.parseDouble(data.lng), lat,
											lng);
									mylist.add(myRange);

									// The minimum is taken over the distances seen so far, so ds
									// moves only when the current address is the nearest yet. For
									// distances 5, 3, 4 it picks index 0, then index 1, then keeps
									// index 1; on a tie the later address wins.
									double minRage = Collections.min(mylist);
									if (myRange == minRage) {
										ds = data;
									}
								}
								mAddressTv.setVisibility(View.VISIBLE);
								mTitleTv.setText(ds.contact + " "
										+ ds.mobile);
								addr_id = ds.addr_id;
								mAddressTv.setText(ds.addr);
							} else {
								mTitleTv.setText(getString(R.string.没有选择收货地址));
								mAddressTv.setVisibility(View.GONE);
							}
						} else {
							ProgressHUD.showErrorMessage(
									ConfirmOrderActivity.this,
									getString(R.string.数据获取失败));
						}
					}

					// A failure changes nothing on screen.
					@Override
					public void failure(RetrofitError error) {

					}
				});
	}

	// 红包
	private void requestHongbao() {
		ProgressHUD.showLoadingMessage(this, getString(R.string.加载数据), false);
		JSONObject obj = new JSONObject();
		try {
			// The type and status filters are sent exactly as given.
			obj.put("type", "0");
			obj.put("status", "1");
			String str = obj.toString();
			ApiModule.apiService().requestNeedData("member/hongbao",
					Global.CUSTOM, Global.ANDROID, "1.0",
					Global.token, Global.city_id, str, new Callback<JHRepo>() {
						@Override
						public void success(JHRepo jhRepo, Response response) {
							String msg = jhRepo.error;
							ProgressHUD.dismiss();
							if (msg.equals("0")) {
								items = jhRepo.data.items;
								// Counts every packet that price reaches and keeps the largest
								// such amount. Because the test starts from the current
								// hongbaoPrice, a smaller packet never replaces the current one,
								// and equal amounts go to the later packet.
								for (int i = 0; i < items.size(); i++) {
									if (price >= items.get(i).min_amount) {
										number++;
										if (hongbaoPrice <= items.get(i).amount) {
											hongbaoPrice = items.get(i).amount;
											hongbao_id = items.get(i).hongbao_id;
										}
									}
								}
								Log.e("+++price11+++", price+"");
								paywayAdapter = new PaywayAdapter(
										ConfirmOrderActivity.this,
										new PaywayAdapter.OnOrderListener() {
											@Override
											public void orderTips(int position) {
												if (position == 0) {
													mHongBaoLl
															.setVisibility(View.VISIBLE);
												} else {
													mHongBaoLl
															.setVisibility(View.GONE);
												}
											}
										});
								if (number == 0) {
									paywayAdapter
											.setRedbag("" + number);
								} else {
									// The label uses the server count haobaoNUm from
									// requestPreinfo, not the local number.
									paywayAdapter.setRedbag(getString(R.string.Title_红包可用, haobaoNUm));
								}

								mPayWayLv.setAdapter(paywayAdapter);

								if (mTotalPrice != null) {
									mTotalPrice.setText("¥"
											+ (price - hongbaoPrice));
								}
								// The amount shown here is price minus the red packet alone, while
								// requestPreinfo also adds package fee and freight and subtracts
								// the tier discount.
								mPayPrice.setText("¥"
										+ (price - hongbaoPrice));
								mHongBaoNum.setText("-¥" + hongbaoPrice);
							} else {
								ProgressHUD.showErrorMessage(
										ConfirmOrderActivity.this,
										jhRepo.message);
							}
						}

						@Override
						public void failure(RetrofitError error) {
							ProgressHUD.dismiss();
							// A failed request switches to the retry view, like the no-network
							// case in onCreate.
							no_network.setVisibility(View.VISIBLE);
							mTopLl.setVisibility(View.GONE);
							mBottomLl.setVisibility(View.GONE);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 计算点了红包之后返回支付的钱数(用总价price减去红包金额)
		if (Global.isHongBao) {
			mHongBaoNum.setText("-¥" + Global.amount);
			hongbaoPrice = Global.amount;
			hongbao_id = Global.hongbao_id;
			discountPrice = price + packagePrice + frightPrice - hongbaoPrice;
			// Reset so that a tier from the previous total does not linger when no tier qualifies
			// now.
			youHui = 0;
			mFill = 0;
			if (mYouHui.size() > 0) {
				for (int i = 0; i < mYouHui.size(); i++) {
					// 比较每个满减和当前实际支付金额大小：后一个大于前面则继续比较
					if (discountPrice > mYouHui.get(i).order_amount) {
						mFill = mYouHui.get(i).order_amount;
						youHui = mYouHui.get(i).youhui_amount;
					}
				}
			}
			if (youHui > 0) {
				mYouhuiLl.setVisibility(View.VISIBLE);
				mDicoutDescTv.setText("¥" + mFill);
				mYouhuiTv.setText("-¥" + youHui);
			} else {
				mYouhuiLl.setVisibility(View.GONE);
			}
			payPrice = discountPrice - youHui;
			mPayPrice.setText("¥" + payPrice);
			
			// Cleared so the recompute runs once per selection, not on every resume.
			Global.isHongBao = false;
		}

		if (Global.isAddress) {
			mAddressTv.setVisibility(View.VISIBLE);
			mTitleTv.setText(Global.chooseAddress.contact + " "
					+ Global.chooseAddress.mobile);

			// Unlike the server address, the chosen address text has the house field appended.
			mAddressTv.setText(Global.chooseAddress.addr + Global.chooseAddress.house);

			addr_id = Global.chooseAddress.addr_id;

			// Clearing both fields keeps a later resume from reapplying an old choice.
			Global.chooseAddress = null;
			Global.isAddress = false;
		}

		if (Global.isBack) {
			// Only the note row is replaced; the delivery time in tips[0] is kept.
			tips[1] = Global.note;
			mTipAdapter.setTips(tips);
			mTipAdapter.notifyDataSetChanged();
			Global.isBack = false;
		}
	}

	@Override
	public void onClick(View v) {
		int onlinePay = 0;
		switch (v.getId()) {
		case R.id.btn_firm_order:

			// An empty Global.note is sent as "" rather than as its raw value.
			if (Utils.isEmpty(Global.note)) {
				note = "";
			}else {
				note = Global.note;
			}
			
			if (Global.position == -1) {
				Toast.makeText(this, R.string.选择付款方式, Toast.LENGTH_SHORT).show();
			}else {
				// Row 1 maps to cash on delivery (0) and row 0 to online pay (1), matching
				// createOrder's onlinePay values; any other row leaves 0.
				if (Global.position == 1) {
					onlinePay = 0;
				}else if (Global.position == 0) {
					onlinePay = 1;
				}
				
				String peiTime;
				// The as-soon-as-possible label is sent as "0"; any time chosen in TimeDialog is
				// sent as its text.
				if (tips[0].equals(getString(R.string.尽快送达))) {
					peiTime = "0";
				}else {
					peiTime = tips[0];
							
				}
				createOrder(shop_id, addr_id, mProducts, peiTime,
						onlinePay, hongbao_id, note);
			}
			break;
		case R.id.confirm_order_address:// 选择地址
			Intent i = new Intent(this, AddressActivity.class);
			i.putExtra("type", "order");
			startActivity(i);
			break;
		case R.id.order_hongbao:
				// 跳转到优惠券界面
				Intent intent = new Intent(this, RedpaperActivity.class);
				intent.putExtra("type", "order");
				// The price passed on is net of the first-order discount but still includes no
				// package fee or freight.
				intent.putExtra("price", price);
				intent.putExtra("hongbao_id", hongbao_id);
				startActivity(intent);
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.fresh:
			// The retry reloads red packets and addresses through requestHongbao and
			// requestAddress, not requestPreinfo.
			if (Utils.isHasNet(this)) {
				requestHongbao();
				requestAddress();
				no_network.setVisibility(View.GONE);
				mTopLl.setVisibility(View.VISIBLE);
				mBottomLl.setVisibility(View.VISIBLE);
			} else {
				ProgressHUD.showErrorMessage(this,getString(R.string.error_network));
			}
		}
	}

	private void getLogin() {
		Intent i = new Intent(this, LoginActivity.class);
		startActivity(i);
	}

	/**
	 * 创建订单
	 * 
	 * @param shopID
	 * @param addrID
	 * @param products
	 * @param peiTime
	 * @param onlinePay 1:在线支付, 0:货到付款
	 * @param hongbaoID
	 * @param note
	 */
	private void createOrder(int shopID, String addrID, String products,
			String peiTime, final int onlinePay, int hongbaoID, String note) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("shop_id", shopID);
			obj.put("addr_id", addrID);
			obj.put("products", products);
			obj.put("pei_time", peiTime);
			obj.put("online_pay", onlinePay);
			obj.put("hongbao_id", hongbaoID);
			obj.put("note", note);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = obj.toString();
		Log.e("+++data+++", str);
		ApiModule.apiService().requestNeedData("order/create", Global.CUSTOM,
				Global.ANDROID, "1.0", Global.token,
				Global.city_id, str, new Callback<JHRepo>() {
					@Override
					public void success(JHRepo jhRepo, Response response) {
						if (jhRepo.error.equals("0")) {
							Toast.makeText(ConfirmOrderActivity.this,R.string.创建订单成功,
									Toast.LENGTH_LONG).show();
							// A successful order resets the global cart count and totals and
							// zeroes every product count in Global.list, so shop screens show an
							// empty cart.
							Global.mShopCarList.clear();
							Global.number = 0;
							Global.totalprice = 0;
							Global.packageprice = 0;
							for (int m = 0; m < Global.list.size(); m++) {
								for (int j = 0; j < Global.list.get(m).orderList.size(); j++) {
									if (Global.list.get(m).orderList.get(j).number != 0) {
										Global.list.get(m).orderList.get(j).number = 0;
									}
								}
							}
							data = jhRepo.data;
							// When a stored account exists, the first cache entry for this shop_id
							// is removed and the account is saved again.
							if (StorageInfo.getInstance().isExist()) {
								storage = StorageInfo.getInstance()
										.loadAccount();
								for (int i = 0; i < storage.shopCache.size(); i++) {
									if (shop_id == storage.shopCache.get(i).shop_id) {
										storage_pos = i;
										storage.shopCache
												.remove(storage_pos);
										StorageInfo.getInstance().saveAccount(
												storage);
										break;
									}
								}
							}
							Intent i = new Intent();
							// Online pay goes to OrderPayActivity with js_price set to price; cash
							// on delivery goes to OrderDetailsActivity. finish() removes this
							// screen so Back does not return to a submitted order.
							if (onlinePay==1) {//在线支付的
								i.setClass(ConfirmOrderActivity.this,
										OrderPayActivity.class);
								i.putExtra("payType", "1");
								i.putExtra("js_price", "" + price);
							} else {//货到付款
								i.putExtra("payType", "0");
								i.setClass(ConfirmOrderActivity.this,
										OrderDetailsActivity.class);
							}
							i.putExtra("order_id", "" + data.order_id);
							startActivity(i);
							finish();
						} else {
							// On a server error the message is shown and the cart stays intact, so
							// the order can be resubmitted.
							Toast.makeText(ConfirmOrderActivity.this, jhRepo.message,
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Log.e("++++RetrofitError+++", error + "");
						Toast.makeText(ConfirmOrderActivity.this, error + getString(R.string.失败),
								Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * 获取订单传递的数据
	 * 
	 * @return 产品ID:数量,产品ID:数量...
	 */
	private String obtainOrderInfo() {

		// Builds "product_id:number" pairs joined by commas. For items (12,2) and (15,1) the
		// result is "12:2,15:1". A null list returns null, and an empty one throws at get(0).
		shopCarList = Global.mShopCarList;
		String product = null;
		if (shopCarList != null) {
			// mShopID takes the shop of the first cart item.
			mShopID = shopCarList.get(0).shop_id;
			for (int i = 0; i < shopCarList.size(); i++) {
				if (i < shopCarList.size() - 1) {
					products = products + shopCarList.get(i).product_id + ":"
							+ shopCarList.get(i).number + ",";
				} else {
					products = products + shopCarList.get(i).product_id + ":"
							+ shopCarList.get(i).number;
				}

			}
			product = products.toString();
		}

		return product;
	}
}
