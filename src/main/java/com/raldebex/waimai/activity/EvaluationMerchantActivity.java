/*
 * Lets the user review a merchant for an order: two rating bars, a text box, a delivery-time
 * picker and up to four photos are collected into fields, then sent together in one multipart post
 * when the submit button is tapped. onCreate reads the order and shop details from the launching
 * intent before initView builds the time table and wires the listeners. Ratings, the chosen
 * delivery minutes and the picked photo paths wait in fields until request reads them. The follow
 * button separately adds or cancels a shop collection on the server, using the button's own label
 * as the current state.
 */
package com.raldebex.waimai.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.adapter.SelectedPhotoAdapter;
import com.raldebex.waimai.dialog.PayDialog;
import com.raldebex.waimai.model.AccountInfo;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.model.UploadResponse;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.PhotoPickerIntent;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.widget.FullyGridLayoutManager;
import com.raldebex.waimai.widget.ProgressHUD;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 商家评价
 */
public class EvaluationMerchantActivity extends BaseActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener,SelectedPhotoAdapter.OnPhotoItemClickListener {
	public static final int PHOTOZOOM = 0; // 相册/拍照
	public static final int PHOTOTAKE = 1; // 相册/拍照
	public static final int IMAGE_COMPLETE = 2; // 结果
	public static final int CROPREQCODE = 3; // 裁剪

