/*
 * Drives one screen in two modes chosen by the "title" extra: SMS login, or binding a WeChat
 * account to a phone number. In either mode the code button checks the number, starts the
 * countdown and asks the server to text a code, and the login button checks again and posts the
 * number with the code. In bind mode onCreate first chains a token refresh and a profile fetch.
 * onUserInfoDone and the userInfoDone and bindPending flags hold the bind request back until that
 * chain ends. A successful reply stores the returned token in Global, AccountInfo and the
 * "userInfo" preferences, then closes the screen.
 */
package com.brivevel.waimai.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivevel.waimai.BaseActivity;
import com.brivevel.waimai.R;
import com.brivevel.waimai.model.AccountInfo;
import com.brivevel.waimai.model.JHRepo;
import com.brivevel.waimai.model.UserInfos;
import com.brivevel.waimai.model.WechatRepo;
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.utils.TimeCount;
import com.brivevel.waimai.utils.Utils;
import com.brivevel.waimai.utils.WaiMaiApplication;
import com.brivevel.waimai.utils.WechatModel;
import com.brivevel.waimai.widget.ProgressHUD;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

//登录与绑定页  页面复用
public class RegisterActivity extends BaseActivity implements View.OnClickListener{
	ProgressDialog progressDialog;
	
	private ImageView title_back;
	private TextView title_text;
	
	private EditText mPhoneNumberEt;
	private EditText mVerifyNumberEt;
	private Button login_button;
	private Button code_button;
	private String title;
	private String mPhoneNumber;
	private String mVerification;
	private int captcha;
	/**
	 * Countdown built over the code button with 60000 and 1000. It is started only after the phone
	 * number passes both checks.
	 */
	private TimeCount time;
//	微信数据
	private String openid;
	private String refresh_token;
	private String unionid;
	private String nickname;
	private String headimgurl;
	/**
	 * Set once the WeChat profile chain ends, whether it succeeded or failed, so a bind never
	 * waits on a chain that errored. In SMS login mode it stays false and is never read.
	 */
	private boolean userInfoDone;
	/**
	 * Records a bind click that arrived before the profile chain ended. onUserInfoDone consumes it
	 * and sends the bind.
	 */
	private boolean bindPending;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		Intent i = getIntent();
		// The launching intent must carry extras with a "title" string, because it is dereferenced
		// at once. It decides the mode by comparing it with the 微信绑定 and 短信登录 strings.
		title  = i.getExtras().getString("title");
		if (title.equals(getString(R.string.微信绑定))){
			openid  = i.getExtras().getString("openid");
			refresh_token = i.getExtras().getString("refresh_token");
			unionid = i.getExtras().getString("unionid");
			// Runs in the background while the user types. The callbacks fill nickname and
			// headimgurl, which the bind request sends later.
			requestRefresWechat(refresh_token);
		}
		initView();
		
	}
//	绑定请求  刷新令牌
	private void requestRefresWechat(String refresh_token) {
		// Exchanges the refresh token for an access token, passing "refresh_token" as the grant
		// type. If this fails the profile fetch is skipped and the chain is marked done, so a bind
		// still goes ahead without nickname or avatar.
		WechatModel.apiService().requestRefresWechat("WECHAT_APP_ID","refresh_token",refresh_token,new Callback<WechatRepo>() {
			@Override
			public void success(WechatRepo wechatRepo, Response response) {
				String access_token = wechatRepo.access_token;
				requestUserInfo(access_token);
			}
			@Override
			public void failure(RetrofitError error) {
				onUserInfoDone();
			}
		});
	}
	//	授权后拉取用户信息
	private void requestUserInfo(String access_token) {
		// Uses the openid taken from the extras in onCreate, together with the access token just
		// obtained.
		WechatModel.apiService().requestUserInfo(access_token,openid,new Callback<WechatRepo>() {
			@Override
			public void success(WechatRepo wechatRepo, Response response) {
				headimgurl = wechatRepo.headimgurl;
				nickname =  wechatRepo.nickname ;
				onUserInfoDone();
			}
			@Override
			public void failure(RetrofitError error) {
				onUserInfoDone();
			}
		});
	}

	/**
	 * Called from every end of the profile chain. bindPending is cleared before the call, so one
	 * pending click leads to exactly one bind request.
	 */
	private void onUserInfoDone() {
		userInfoDone = true;
		if (bindPending) {
			bindPending = false;
			requestBindWechat(openid);
		}
	}
