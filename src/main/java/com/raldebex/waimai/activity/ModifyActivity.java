/*
 * Lets the user create, edit or delete a delivery address stored on the server. init chooses the
 * mode from whether the launching intent carries extras: with extras it fills the form from them
 * and shows the revise and delete controls, and without extras it shows only the confirm button.
 * onClick copies the trimmed form text into the fields and then calls one of three request
 * methods. Each method builds a JSON body, posts it through ApiModule to a member/addr endpoint,
 * and finishes the activity when the reply's error is "0". The map icon opens MapActivity for a
 * result, and a result code of 1 fills in the address, house number, lat and lng.
 */
package com.raldebex.waimai.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldebex.waimai.BaseActivity;
import com.raldebex.waimai.R;
import com.raldebex.waimai.model.Data;
import com.raldebex.waimai.model.JHRepo;
import com.raldebex.waimai.utils.ApiModule;
import com.raldebex.waimai.utils.Global;
import com.raldebex.waimai.utils.Utils;
import com.raldebex.waimai.utils.WaiMaiApplication;
import com.raldebex.waimai.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 用户修改地址和新建地址界面
 * 用户输入收货地址的联系信息，包括姓名，电话，收货地址和门牌号，点击确认提交到服务器，生成一个地址
 * 点击删除，会将这个地址从服务器上删除，点击编辑，会将用户信息显示，可以进行修改，修改点击修改，提交到服务器修改
 */
public class ModifyActivity extends BaseActivity implements View.OnClickListener {

	private TextView title_text;
	private ImageView delete,map;
	private Button reviseBtn, confirmBtn;
	private EditText Ename;
	private EditText Emobile;
	private TextView Eaddress;
	private EditText Ehouse;
	private CheckBox checkBox;
	/**
	 * Holds 1 when the default box is checked and 0 otherwise, and is sent as is_default by both
	 * create and update.
	 */
	private int is_default;
	/**
	 * Coordinates are kept as strings, taken from the intent extras or from the map result; for a
	 * new address they stay null until the map returns, and JSONObject.put with a null value
	 * leaves the key out of the body.
	 */
	private String lat, lng;
	private String addr;
	private String contact;
	private String mobile;
	private String house;
	/**
	 * Set only in edit mode, and it is the only key that identifies the address to the update and
	 * delete calls.
	 */
	private String addr_id;
	private ImageView title_back;