	private TextView mTitle;
	private ImageView mBack;
	private ImageView mPicIv;
	private TextView albums, photograph;
	private TextView mNameTv;
	private TextView mJifenTv;
	private RatingBar mTaste;
	private RatingBar mService;
	private EditText mEvaluationET;
	private String mEvluationgContent;
	private PopupWindow popWindow;
	private float mServicePoint;
	private float mTastePoint;
	private Button mAttention;
	private LinearLayout mSendTime;
	private TextView mPopTitle;
	private String photoSaveName;
	private String photoSavePath;
	private String path;
	String jifen;//积分数
	String logo;//公司logo
	String title;//公司名称
	String order_id;//订单id
	String shop_id;//公司id
	String pei_time;//配送时间(分钟)
	String sendTime;//(配送时间)分钟
	String[] split;
	private TextView mPayTimetv;
	private Button button;
	private LayoutInflater layoutInflater;
	private SelectedPhotoAdapter mPhotoAdapter;
	/**
	 * Nineteen display labels for the delivery-time picker, filled in initView; index 18 is the
	 * open-ended last choice.
	 */
	String[] payTime = new String[19];
	public static final int REQUEST_PHOTO_PICKER_CODE = 1;
	public static final int REQUEST_FRIEND_PICKER_CODE = 2;
	private StringBuffer mPhotoStringBuffer;//图片的本地路径
	/**
	 * Maps each payTime label to the minutes string that is sent as pei_time.
	 */
	private HashMap<String, String> hashMap = new HashMap<>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation_merchant);
		Intent intent = this.getIntent();
		// getExtras() is used without a check, so the launching intent must carry an extras
		// bundle; a missing key only leaves its field null.
		order_id = intent.getExtras().getString("order_id");
		jifen = intent.getExtras().getString("jifen");
		logo = intent.getExtras().getString("logo");
		title = intent.getExtras().getString("title");
		shop_id = intent.getExtras().getString("shop_id");
		initView();

	}

	private void initView() {
		payTime[0] = getString(R.string.Title_10分钟);
		payTime[1] = getString(R.string.Title_20分钟);
		payTime[2] = getString(R.string.Title_30分钟);
		payTime[3] = getString(R.string.Title_40分钟);
		payTime[4] = getString(R.string.Title_50分钟);
		payTime[5] = getString(R.string.Title_1小时);
		payTime[6] = getString(R.string.Title_1小时10分钟);
		payTime[7] = getString(R.string.Title_1小时20分钟);
		payTime[8] = getString(R.string.Title_1小时30分钟);
		payTime[9] = getString(R.string.Title_1小时40分钟);
		payTime[10] = getString(R.string.Title_1小时50分钟);
		payTime[11] = getString(R.string.Title_2小时);
		payTime[12] = getString(R.string.Title_2小时10分钟);
		payTime[13] = getString(R.string.Title_2小时20分钟);
		payTime[14] = getString(R.string.Title_2小时30分钟);
		payTime[15] = getString(R.string.Title_2小时40分钟);
		payTime[16] = getString(R.string.Title_2小时50分钟);
		payTime[17] = getString(R.string.Title_3小时);
		payTime[18] = getString(R.string.Title_3小时以上);
		// Labels 0 to 17 map to (i+1)*10 minutes, so index 5 gives "60" and index 17 gives "180";
		// the last label gets (18-1)*10+10+1 = 181, one past the largest fixed step.
		for (int i = 0; i < payTime.length; i++) {
			if (i<payTime.length-1) {
				hashMap.put(payTime[i], i*10+10+"");
			}else {
				hashMap.put(payTime[i],(i-1) * 10 + 10 +1+"");
			}
		}

		mNameTv = (TextView) findViewById(R.id.merchant_name);
		mPicIv = (ImageView) findViewById(R.id.merchant_pic);
		mJifenTv = (TextView) findViewById(R.id.jifen);
		mSendTime = (LinearLayout) findViewById(R.id.ll_send_time);
		mBack = (ImageView) findViewById(R.id.title_back);
		mTitle = (TextView) findViewById(R.id.title_name);
		mTaste = (RatingBar) findViewById(R.id.rating_bar_taste);
		mService = (RatingBar) findViewById(R.id.rating_bar_service);
		mTitle.setText(R.string.评论商家);
		mJifenTv.setText(getString(R.string.Title_获得积分,jifen));
		mNameTv.setText(title);
		mEvaluationET = (EditText) findViewById(R.id.envaluate_edit);
		mPayTimetv = (TextView) findViewById(R.id.tv_send_time);
		mAttention = (Button) findViewById(R.id.bt_merchant_attention);
		mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		mRecyclerView.setLayoutManager(new FullyGridLayoutManager(this, 4));

		// The adapter is given selectedPhotos itself, so onActivityResult must change that same
		// list instance and then notify the adapter.
		mPhotoAdapter=new SelectedPhotoAdapter(this, selectedPhotos);
		mPhotoAdapter.setOnPhotoItemClickListener(this);
		mRecyclerView.setAdapter(mPhotoAdapter);
		//图片从网络上获取
		Utils.displayImage("http://www.shop.example/attachs/" + logo, mPicIv);

		mBack.setOnClickListener(this);
		mSendTime.setOnClickListener(this);
		mService.setOnRatingBarChangeListener(this);
		mTaste.setOnRatingBarChangeListener(this);
		mAttention.setOnClickListener(this);

		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);
	}

	/**
	 * Paths shown in the photo grid; refilled from photos each time the picker returns.
	 */
	private ArrayList<String> selectedPhotos = new ArrayList<>();
	RecyclerView mRecyclerView;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker returns the whole chosen set, so the grid list is cleared and refilled rather
		// than appended to; a result without data keeps the earlier photos value.
		if (resultCode == RESULT_OK && requestCode == REQUEST_PHOTO_PICKER_CODE) {
			if (data != null) {
				photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
			}
			selectedPhotos.clear();
			if (photos != null) {
				selectedPhotos.addAll(photos);
			}
			mPhotoAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Paths uploaded by request as file0, file1 and so on; null until the picker has returned at
	 * least once.
	 */
	List<String> photos = null;

	/**
	 * 发布(获取的字符串)
	 *
	 * @return
	 */
	public String getEvluationContent() {
		// Returns the trimmed text, replaced by "" whenever Utils.isEmpty reports it empty.
		String content = mEvaluationET.getText().toString().trim();
		if (Utils.isEmpty(content)) {
			content = "";
		}
		return content;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.button:
				//发表评论，未选择送达时间时默认10分钟
				if (pei_time == null) {
					pei_time="10";
				}
				request("shop/comment/create");
				break;
			case R.id.bt_merchant_attention:
				//商家关注或取消
				if (AccountInfo.getInstance().isLogin()) {
					// Whether to add or cancel is decided only by the button's current label,
					// which the success callbacks flip.
					if (mAttention.getText().equals(getString(R.string.添加关注))) {
						requestAddCollect();
					} else {
						requestCancleCollect();
					}
				} else {
					// Without a login no request is made; the user is sent to LoginActivity
					// instead.
					Intent login = new Intent(this, LoginActivity.class);
					startActivity(login);
				}

				break;
			case R.id.ll_send_time:
				//送达时间(pei_time)
				PayDialog timeDialog = new PayDialog(this, R.style.DialogTheme, new PayDialog.OnSelecteTimeDialogListener() {
					@Override
					public void selecteTimes(String timeText) {
						mPayTimetv.setText(timeText+getString(R.string.送达));
						// The last label is fixed at "181"; any other label takes its map value,
						// which is null if the dialog returns text not in payTime, so the submit
						// handler's "10" default applies.
						if (timeText.equals(payTime[18])){
							pei_time="181";
						}else {
							String words=timeText;
							split = words.split("分");
							for(int i=0;i<split.length;i++)
							{
								pei_time=hashMap.get(timeText);
							}
						}
						sendTime = hashMap.get(timeText);
					}
				});
				timeDialog.show();
				break;
			case R.id.title_back:
				finish();
				break;
		}
	}

	/**
	 * 发表评论
	 *
	 * @param api
	 */
	private void request(String api) {
		RequestParams params = new RequestParams(this);
		// The review fields go into one JSON "data" part while client, city, token and API name
		// travel as separate form fields; scores are the raw RatingBar floats and stay 0.0 if a
		// bar was never touched.
		JSONObject object=new JSONObject();
		try {
			object.put("order_id", order_id);
			object.put("score_fuwu", mServicePoint);
			object.put("score_kouwei", mTastePoint);
			object.put("content", getEvluationContent());
			object.put("pei_time", pei_time);

		} catch (JSONException e) {
				e.printStackTrace();
		}
		String data=object.toString();
		params.put("CLIENT_VAR", "1.0");
		params.put("CITY_ID", Global.city_id);
		params.put("CLIENT_API", Global.CUSTOM);
		params.put("TOKEN", Global.token);
		params.put("CLIENT_OS", Global.ANDROID);
		params.put("API", api);

		/**
		 * 提交多张图片
		 */
		if (photos != null) {
			for (int i = 0; i < photos.size(); i++) {
				params.put("file" + i, new File(photos.get(i)));
			}
		}
		params.put("data",data);
		// The non-cancelable HUD stays up until onSuccess or onFailure dismisses it.
		ProgressHUD.showLoadingMessage(this, getString(R.string.正在评论), false);
		HttpRequest.post("http://www.shop.example/api.php", params, new BaseHttpRequestCallback<UploadResponse>() {
			@Override
			public void onSuccess(UploadResponse userLoginResponse) {
				super.onSuccess(userLoginResponse);
				ProgressHUD.dismiss();
				// Only error "0" is a saved review; otherwise the page stays open to try again.
				if ("0".equals(userLoginResponse.error)) {
					Toast.makeText(getBaseContext(), R.string.评论成功, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(getBaseContext(), R.string.评论失败, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
				ProgressHUD.dismiss();
				// A transport failure leaves the page open with everything entered still in place.
				Toast.makeText(getBaseContext(), R.string.评论失败, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onProgress(int progress, long networkSpeed, boolean done) {
			}
		});
	}

	/**
	 * 评分监听
	 *
	 * @param ratingBar
	 * @param rating
	 * @param fromUser
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// Ratings are only stored here; nothing is sent until the submit button is tapped.
		switch (ratingBar.getId()) {
			case R.id.rating_bar_service:
                // 服务评级
				mServicePoint = rating;
				break;
			case R.id.rating_bar_taste:
				//味道评级
				mTastePoint = rating;
				break;
		}
	}


	/**
	 * 添加关注
	 */
	private void requestAddCollect() {
		try {
			JSONObject object = new JSONObject();
			// Sends {"shop_id": ...}; only error "0" switches the label to 取消关注, so the next tap
			// cancels.
			object.put("shop_id", shop_id);
			String data = object.toString();
			ApiModule.apiService().requestNeedData("member/collect/add", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, data, new Callback<JHRepo>() {
				@Override
				public void success(JHRepo jhRepo, Response response) {

					if (jhRepo.error.equals("0")) {
						mAttention.setText(R.string.取消关注);
						Toast.makeText(EvaluationMerchantActivity.this, R.string.关注成功, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(EvaluationMerchantActivity.this, R.string.关注失败, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					Toast.makeText(EvaluationMerchantActivity.this, R.string.关注失败, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 取消关注
	 */
	private void requestCancleCollect() {
		try {
			JSONObject object = new JSONObject();
			// Mirrors requestAddCollect: only error "0" switches the label back to 添加关注, so the
			// next tap adds again.
			object.put("shop_id", shop_id);
			String data = object.toString();
			ApiModule.apiService().requestNeedData("member/collect/cancel", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, data, new Callback<JHRepo>() {
				@Override
				public void success(JHRepo jhRepo, Response response) {

					if (jhRepo.error.equals("0")) {
						mAttention.setText(R.string.添加关注);
						Toast.makeText(EvaluationMerchantActivity.this, R.string.取消关注成功, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(EvaluationMerchantActivity.this, R.string.取消关注失败, Toast.LENGTH_SHORT).show();
					}

				}

				@Override
				public void failure(RetrofitError error) {
					Toast.makeText(EvaluationMerchantActivity.this, R.string.取消关注失败, Toast.LENGTH_SHORT).show();
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onPhotoClick(View v, int position) {
		// 判断当前的item是点击添加图片按钮
		if (position == selectedPhotos.size()) {
			PhotoPickerIntent intent = new PhotoPickerIntent(EvaluationMerchantActivity.this);
			intent.setPhotoCount(4); // 最大选择图片数量
			startActivityForResult(intent, REQUEST_PHOTO_PICKER_CODE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();

	}

}