//	界面初始化
	private void initView() {
		title_text = (TextView)findViewById(R.id.title_name);
		title_text.setText(title);
		
		title_back = (ImageView)findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		
		mPhoneNumberEt = (EditText)findViewById(R.id.login_phonenumber);
		mVerifyNumberEt = (EditText)findViewById(R.id.login_verifynumber);
		
		login_button = (Button)findViewById(R.id.login);
		login_button.setOnClickListener(this);
		code_button = (Button)findViewById(R.id.code);
		code_button.setOnClickListener(this);
		time = new TimeCount(60000,1000,code_button,this);
		// Any title other than 短信登录 is treated as bind mode for the button label. login() makes
		// the same choice.
		if (title.equals(getString(R.string.短信登录))){
			login_button.setText(R.string.立即登录);
		}else{
			login_button.setText(R.string.绑定手机);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			// Sets Global.wx_back to "1" before closing when the user backs out.
			Global.wx_back = "1";
			finish();
			break;
		case R.id.login:
			login();
			break;
		case R.id.code:
			sendVerifyCode();
			break;

		default:
			break;
		}
	}
	//点击验证码开始倒计时
	private void sendVerifyCode() {
		mPhoneNumber = mPhoneNumberEt.getText().toString().trim();
		// nextInt(89999) returns 0 to 89998, so adding 10000 gives a five-digit value from 10000
		// to 99998. It is computed before the checks, so every tap draws a new one.
		captcha = new Random().nextInt(89999)+10000;
		if (mPhoneNumber.equals("")){
			Toast.makeText(getApplicationContext(), getString(R.string.手机号为空), Toast.LENGTH_SHORT).show();
		}else if(!Utils.isMobileNumber(mPhoneNumber)){
			Toast.makeText(getApplicationContext(), getString(R.string.手机11位), Toast.LENGTH_SHORT).show();
		}else{
			time.start();
			// Only the mobile number is sent, which makes the server the source of the code the
			// user types in.
			sendSMS("magic/sendsms",mPhoneNumber);
		}
		
	}