	List<Data> datas = new ArrayList<>();
	/**
	 * Used only by requestConfirm; the delete and update calls show ProgressHUD instead.
	 */
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_modify);
		init();
	}

	private void init() {
		title_text = (TextView) findViewById(R.id.title_name);
		delete = (ImageView) findViewById(R.id.title_right_delete);

		Ename = (EditText) findViewById(R.id.user_name);
		Emobile = (EditText) findViewById(R.id.user_phone);
		Eaddress = (TextView) findViewById(R.id.user_address);
		Ehouse = (EditText) findViewById(R.id.user_address_context);
		title_back = (ImageView) findViewById(R.id.title_back);
		title_back.setOnClickListener(this);

		reviseBtn = (Button) findViewById(R.id.reviseButton);
		confirmBtn = (Button) findViewById(R.id.confirmButton);
		map = (ImageView) findViewById(R.id.map);
		map.setOnClickListener(this);
		checkBox = (CheckBox) findViewById(R.id.recharge_check);
		// Keeps is_default and the radio image in step, so the flag always matches what the box
		// shows when a request is built.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					is_default = 1;
					checkBox.setBackgroundResource(R.mipmap.icon_radio_checked);
				} else {
					is_default = 0;
					checkBox.setBackgroundResource(R.mipmap.icon_radio_unchecked);
				}
			}
		});
		Intent intent = getIntent();
		Bundle bundle = getIntent().getExtras();
		// Any extras at all put the screen into edit mode, and no extras means a new address.
		if (bundle != null) {
			title_text.setText(R.string.修改信息);
			addr_id = intent.getStringExtra("addr_id");
			contact = intent.getStringExtra("name");
			mobile = intent.getStringExtra("mobile");
			addr = intent.getStringExtra("addr");
			house = intent.getStringExtra("house");
			// String.valueOf makes an int 1 and a string "1" compare the same, so both give 1; a
			// missing extra becomes "null" and, like any other value, gives 0.
			is_default = "1".equals(String.valueOf(bundle.get("is_default"))) ? 1 : 0;
			if (is_default == 1) {
				checkBox.setChecked(true);
				checkBox.setBackgroundResource(R.mipmap.icon_radio_checked);
			}
			lat = intent.getStringExtra("lat");
			lng = intent.getStringExtra("lng");
			System.out.println("---+++" + lat + "+++---" + lng);
			Ename.setText(contact);
			Emobile.setText(mobile);
			Eaddress.setText(addr);
			Ehouse.setText(house);
			reviseBtn.setVisibility(View.VISIBLE);
			confirmBtn.setVisibility(View.GONE);
			delete.setVisibility(View.VISIBLE);
			delete.setOnClickListener(this);
			reviseBtn.setOnClickListener(this);
			reviseBtn = (Button) findViewById(R.id.reviseButton);

			confirmBtn.setOnClickListener(this);
		} else {
			title_text.setText(R.string.新增地址);
			delete.setVisibility(View.GONE);
			reviseBtn.setVisibility(View.GONE);
			confirmBtn.setVisibility(View.VISIBLE);
			confirmBtn.setOnClickListener(this);
			confirmBtn = (Button) findViewById(R.id.confirmButton);
			confirmBtn.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.map:
			// The address text currently shown is handed to the map screen as its starting point.
			addr = Eaddress.getText().toString().trim();
			Intent intent = new Intent(this, MapActivity.class);
			intent.putExtra("result", addr);
			intent.putExtra("table", "123456");
			intent.putExtra("type", "mod");
			// onActivityResult switches on the result code, not on this request code of 0.
			startActivityForResult(intent, 0);
			break;
		case R.id.title_right_delete:
			// 点击删除之后，调用服务器网络请求，删除服务器对应的本用户保存的地址
			requestDelete();
			break;
		case R.id.confirmButton:
			// 点击确定之后，读取输入内容，提交到服务器保存
			contact = Ename.getText().toString().trim();
			mobile = Emobile.getText().toString().trim();
			addr = Eaddress.getText().toString().trim();
			house = Ehouse.getText().toString().trim();
			requestConfirm();
			break;
		case R.id.reviseButton:
			// 点击修改之后，读取修改后的内容，提交到服务器更新
			contact = Ename.getText().toString().trim();
			mobile = Emobile.getText().toString().trim();
			addr = Eaddress.getText().toString().trim();
			house = Ehouse.getText().toString().trim();
			requestRevise();
			break;
		}
	}

	/**
	 * 删除修改信息，点击删除，服务器网络请求，上传信息地址id，服务器自行删除
	 */
	private void requestDelete() {
		// Deletion sends only addr_id, so it uses whatever id arrived in the intent.
		JSONObject requestObject = new JSONObject();
		try {
			requestObject.put("addr_id", addr_id);
			ProgressHUD.showLoadingMessage(ModifyActivity.this, getString(R.string.正在删除), false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestData = requestObject.toString();
		ApiModule.apiService().requestNeedData("member/addr/delete", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id,
				requestData, new Callback<JHRepo>() {
					@Override
					public void success(JHRepo jhRepo, Response response) {
						// The cookie string is captured from the first successful response only,
						// while the shared store is still null.
						if (WaiMaiApplication.cookieStore == null) {
							WaiMaiApplication.cookieStore = Utils.getCookieString(response);
						}
						ProgressHUD.dismiss();
						// An error of "0" means success, and the server's message is appended to
						// the toast before the screen closes.
						if (jhRepo.error.equals("0")) {
							Toast.makeText(getApplicationContext(), getString(R.string.删除成功) + jhRepo.message, Toast.LENGTH_SHORT)
									.show();
							finish();
						} else {
							ProgressHUD.showErrorMessage(ModifyActivity.this, getString(R.string.删除数据失败));
						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						ProgressHUD.showErrorMessage(ModifyActivity.this, getString(R.string.error_network));
					}
				});

	}

	/**
	 * 修改地址信息，点击修改，服务器网络请求，上传修改后的信息，服务器保存该条信息
	 */
	private void requestRevise() {
		JSONObject requestObject = new JSONObject();
		try {
			// Carries the same fields as create plus addr_id, so the server updates that one
			// record.
			requestObject.put("addr_id", addr_id);
			requestObject.put("contact", contact);
			requestObject.put("mobile", mobile);
			requestObject.put("addr", addr);
			requestObject.put("house", house);
			requestObject.put("is_default", is_default);
			requestObject.put("lat", lat);
			requestObject.put("lng", lng);

			ProgressHUD.showLoadingMessage(ModifyActivity.this, getString(R.string.请稍后), false);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestData = requestObject.toString();
		System.out.println(requestData + "--------------------------");
		ApiModule.apiService().requestNeedData("member/addr/update", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id,
				requestData, new Callback<JHRepo>() {
					@Override
					public void success(JHRepo jhRepo, Response response) {
						if (WaiMaiApplication.cookieStore == null) {
							WaiMaiApplication.cookieStore = Utils.getCookieString(response);
						}
						ProgressHUD.dismiss();
						if (jhRepo.error.equals("0")) {
							Toast.makeText(getApplicationContext(), getString(R.string.修改成功) + jhRepo.message, Toast.LENGTH_SHORT)
									.show();

							finish();
						} else {
							ProgressHUD.showErrorMessage(ModifyActivity.this, getString(R.string.修改失败));
						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						ProgressHUD.showErrorMessage(ModifyActivity.this, getString(R.string.error_network));

					}
				});
	}

	/**
	 * 创建用户地址信息，点击确定，服务器网络请求，上传输入的地址信息，联系人，电话，地址等信息，
	 * 由服务端保存该地址
	 */
	private void requestConfirm() {
		JSONObject requestObject = new JSONObject();
		try {
			requestObject.put("contact", contact);
			requestObject.put("mobile", mobile);
			requestObject.put("addr", addr);
			requestObject.put("house", house);
			requestObject.put("is_default", is_default);
			requestObject.put("lat", lat);
			requestObject.put("lng", lng);
			// A new dialog is made only when none is showing, so a second tap while a request is
			// pending reuses the visible dialog.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = new ProgressDialog(ModifyActivity.this);
				progressDialog.setMessage(getString(R.string.请稍后));
				progressDialog.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String requestData = requestObject.toString();
		ApiModule.apiService().requestNeedData("member/addr/create", Global.CUSTOM, Global.ANDROID, "1.0", Global.token, Global.city_id,
				requestData, new Callback<JHRepo>() {

					@Override
					public void success(JHRepo jhRepo, Response response) {
						if (WaiMaiApplication.cookieStore == null) {
							WaiMaiApplication.cookieStore = Utils.getCookieString(response);
						}
						progressDialog.dismiss();
						if (jhRepo.error.equals("0")) {
							Toast.makeText(getApplicationContext(), getString(R.string.创建成功) + jhRepo.message, Toast.LENGTH_SHORT)
									.show();
							finish();
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.创建失败) + jhRepo.message, Toast.LENGTH_SHORT)
									.show();
						}
					}

					@Override
					public void failure(RetrofitError retrofitError) {
						// A network failure here only closes the dialog and shows no message,
						// leaving the form as it was for another try.
						progressDialog.dismiss();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 1 means the map returned a place; its Title goes into the address box
		// and its Snippet into the house box.
		switch (resultCode) {
		case 1:
			Bundle bundle = data.getExtras();
			Eaddress.setText(bundle.getString("Title"));
			Ehouse.setText(bundle.getString("Snippet"));
			// getDouble gives 0.0 for a missing key, so the coordinate would be stored as "0.0"; a
			// value such as 31.23 becomes "31.23".
			lat = String.valueOf(bundle.getDouble("lat"));
			lng = String.valueOf(bundle.getDouble("lng"));
			break;
		default:
			break;
		}
	}
}
