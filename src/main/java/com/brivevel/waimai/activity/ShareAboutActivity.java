/*
 * Invite-and-share page. Each time the page resumes with a login token, it fetches "member/invite"
 * behind a loading overlay. A successful reply stores the share title, photo and link and fills
 * five invite and reward texts. The share button forwards the stored values to ShareActivity, and
 * the detail link opens ShareDetailWebActivity. Until a reply succeeds, the three share fields are
 * null, so the share button then passes null extras.
 */
package com.brivevel.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;
import com.brivevel.waimai.widget.ProgressHUD;
import com.umeng.socialize.media.UMImage;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ShareAboutActivity extends BaseActivity implements View.OnClickListener {
	private Button button;
	private TextView title_text;
	private ImageView title_back;

	private TextView tv_share_count_person;
	private TextView tv_share_count_money;
	private TextView tv_share_money;
	private TextView tv_click_money;
	private TextView tv_get_money;
	private TextView share_detail;
	/**
	 * Set only by a successful invite response and read by the share button.
	 */
	String title;
	String photo;
	String url;

	UMImage urlImage ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shareabout);

		initView();
	}

	private void initView() {
		title_text = (TextView) findViewById(R.id.title_name);
		title_text.setText(R.string.分享);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);

		tv_share_count_person = (TextView) findViewById(R.id.tv_share_count_person);
		tv_share_count_money = (TextView) findViewById(R.id.tv_share_count_money);
		tv_share_money = (TextView) findViewById(R.id.tv_share_money);
		tv_click_money = (TextView) findViewById(R.id.tv_click_money);
		tv_get_money = (TextView) findViewById(R.id.tv_get_money);
		share_detail = (TextView) findViewById(R.id.share_detail);
		share_detail.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.button:
			Intent intent = new Intent();
			intent.putExtra("title", title);
			intent.putExtra("photo", photo);
			intent.putExtra("url", url);
			intent.setClass(getApplicationContext(), ShareActivity.class);
			startActivity(intent);
			break;
		case R.id.share_detail:
			Intent intent1 = new Intent(this, ShareDetailWebActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}

	}
	@Override
	public void onResume() {
		super.onResume();

		// Running in onResume refreshes the figures after returning from ShareActivity. Without a
		// token, no request is made and the texts keep their layout values.
		if (!TextUtils.isEmpty(Global.token)) {

			request("member/invite");
		}
	}
	private void request(String api) {
		// The overlay stays up until success dismisses it or failure replaces it with the network
		// error.
		ProgressHUD.showLoadingMessage
		(this, getString(R.string.请稍后), false);

		 // Unlike the balance payment request, this call sends no JSON body, only the shared
		 // client parameters.
		 com.brivevel.waimai.utils.ApiModule.apiService().requestData(api, Global.CUSTOM,
				Global.ANDROID, "1.0", Global.token, Global.city_id, new Callback<JHRepo>() {
					@Override
					public void success(JHRepo respModel, Response response) {
						if (WaiMaiApplication.cookieStore == null) {
							WaiMaiApplication.cookieStore = Utils
									.getCookieString(response);
						}

						// Dismissed before the error check, so the overlay closes on both success
						// and server-side error.
						ProgressHUD.dismiss();

						if (respModel.error.equals("0")

						) {
							title = respModel.data.share_title;
							photo = respModel.data.share_photo;
							url = respModel.data.share_url;

							// invite_count and invite_money are passed as they come, while the
							// other amounts are turned into strings with "" before being placed
							// into the resource format strings.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									tv_share_count_person
											.setText(getString(R.string.累计邀请,
													respModel.data.invite_count));
									tv_share_count_money
											.setText(getString(R.string.价格,
													respModel.data.invite_money));
									tv_share_money.setText(getString(R.string.价格,
											respModel.data.hongbao_amount+ ""));
									tv_click_money
											.setText(getString(R.string.邀请好友,
													respModel.data.hongbao_amount+ ""));
									tv_get_money.setText(getString(R.string.好友下单,
											respModel.data.invite_order_money +""));
								}
							});

						} else {
							// A non-zero error shows the fixed 获取失败 text, not the server message,
							// and keeps earlier values.
							Toast.makeText(getApplicationContext(),
									R.string.获取失败, Toast.LENGTH_SHORT)
									.show();
						}

					}

					@Override
					public void failure(RetrofitError error) {
						// A network failure leaves the stored share fields and the shown figures
						// as they were.
						ProgressHUD.showErrorMessage(ShareAboutActivity.this,
								getString(R.string.error_network));
					}
				});
	}
	

}
