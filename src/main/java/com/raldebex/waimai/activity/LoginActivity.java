/*
 * Handles sign-in by phone number and password or by WeChat authorisation, and links to password
 * reset and two registration screens. Password login checks the input, posts mobile and passwd as
 * JSON to passport/login, and on error "0" stores the token in Global, the userInfo preferences
 * and AccountInfo, then opens MainActivity on page 4. WeChat login sends a SendAuth request and
 * sets Global.wx_login to "0". onResume then polls that field every 20 ms for up to 20 seconds and
 * closes the screen once it holds any other value.
 */
package com.raldebex.waimai.activity;

import android.content.Intent;
import android.content.SharedPreferences;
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

import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.MainActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.model.AccountInfo;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.model.UserInfos;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;
import com.raldebex.waimai.widget.ProgressHUD;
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

/**
 * 登陆界面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in initView to the most recently created login screen.
	 */
	public static LoginActivity instance = null;
	private String mPhoneNumber;
	private String mPassword;
	// 手机号码
	private EditText mPhoneNumberEt;
	// 密码
	private EditText mPasswordEt;
	// 忘记密码
	private TextView mForgetPasswordTv;
	private ImageView title_back;
	private TextView register_text;
	private TextView title_text;
	private Button login_button;
	private TextView title_tar;// 右侧文字
	// 微信登录按钮
	private LinearLayout mWechatLogin;
	/**
	 * Cancelled in onDestroy; the WeChat polling in onResume runs on its own local Timer instead.
	 */
	Timer timer = new Timer();

	private int recLen = 11;
	private IWXAPI msgApi;
	/**
	 * Taken from the "type" extra; "modify" makes back navigation reopen MainActivity on page 4.
	 */
	private String type = "";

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
		super.onBackPressed();
		// The isEmpty check guards against a null extra before equals is called.
		if (!TextUtils.isEmpty(type) && type.equals("modify")) {
			Intent i = new Intent();
			i.setClass(this, MainActivity.class);
			i.putExtra("page", "4");
			startActivity(i);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		// One Intent serves whichever case navigates; the login and WeChat cases leave it unused.
		Intent i = new Intent();
		switch (v.getId()) {
			case R.id.title_back:
				if (!TextUtils.isEmpty(type) && type.equals("modify")) {
					i.setClass(this, MainActivity.class);
					i.putExtra("page", "4");
					startActivity(i);
				}
				finish();
				break;

			case R.id.login_forget_password: // 忘记密码
				i.setClass(this, MdyPwdActivity.class);
				// "nouser" tells MdyPwdActivity the reset is for someone not signed in.
				i.putExtra("type", "nouser");
				startActivity(i);
				break;
			case R.id.register_text: // 注册
				i.setClass(this, RegisterActivity.class);
				i.putExtra("title", getString(R.string.短信登录));
				startActivity(i);
				break;
			case R.id.title_tar:
				// 注册
				i.setClass(this, RegistersActivity.class);
				startActivity(i);
				break;
			case R.id.login:
				login();
				break;
			// 微信登陆
			case R.id.login_wechat:
				// Asks WeChat for user-info scope; the fixed state string is sent back with the
				// authorisation reply.
				final SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo_test";
				// Setting wx_login to "0" before sending makes the next onResume, on return from
				// WeChat, start polling for the outcome.
				Global.WX_TAG = "Login";
				Global.wx_login = "0";
				msgApi.sendReq(req);
				// Stays up until onResume calls dismess.
				ProgressHUD.showLoadingMessage(this, getString(R.string.正在跳转), false);
				break;
			default:
				break;
		}
	}

	public void dismess() {
		ProgressHUD.dismiss();
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("123123", "requestCode---" + requestCode + "resultCode---" + resultCode);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clears the redirect HUD first, so at most the logging-in HUD is shown.
		dismess();
		// Polling starts only after a WeChat request set wx_login; null or empty means no login is
		// pending.
		if (!TextUtils.isEmpty(Global.wx_login)) {
			ProgressHUD.showLoadingMessage(LoginActivity.this, getString(R.string.正在登陆), false);

			final Timer timer = new Timer();
			final long time = System.currentTimeMillis();
			// Runs at once, then every 20 ms on the timer's background thread.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					final String wxLogin = Global.wx_login;
					// Null means a previous pass or the timeout already ended the wait, so this
					// timer stops.
					if (wxLogin == null) {
						timer.cancel();
						return;
					}
					// Any value other than "0" counts as a completed login. The field is cleared
					// so later resumes do not poll again, the toast is posted to the UI thread,
					// and the screen closes.
					if (!wxLogin.equals("0")) {
						Global.wx_login = null;
						timer.cancel();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();

							}
						});
						ProgressHUD.dismiss();
						finish();
					}
					// Measured from the scheduled time of this run. With time t, a run scheduled
					// at t+20000 ms or later clears the flag and stops polling, and the screen
					// stays open.
					if ((scheduledExecutionTime() - time) >= 20000L) {
						Global.wx_login = null;
						ProgressHUD.dismiss();
						timer.cancel();
					}
				}
			}, 0, 20);
		}
	}

	/**
	 * 登陆接口
	 */
	private void login() {
		// Both fields are trimmed, so input made only of spaces counts as empty.
		mPhoneNumber = mPhoneNumberEt.getText().toString().trim();
		mPassword = mPasswordEt.getText().toString().trim();
		// Checks run in order and only the first failure is reported: empty number, a number
		// Utils.isMobileNumber rejects, then empty password.
		if (mPhoneNumber.equals("")) {
			Toast.makeText(getApplicationContext(), R.string.手机号为空, Toast.LENGTH_SHORT).show();
		} else if (!Utils.isMobileNumber(mPhoneNumber)) {
			Toast.makeText(getApplicationContext(), R.string.手机11位, Toast.LENGTH_SHORT).show();
		} else if (mPassword.equals("")) {
			Toast.makeText(getApplicationContext(), R.string.密码为空, Toast.LENGTH_SHORT).show();
		} else {
			String api = "passport/login";
			requestlogin(api, mPhoneNumber, mPassword);
		}
	}

	/**
	 * 登录请求数据
	 */
	private void requestlogin(String api, final String mPhoneNumber, String mPassword) {
		// The credentials are sent as one JSON string; the loading HUD is shown once both fields
		// are set.
		JSONObject obj = new JSONObject();
		try {
			obj.put("mobile", mPhoneNumber);
			obj.put("passwd", mPassword);
			ProgressHUD.showLoadingMessage(LoginActivity.this, getString(R.string.正在登陆), false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = obj.toString();
		ApiModule.apiService().requestNeedData(api, Global.CUSTOM,
				Global.ANDROID, "1.0", Global.token, Global.city_id, str, new Callback<JHRepo>() {

					@Override
					public void success(JHRepo jhRepo, Response response) {
						// Each login reply updates the stored cookie string, merging with the
						// existing store.
						WaiMaiApplication.cookieStore = Utils.getCookieString(response, WaiMaiApplication.cookieStore);
						ProgressHUD.dismiss();
						// Error "0" is success; any other code shows the server's message and
						// stays on this screen.
						if (jhRepo.error.equals("0")) {
							UserInfos user = new UserInfos();
							user.nickname = jhRepo.data.nickname;
							user.face = jhRepo.data.face;
							user.mobile = jhRepo.data.mobile;
							user.token = jhRepo.data.token;
							Global.token = jhRepo.data.token;
							// Mode 0 is MODE_PRIVATE; the token is saved here in addition to
							// AccountInfo.
							SharedPreferences userInfo = getSharedPreferences("userInfo", 0);
							SharedPreferences.Editor editor = userInfo.edit();
							editor.putString("token", user.token);
							// commit writes synchronously before the screen moves on.
							editor.commit();
							AccountInfo.getInstance().saveAccount(user);
							Toast.makeText(getApplicationContext(), R.string.登录成功, Toast.LENGTH_SHORT).show();
							Intent i = new Intent(LoginActivity.this, MainActivity.class);
							i.putExtra("page", "4");
							startActivity(i);
							finish();
						} else {
							Toast.makeText(getApplicationContext(), jhRepo.message, Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void failure(RetrofitError error) {
						ProgressHUD.showErrorMessage(LoginActivity.this, getString(R.string.error_network));
					}
				});
	}
}
