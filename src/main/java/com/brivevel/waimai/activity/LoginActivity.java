/*
 * Signs the user in by phone number and password, or through WeChat authorization, and links to
 * the registration and password-reset screens. Password login validates the inputs, posts them as
 * JSON to passport/login, and on success stores the returned profile and token before closing.
 * WeChat login sends an auth request and sets Global.wx_login to "0". When the user comes back,
 * onResume polls that flag and closes the screen once it holds any other non-null value. When the
 * screen was opened with type "modify", leaving it through back reopens MainActivity on page "4".
 */
package com.brivevel.waimai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.MainActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.model.AccountInfo;
import com.brivevel.waimai.model.Data;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.model.UserInfos;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;
import com.brivevel.waimai.widget.ProgressHUD;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private TextView title_text, register_text, title_tar;
	private ImageView title_back;
	private Button login_button;
	private EditText mPhoneNumberEt, mPasswordEt;
	private String mPhoneNumber, mPassword;
	private IWXAPI msgApi; // 微信
	private TextView mForgetPasswordTv;
	private LinearLayout mWechatLogin;
	Timer timer = new Timer();
	private int recLen = 11;
	private String type="";
	/**
	 * Points to the latest instance, set in initView.
	 */
	public static LoginActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		
		instance = this;
		title_text = (TextView) findViewById(R.id.title_name);
		title_text.setText(R.string.登录);
		// Null when the extra is absent; both back handlers check isEmpty first, so a null type
		// just closes the screen.
		type = getIntent().getStringExtra("type");
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		
		register_text = (TextView) findViewById(R.id.register_text);
		register_text.setOnClickListener(this);
		mForgetPasswordTv = (TextView) findViewById(R.id.login_forget_password);
		mWechatLogin = (LinearLayout) findViewById(R.id.login_wechat);
		register_text = (TextView) findViewById(R.id.register_text);
		title_tar = (TextView) findViewById(R.id.title_tar);
		title_tar.setOnClickListener(this);
		title_tar.setVisibility(View.VISIBLE);
		title_tar.setText(R.string.注册);
		
		msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		mPhoneNumberEt = (EditText) findViewById(R.id.login_phonenumber);
		mPasswordEt = (EditText) findViewById(R.id.login_password);
		login_button = (Button) findViewById(R.id.login);
		login_button.setOnClickListener(this);
		mWechatLogin.setOnClickListener(this);
		mForgetPasswordTv.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() already finishes the screen; for type "modify" MainActivity is
		// then started with page "4", and the later finish() closes the same screen again.
		super.onBackPressed();
		if(!TextUtils.isEmpty(type)&&type.equals("modify")){
			Intent i=new Intent();
			i.setClass(this, MainActivity.class);
			i.putExtra("page", "4");		
			startActivity(i);
		}
		finish();
	}
	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.title_back:
			if(!TextUtils.isEmpty(type)&&type.equals("modify")){
				i.setClass(LoginActivity.this, MainActivity.class);
				i.putExtra("page", "4");
				startActivity(i);
			}			
			finish();
			break;
		case R.id.login:
			login();
			break;
		case R.id.login_forget_password:
			i.setClass(LoginActivity.this, MdyPwdActivity.class);
			startActivity(i);
			break;
		case R.id.register_text:
			// 注册
			i.setClass(LoginActivity.this, RegisterActivity.class);
			i.putExtra("title",getString(R.string.短信登录));
			startActivity(i);
			break;
		/***** 微信注册或登陆 ******/
		case R.id.login_wechat:
			// Asks for the user-info scope; WX_TAG "Login" and wx_login "0" are set before sendReq
			// so that onResume's polling sees a pending login.
			final SendAuth.Req req = new SendAuth.Req();
	        req.scope = "snsapi_userinfo";
	        req.state = "wechat_sdk_demo_test";
	        Global.WX_TAG="Login";
	        Global.wx_login="0";
	        msgApi.sendReq(req);
	        // The loading message is dismissed by onResume through dismess() when the user returns
	        // to this screen.
	        ProgressHUD.showLoadingMessage(this, getString(R.string.正在跳转), false);
			break;
		case R.id.title_tar:
			i.setClass(LoginActivity.this, RegistersActivity.class);
			startActivity(i);
			break;
		}
	}

	public void dismess() {
		ProgressHUD.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("123123", "requestCode---" + requestCode + "resultCode---" + resultCode);
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	/************ 微信登陆 *****************/
	@Override
	protected void onResume() {
		super.onResume();
		dismess();
		// Polling runs only while a WeChat login flag is set; the local timer shadows the field
		// and cancels itself.
		if (!TextUtils.isEmpty(Global.wx_login)) {
			final Timer timer = new Timer();
			long time = System.currentTimeMillis();
			// Runs at once and then every 20 ms. A null flag stops polling; any value other than
			// "0" clears the flag, stops the timer and closes the screen. If the flag stays "0",
			// polling stops after 20 s: with time 1,000, a run scheduled at 21,000 clears the flag
			// and cancels the timer.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					String flag = Global.wx_login;
					if (flag == null) {
						timer.cancel();
						return;
					}
					if (!flag.equals("0")) {
						Global.wx_login = null;
						timer.cancel();
						finish();
					}
					if (scheduledExecutionTime() - time >= 20 * 1000) {
						Global.wx_login = null;
						timer.cancel();
					}
				}
			}, 0, 20);
		}
	}

	private void login() {
		mPhoneNumber = mPhoneNumberEt.getText().toString().trim();
		mPassword = mPasswordEt.getText().toString().trim();
		// Checks run in order (empty phone, phone format, empty password); only the first failure
		// shows a toast, and no request is sent. Trimmed input means spaces alone count as empty.
		if (mPhoneNumber.equals("")) {
			Toast.makeText(getApplicationContext(), R.string.手机号为空, Toast.LENGTH_SHORT).show();

		} else if (!Utils.isMobileNumber(mPhoneNumber)) {
			Toast.makeText(getApplicationContext(), R.string.手机11位, Toast.LENGTH_SHORT).show();

		} else if (mPassword.equals("")) {
			Toast.makeText(getApplicationContext(), R.string.密码为空, Toast.LENGTH_SHORT).show();

		} else {
			requestlogin("passport/login", mPhoneNumber, mPassword);
		}

	}

	private void requestlogin(String api, String mPhoneNumber, String mPassword) {

		String str = "";
		JSONObject obj = new JSONObject();
		try {
			// The body sent is {"mobile":…,"passwd":…}; the loading message appears only after
			// both fields are added.
			obj.put("mobile", mPhoneNumber);
			obj.put("passwd", mPassword);
			ProgressHUD.showLoadingMessage(this, getString(R.string.正在登陆), false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		str = obj.toString();
		ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str, new Callback<JHRepo>() {

			@Override
			public void success(JHRepo jhRepo, Response response) {
				// The cookie is taken from the first response only, the same as in the address
				// request.
				if (WaiMaiApplication.cookieStore == null) {
					WaiMaiApplication.cookieStore = Utils.getCookieString(response);
				}

				if (jhRepo.error.equals("0")) {
					ProgressHUD.dismiss();
					// On success the token is kept in three places: Global.token for later
					// requests, the "userInfo" preferences and AccountInfo. BALENCE_REFRESH is
					// also set before the screen closes.
					UserInfos user = new UserInfos();
					user.nickname = jhRepo.data.nickname;
					user.face = jhRepo.data.face;
					user.mobile = jhRepo.data.mobile;
					user.token = jhRepo.data.token;
					Global.token = jhRepo.data.token;
					getSharedPreferences("userInfo", 0).edit().putString("token", user.token).commit();
					AccountInfo.getInstance().saveAccount(user);
					Global.BALENCE_REFRESH = true;
					finish();
				} else {
					ProgressHUD.showErrorMessage(LoginActivity.this, getString(R.string.登录失败));
				}
			}

			@Override
			public void failure(RetrofitError arg0) {
				// A network failure only removes the loading message and leaves the screen open
				// with no error shown.
				ProgressHUD.dismiss();
			}
		});
	}
}