//	登录按钮触发判断  验证码为空和登录请求函数
	private void login() {
		mPhoneNumber = mPhoneNumberEt.getText().toString().trim();
		mVerification = mVerifyNumberEt.getText().toString().trim();
		if (mPhoneNumber.equals("")){
			Toast.makeText(this, getString(R.string.手机号为空), Toast.LENGTH_SHORT).show();
		}else if(!Utils.isMobileNumber(mPhoneNumber)){
			Toast.makeText(this, getString(R.string.手机11位), Toast.LENGTH_SHORT).show();
		}else if (mVerification.equals("")){
			Toast.makeText(this, getString(R.string.验证码为空), Toast.LENGTH_SHORT).show();
		}else if (title.equals(getString(R.string.短信登录))){
			requestlogin("passport/login",mPhoneNumber,mVerification);
		}else{	//微信绑定请求
			
			login_button.setText(getString(R.string.绑定手机));
			// If the profile chain has ended, the bind is sent now. Otherwise the click is parked
			// in bindPending and a loading HUD covers the wait.
			if (userInfoDone) {
				requestBindWechat(openid);
			} else {
				bindPending = true;
				ProgressHUD.showLoadingMessage(this, getString(R.string.正在登陆), false);
			}
		}
	}
	
	//微信绑定请求
	private void requestBindWechat(String openid) {
		// If the profile fetch failed, nickname and headimgurl are still null. With org.json, put
		// with a null value leaves that key out of the body.
		JSONObject obj = new JSONObject();
		try {
			obj.put("mobile", mPhoneNumber);
			obj.put("sms_code",mVerification );
			obj.put("wx_openid",openid );
			obj.put("wx_unionid",unionid );
			obj.put("wx_nickname",nickname);
			obj.put("wx_headimgurl",headimgurl);
			ProgressHUD.showLoadingMessage(this, getString(R.string.正在登陆), false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String data = obj.toString();
		// Every call in these screens passes the API path, the Global client constants, "1.0", the
		// current token and city id, and the JSON body as a string.
		ApiModule.apiService().requestNeedData("passport/wxbind", Global.CUSTOM, Global.ANDROID, "1.0",
				Global.token, Global.city_id, data,new Callback<JHRepo>() {
					@Override
					public void success(JHRepo jhRepo, Response response) {
						
						// An error value of "0" means success. Any other value shows the server's
						// message in the HUD and keeps the screen open.
						if(jhRepo.error.equals("0")){
							// The one-argument getCookieString is used only when no cookie store
							// exists yet. The SMS and login paths use the two-argument form, which
							// also receives the current store.
							if(WaiMaiApplication.cookieStore==null){
								WaiMaiApplication.cookieStore = Utils.getCookieString(response);
								
							}
							ProgressHUD.dismiss();
							UserInfos user = new UserInfos();
							user.nickname = jhRepo.data.nickname;
							user.face = jhRepo.data.face;
							user.mobile = jhRepo.data.mobile;
							user.token  = jhRepo.data.token;
							Global.token = jhRepo.data.token;
							AccountInfo.getInstance().saveAccount(user);
							// Besides the token, bind mode stores wx_type "1" in preferences and
							// in Global, and sets Global.wx_login to "1".
							SharedPreferences userInfo = getSharedPreferences("userInfo",0);
							SharedPreferences.Editor editor = userInfo.edit();
							editor.putString("token", user.token);// 存入token
							editor.putString("wx_type","1");//存入用户类型
							editor.commit();
							Global.wx_type = "1";
							Global.wx_login = "1";
							Toast.makeText(getApplicationContext(), R.string.登陆成功, Toast.LENGTH_SHORT).show();
							finish();
						}else {
							ProgressHUD.showErrorMessage(RegisterActivity.this,jhRepo.message);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						ProgressHUD.showErrorMessage(RegisterActivity.this,getString(R.string.error_network));
					}
				});
	}
	
//	发送验证码请求函数
	private void sendSMS(String api,String mPhoneNumber) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("mobile", mPhoneNumber);
			ProgressHUD.showLoadingMessage(this, getString(R.string.发送验证码), false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String data = obj.toString();

		ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0",
				Global.token, Global.city_id, data,new Callback<JHRepo>() {
					@Override
					public void success(JHRepo jhRepo, Response response) {
						
						ProgressHUD.dismiss();
						WaiMaiApplication.cookieStore=Utils.getCookieString(response,WaiMaiApplication.cookieStore);
						if(jhRepo.error.equals("0")){
							Toast.makeText(getApplicationContext(), getString(R.string.获取验证码成功), Toast.LENGTH_SHORT).show();

						}else {
							ProgressHUD.showErrorMessage(RegisterActivity.this,jhRepo.message);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						ProgressHUD.showErrorMessage(RegisterActivity.this,getString(R.string.error_network));
					}
				});
	}
	//	短信登录
	private void requestlogin(String api,String mPhoneNumber, String  mVerification) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("mobile", mPhoneNumber);
			obj.put("sms_code", mVerification);
			ProgressHUD.showLoadingMessage(this, getString(R.string.正在登陆), false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		final String data = obj.toString();

		ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0",
				Global.token, Global.city_id, data,new Callback<JHRepo>() {
					@Override
					public void success(JHRepo jhRepo, Response response) {
						
						if(jhRepo.error.equals("0")){
							// Cookies are taken only on success here, while sendSMS takes them
							// from every successful HTTP reply.
							WaiMaiApplication.cookieStore=Utils.getCookieString(response,WaiMaiApplication.cookieStore);
							ProgressHUD.dismiss();
							UserInfos user = new UserInfos();
							user.nickname = jhRepo.data.nickname;
							user.face = jhRepo.data.face;
							user.mobile = jhRepo.data.mobile;
							user.token  = jhRepo.data.token;
							Global.token = jhRepo.data.token;
							getSharedPreferences("userInfo", 0).edit().putString("token", user.token).commit();
							AccountInfo.getInstance().saveAccount(user);
							Toast.makeText(getApplicationContext(), getString(R.string.登陆成功), Toast.LENGTH_SHORT).show();
							// Closes the activity held in LoginActivity.instance as well as this
							// one, so neither screen is left on the back stack.
							LoginActivity.instance.finish();
							finish();
						}else {
							ProgressHUD.showErrorMessage(RegisterActivity.this,jhRepo.message);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						ProgressHUD.showErrorMessage(RegisterActivity.this,getString(R.string.error_network));
					}
				});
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
