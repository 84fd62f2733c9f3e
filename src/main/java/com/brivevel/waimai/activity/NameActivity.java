/*
 * Lets the user change their nickname. The trimmed input is posted as "nickname" to the
 * member/updatename endpoint. On a success reply, the locally stored account is loaded, given the
 * new nickname and saved back before the screen closes. On an error reply or network failure the
 * screen stays open with a message.
 */
package com.brivevel.waimai.activity;

import android.app.ProgressDialog;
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
import com.brivevel.waimai.utils.ApiModule;
import com.brivevel.waimai.utils.Global;
import com.brivevel.waimai.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NameActivity extends BaseActivity implements View.OnClickListener {
	private TextView title_text;
	private ImageView title_back;
	private Button button;
	private EditText nameEt;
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
			// No blank check is made here, so an empty string is sent as is.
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
	 * name is final so the callback can write the same value into the stored account.
	 */
	private void requestName(String api, final String name) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("nickname", name);
			ProgressHUD.showLoadingMessage(this, getString(R.string.正在修改), false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String str = obj.toString();
		Toast.makeText(getApplicationContext(), str, 0).show();
		ApiModule.apiService().requestNeedData(api, Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id, str,
				new Callback<JHRepo>() {
					@Override
					public void success(JHRepo jhRepo, Response response) {
						ProgressHUD.dismiss();
						if (jhRepo.error.equals("0")) {
							Toast.makeText(getApplicationContext(), getString(R.string.修改成功), 0).show();

							// The stored account copy changes only after the server accepts the
							// new name; on an error reply it keeps the old nickname.
							UserInfos userInfos = AccountInfo.getInstance().loadAccount();
							userInfos.nickname = name;
							AccountInfo.getInstance().saveAccount(userInfos);
							finish();
						} else {
							ProgressHUD.showErrorMessage(NameActivity.this, getString(R.string.修改失败));
						}
					}

					@Override
					public void failure(RetrofitError error) {
						ProgressHUD.showErrorMessage(NameActivity.this, getString(R.string.error_network));
					}
				});
	}
}
