/*
 * Lets the user change their nickname. The button reads the trimmed text and posts it as nickname
 * to member/updatename. When the reply's error is "0", the locally saved account is loaded, given
 * the new nickname and saved again, and then the screen closes.
 */
package com.raldebex.waimai.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.model.AccountInfo;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.model.UserInfos;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 修改用户昵称的界面
 * 输入修改用户昵称，提交到服务器，更新用户昵称
 * @param button
 *            提交数据
 * @param nameEt
 *           要输入的修改后用户昵称的文本区域
 */

public class NameActivity extends BaseActivity implements View.OnClickListener {

	private Button button;
	private ImageView title_back;
	private TextView title_text;
	private EditText nameEt;
	/**
	 * Holds the last submitted text, read from the edit box on each button press.
	 */
	private String name;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name);
		init();

	}

	private void init() {
		title_text = (TextView) findViewById(R.id.title_name);
		title_text.setText(R.string.用户名);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);
		button = (Button) findViewById(R.id.button);
		button.setOnClickListener(this);
		nameEt = (EditText) findViewById(R.id.name);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button:
			name = nameEt.getText().toString().trim();

			requestName("member/updatename", name);
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * 提交用户信息到客户端网络请求的服务器
	 */
	private void requestName(String url, final String name) {
		JSONObject jo = new JSONObject();
		String requestData = null;
		try {
			jo.put("nickname", name);
			ProgressHUD.showLoadingMessage(NameActivity.this, getString(R.string.正在修改), false);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestData = jo.toString();
		Toast.makeText(getApplicationContext(), requestData, Toast.LENGTH_SHORT).show();
		ApiModule.apiService().requestNeedData(url, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, requestData,
				new Callback<JHRepo>() {

					@Override
					public void success(JHRepo jhRepo, Response response) {
						ProgressHUD.dismiss();
						// Only a reply with error "0" changes local data; any other reply or a
						// network failure leaves the saved account as it was and keeps the screen
						// open.
						if (jhRepo.error.equals("0")) {
							Toast.makeText(getApplicationContext(), getString(R.string.修改成功), Toast.LENGTH_SHORT).show();
							// The stored account is read, changed and written back, so the saved
							// copy matches the name the server accepted.
							UserInfos userInfo = AccountInfo.getInstance().loadAccount();
							userInfo.nickname = name;
							AccountInfo.getInstance().saveAccount(userInfo);
							finish();

						} else {
							ProgressHUD.showErrorMessage(NameActivity.this, getString(R.string.修改失败));
						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						ProgressHUD.showErrorMessage(NameActivity.this, getString(R.string.error_network));
					}
				});

	}
}
